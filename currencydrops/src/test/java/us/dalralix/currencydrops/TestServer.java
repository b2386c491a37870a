package us.dalralix.currencydrops;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;

/**
 * The stand-in server in a folder of its own, with the plug-in loaded from its classes as the
 * server loads it. Each call returns what the server printed meanwhile.
 */
class TestServer {
	/**
	 * A closed local port, so that the update check never leaves this machine.
	 */
	static final String CLOSED_PORT = "http://127.0.0.1:1/";

	private final CraftServer server;
	final File configFile;

	TestServer(File folder, boolean gringotts) {
		server = new CraftServer(folder, gringotts);
		configFile = new File(folder, "plugins/CurrencyDrops/config.yml");
	}

	String start() {
		return start(CLOSED_PORT);
	}

	String start(String updateUrl) {
		System.setProperty("spigotupdater.url", updateUrl);
		return capture(() -> {
			server.load(new File("target/classes"));
			server.enable();
		});
	}

	String run(String... lines) {
		return capture(() -> {
			for(String line : lines)
				server.dispatch(line);
		});
	}

	String stop() {
		return capture(server::disable);
	}

	/**
	 * Sets a value in the config file, which starts as the plug-in's default config.
	 */
	TestServer set(String path, Object value) throws IOException {
		FileConfiguration config = new FileConfiguration();
		try(InputStream in = configFile.exists() ? new FileInputStream(configFile)
				: getClass().getResourceAsStream("/config.yml")) {
			config.load(in);
		}
		config.set(path, value);
		config.save(configFile);
		return this;
	}

	String configText() throws IOException {
		return new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
	}

	private interface Action {
		void run() throws Exception;
	}

	private static String capture(Action action) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			action.run();
		} catch(Exception e) {
			throw new IllegalStateException(e);
		} finally {
			System.setOut(out);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}
}
