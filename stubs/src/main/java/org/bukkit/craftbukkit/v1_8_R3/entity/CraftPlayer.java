// Stand-in for the server internals (not served): the server's player, with its handle.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.Set;

import net.minecraft.server.v1_8_R3.EntityPlayer;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class CraftPlayer extends Player {
	private final EntityPlayer handle;

	public CraftPlayer(String name, World world, Set<String> permissions) {
		super(name, world, permissions);
		handle = new EntityPlayer(name);
	}

	public EntityPlayer getHandle() {
		return handle;
	}
}
