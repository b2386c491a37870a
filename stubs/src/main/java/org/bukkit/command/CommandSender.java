// Stand-in for the Bukkit API (not served): the console or a player.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String permission);
}
