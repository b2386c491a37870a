package us.dalralix.currencydrops;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Checks, when created, whether Spigot lists a newer version of the plugin's resource. The
 * system property spigotupdater.url replaces the address up to the resource id.
 */
public class SpigotUpdater {
	private static final String UPDATE_URL = "https://api.spigotmc.org/legacy/update.php?resource=";
	private static final int TIMEOUT = 5000;

	/**
	 * A failed request throws IOException. The newest version's name is the first line of the
	 * answer; any other name than the running version's counts as new.
	 */
	public SpigotUpdater(JavaPlugin plugin, int resourceId) throws IOException {
		URLConnection connection = new URL(System.getProperty("spigotupdater.url", UPDATE_URL)
				+ resourceId).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		String newest;
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(
				connection.getInputStream(), StandardCharsets.UTF_8))) {
			newest = reader.readLine();
		}
		String current = plugin.getDescription().getVersion();
		if(newest != null && !newest.trim().equals(current))
			plugin.getLogger().info("A new version is out: " + newest.trim()
					+ " (this is " + current + ").");
	}
}
