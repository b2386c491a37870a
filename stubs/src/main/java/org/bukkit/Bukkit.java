// Stand-in for the Bukkit API (not served): the static access to the running server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static World getWorld(UUID uid) {
		return server.getWorld(uid);
	}
}
