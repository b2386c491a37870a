// Stand-in for the Bukkit API (not served): a player with a fixed set of permissions, whose
// messages are printed on the console as "[NAME] text".
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender {
	private final String name;
	private final Set<String> permissions;

	public Player(String name, World world, Set<String> permissions) {
		super(EntityType.PLAYER, world);
		this.name = name;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	@Override
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}
}
