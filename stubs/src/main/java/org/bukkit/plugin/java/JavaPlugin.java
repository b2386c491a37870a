// Stand-in for the Bukkit API (not served): the base of a plug-in, with its data folder, logger
// and config.yml, whose defaults are the config.yml inside the plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private File configFile;
	private FileConfiguration config;
	private Logger logger;

	/**
	 * Called by the server once, before onEnable.
	 */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		configFile = new File(dataFolder, "config.yml");
		logger = new Logger(description.getName(), null) {
			@Override
			public void log(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] [" + getName() + "] " + record.getMessage());
			}
		};
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		if(config == null)
			reloadConfig();
		return config;
	}

	/**
	 * Reads config.yml anew into a new configuration.
	 */
	public void reloadConfig() {
		FileConfiguration newConfig = new FileConfiguration();
		try(InputStream in = getDefaultConfig()) {
			if(configFile.exists()) {
				try(InputStream file = new FileInputStream(configFile)) {
					newConfig.load(file);
				}
			}
			if(in != null) {
				FileConfiguration defaults = new FileConfiguration();
				defaults.load(in);
				newConfig.setDefaults(defaults);
			}
		} catch(IOException e) {
			logger.severe("Could not load " + configFile + ": " + e);
		}
		config = newConfig;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch(IOException e) {
			logger.severe("Could not save config to " + configFile + ": " + e);
		}
	}

	/**
	 * The config.yml inside the plug-in, or null.
	 */
	private InputStream getDefaultConfig() {
		return getClass().getClassLoader().getResourceAsStream("config.yml");
	}

	/**
	 * Copies the config.yml inside the plug-in, only when the data folder has none.
	 */
	public void saveDefaultConfig() {
		if(configFile.exists())
			return;
		try(InputStream in = getDefaultConfig()) {
			configFile.getParentFile().mkdirs();
			Files.copy(in, configFile.toPath());
		} catch(IOException e) {
			logger.severe("Could not save config to " + configFile + ": " + e);
		}
	}
}
