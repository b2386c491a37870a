/*
 * Drives the plug-in end to end: each test makes a TestServer in its own temporary folder, starts
 * it, feeds it console lines through run and asserts on the text the server printed meanwhile. The
 * lines are dispatched in the order given, so a line that sets up a player or a balance must come
 * before the kill it affects. A config value written with set before start is in force when the
 * plug-in enables; one written after start only counts once "cdreload" runs.
 */
package us.dalralix.currencydrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import us.dalralix.currencydrops.event.MonsterBountyEvent;
import us.dalralix.currencydrops.event.PlayerBountyEvent;

/**
 * One test for each job of the plug-in, run in the stand-in server.
 */
class CurrencyDropsTest {
	/**
	 * A "player" line for Steve with both reward permissions; tests run it before any kill Steve
	 * makes, so that he can be paid.
	 */
	private static final String STEVE = "player Steve currencydrops.reward.mob currencydrops.reward.player";

	/**
	 * JUnit gives each test a new empty folder, so no config.yml or balance carries over from
	 * another test.
	 */
	@TempDir
	File folder;

	@Test
	void enableWritesConfigHooksEconomyAndPrintsRewards() {
		String out = new TestServer(folder, false).start();
		assertTrue(new File(folder, "plugins/CurrencyDrops/config.yml").isFile());
		assertTrue(out.contains("Economy successfully hooked."));
		// With the default config a zombie pays 5.0 on every kill (chance 1.0) and, having no
		// world list, in every world.
		assertTrue(out.contains("Entity: ZOMBIE, Amount: 5.0, Chance: 1.0, Worlds: ALL WORLDS"));
		assertTrue(out.contains("CurrencyDrops v1.0 enabled."));
	}

	@Test
	void reloadAppliesEditedConfigAndNeedsPermission() throws IOException {
		TestServer server = new TestServer(folder, false);
		server.start();
		// The file changes while the plug-in runs; the new amount 7 is only paid after the
		// cdreload on the next line.
		server.set("monsterdrops.ZOMBIE.amount", 7);
		assertTrue(server.run("cdreload").contains("Config reloaded!"));
		assertTrue(server.run(STEVE, "kill Steve ZOMBIE").contains("[Steve] +7.0 Dollars for killing a Zombie."));
		// Alex has no permissions, and the refusal goes to him rather than the console, hence the
		// "[Alex]" prefix.
		assertTrue(server.run("player Alex", "as Alex cdreload").contains("[Alex] You do not have permission."));
	}

	@Test
	void multiplierCommand() {
		TestServer server = new TestServer(folder, false);
		server.start();
		assertTrue(server.run("cdmult").contains("The current multiplier is x1.0."));
		// The multiplier applies to the next kill: 5 × 2 = 10.0.
		assertTrue(server.run("cdmult 2", STEVE, "kill Steve ZOMBIE").contains("[Steve] +10.0 Dollars"));
		assertTrue(server.run("cdmult lots").contains("Please specify a valid number."));
		assertTrue(server.run("cdmult -1").contains("cannot be set less than 0"));
		// Neither the non-number nor the negative value replaced the multiplier of 2 set above.
		assertTrue(server.run("cdmult").contains("The current multiplier is x2.0."));
	}

	@Test
	void mobKillIsPaidThroughEconomy() {
		TestServer server = new TestServer(folder, false);
		server.start();
		// Rewards add up in the economy: 5.0 for the zombie plus 10.0 for the enderman gives 15.0;
		// the message picks "a" or "an" to suit the mob's name.
		String out = server.run(STEVE, "kill Steve ZOMBIE", "kill Steve ENDERMAN", "money Steve");
		assertTrue(out.contains("[Steve] +5.0 Dollars for killing a Zombie."));
		assertTrue(out.contains("[Steve] +10.0 Dollars for killing an Enderman."));
		assertTrue(out.contains("Steve has 15.0 Dollars."));
	}

	@Test
	void actionBarCarriesRewardMessage() throws IOException {
		// Set before start, so the plug-in enables with the action bar already on.
		TestServer server = new TestServer(folder, false).set("actionbar", true);
		server.start();
		String out = server.run(STEVE, "kill Steve ZOMBIE");
		assertTrue(out.contains("[Steve action bar] +5.0 Dollars for killing a Zombie."));
		// The reward goes to the action bar instead of chat, not to both.
		assertFalse(out.contains("[Steve] +5.0"));
		PacketPlayOutChat packet = new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a("{\"text\":\"hi\"}"), (byte) 2);
		// sendPacket returns true for a CraftPlayer and false for a Player that is not one.
		assertTrue(PacketUtils.sendPacket(new CraftPlayer("Alex", null, Collections.<String>emptySet()), packet));
		assertFalse(PacketUtils.sendPacket(new Player("Bob", null, Collections.<String>emptySet()), packet));
	}

	@Test
	void mobKillIsPaidInItemsWithoutVault() throws IOException {
		// With items instead of money and a multiplier of 1.5, a zombie is worth 5 × 1.5 = 7.5,
		// which the assertion below shows becomes 7 items.
		TestServer server = new TestServer(folder, false).set("usevaultcurrencyinstead", false).set("multiplier", 1.5);
		server.start();
		String out = server.run(STEVE, "kill Steve ZOMBIE", "money Steve");
		assertTrue(out.contains("ZOMBIE dropped [7 GOLD_NUGGET]."));
		assertTrue(out.contains("Steve has 0.0 Dollars."));
		// An unknown material is reported on reload, and DIRT is dropped instead, still 7 of them.
		server.set("dropmaterial", "NOT_A_BLOCK");
		assertTrue(server.run("cdreload").contains("Invalid drop material specified."));
		assertTrue(server.run("kill Steve ZOMBIE").contains("ZOMBIE dropped [7 DIRT]."));
	}

	@Test
	void playerKillMovesShareOfVictimsMoney() throws IOException {
		TestServer server = new TestServer(folder, false);
		server.start();
		// Alex's 100 is deposited before the kill; the kill moves 10 of it to Steve.
		String out = server.run(STEVE, "player Alex", "money Alex 100", "kill Steve Alex", "money Alex", "money Steve");
		assertTrue(out.contains("[Alex] -10 Dollars for getting killed."));
		assertTrue(out.contains("[Steve] +10 Dollars for killing Alex."));
		assertTrue(out.contains("Alex has 90.0 Dollars."));
		assertTrue(out.contains("Steve has 10.0 Dollars."));
		// In item mode the share is taken from Alex's remaining 90, giving 9 nuggets, while
		// Steve's balance stays at 10.0.
		server.set("usevaultcurrencyinstead", false);
		out = server.run("cdreload", "kill Steve Alex", "money Steve");
		assertTrue(out.contains("Alex dropped [9 GOLD_NUGGET]."));
		assertTrue(out.contains("Steve has 10.0 Dollars."));
	}

	@Test
	void cancelledBountyEventsPayNothing() {
		TestServer server = new TestServer(folder, false);
		server.start();
		// Registered after start under the plug-in's instance; cancelling both events must leave
		// every balance as it was.
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onMonsterBounty(MonsterBountyEvent e) {
				e.setCancelled(true);
			}

			@EventHandler
			public void onPlayerBounty(PlayerBountyEvent e) {
				e.setCancelled(true);
			}
		}, CurrencyDrops.getInstance());
		String out = server.run(STEVE, "player Alex", "money Alex 100", "kill Steve ZOMBIE", "kill Steve Alex",
				"money Steve", "money Alex");
		assertTrue(out.contains("Steve has 0.0 Dollars."));
		assertTrue(out.contains("Alex has 100.0 Dollars."));
	}

	@Test
	void disableSavesChangedMultiplier() throws IOException {
		TestServer server = new TestServer(folder, false);
		server.start();
		server.run("cdmult 1.5");
		// Disabling writes the multiplier changed by cdmult back to config.yml.
		assertTrue(server.stop().contains("saving new multiplier"));
		assertTrue(server.configText().contains("multiplier: 1.5"));
	}

	@Test
	void versionOneConfigIsMigrated() throws IOException {
		TestServer server = new TestServer(folder, false);
		// A version 1 file written before start makes enabling migrate it up to version 4, adding
		// the options that version lacked.
		server.configFile.getParentFile().mkdirs();
		Files.write(server.configFile.toPath(), "version: 1\nmessages:\n  monsterkill: '+%money% for %mob%'\n"
				.getBytes(StandardCharsets.UTF_8));
		String out = server.start();
		assertTrue(out.contains("updating monsterkill message"));
		assertTrue(out.contains("adding economyasync option"));
		assertTrue(out.contains("adding actionbar option"));
		String config = server.configText();
		assertTrue(config.contains("version: 4"));
		assertTrue(config.contains("monsterkill: '&a+%money% %currencyname% for killing %single% %mob%.'"));
		assertTrue(config.contains("economyasync: true"));
		assertTrue(config.contains("actionbar: true"));
	}

	@Test
	void updateCheck() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build the update
		// address.
		HttpServer spigot = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		spigot.createContext("/", exchange -> {
			// Only the plug-in's resource id, 29343, gets 9.9; any other id gets 1.0, the running
			// version, for which no new version is logged.
			byte[] body = (exchange.getRequestURI().getQuery().equals("resource=29343") ? "9.9" : "1.0")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		spigot.start();
		try {
			String out = new TestServer(folder, false).start("http://127.0.0.1:" + spigot.getAddress().getPort()
					+ "/legacy/update.php?resource=");
			assertTrue(out.contains("A new version is out: 9.9"));
		} finally {
			spigot.stop(0);
		}
		// A second server in its own subfolder points at the closed port: the failed check is
		// logged and enabling still completes.
		String out = new TestServer(new File(folder, "closed"), false).start(TestServer.CLOSED_PORT);
		assertTrue(out.contains("Failed to check for update."));
		assertTrue(out.contains("CurrencyDrops v1.0 enabled."));
	}
}
