// Stand-in for the Bukkit API (not served): the server, implemented by the stand-in CraftServer.
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server {
	CommandSender getConsoleSender();

	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	World getWorld(String name);

	World getWorld(UUID uid);
}
