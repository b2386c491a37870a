/*
 * Starts the server with edited config values and checks, through the balances, which kills pay
 * and which do not. Permission, a spawner origin, the chance, the world lists and the victim's
 * money each decide.
 */
package us.dalralix.currencydrops;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that decide whether a kill pays.
 */
class RewardRulesTest {
	@TempDir
	File folder;

	@Test
	void mobKillPaysOnlyWithPermissionWithoutSpawnerAndByChance() throws IOException {
		// With chance 0 a creeper never pays.
		TestServer server = new TestServer(folder, false).set("monsterdrops.CREEPER.chance", 0);
		server.start();
		// Each kill breaks one rule: a zombie from a spawner, a killer (Alex) without the mob
		// permission, and a creeper at chance 0, so both balances stay at 0.0.
		String out = server.run("player Steve currencydrops.reward.mob", "player Alex",
				"kill Steve ZOMBIE world spawner", "kill Alex ZOMBIE", "kill Steve CREEPER",
				"money Steve", "money Alex");
		assertTrue(out.contains("Steve has 0.0 Dollars."));
		assertTrue(out.contains("Alex has 0.0 Dollars."));
	}

	@Test
	void mobKillPaysOnlyInItsWorlds() throws IOException {
		TestServer server = new TestServer(folder, false)
				.set("monsterdrops.default.worlds", Collections.singletonList("world"))
				.set("monsterdrops.ENDERMAN.worlds", Arrays.asList("world_the_end", "nowhere"))
				.set("monsterdrops.SKELETON.worlds", Arrays.asList("ALL"));
		String out = server.start();
		// The zombie takes the default world list.
		assertTrue(out.contains("Entity: ZOMBIE, Amount: 5.0, Chance: 1.0, Worlds: [world]"));
		// A listed world that the server has not loaded is warned about at start.
		assertTrue(out.contains("don't appear to be loaded: [nowhere]"));
		// Pays the skeleton (6), the enderman in the end (10) and the zombie in world (5).
		out = server.run("player Steve currencydrops.reward.mob", "kill Steve ZOMBIE world_nether",
				"kill Steve ENDERMAN world", "kill Steve SKELETON world_nether", "kill Steve ENDERMAN world_the_end",
				"kill Steve ZOMBIE world", "money Steve");
		assertTrue(out.contains("Steve has 21.0 Dollars."));

		// An empty default list pays in no world, unlike a missing one, which the enable test
		// prints as ALL WORLDS; the zombie kill in world adds nothing.
		server.set("monsterdrops.default.worlds", Collections.emptyList());
		server.run("cdreload");
		assertTrue(server.run("kill Steve ZOMBIE world", "money Steve").contains("Steve has 21.0 Dollars."));
	}

	@Test
	void unknownEntityIsWarnedAndSkipped() throws IOException {
		// An entry naming no entity is warned about and skipped, while the other entries still
		// load.
		TestServer server = new TestServer(folder, false).set("monsterdrops.NOT_A_MOB.amount", 3);
		String out = server.start();
		assertTrue(out.contains("No entity named NOT_A_MOB"));
		assertTrue(out.contains("Entity: ZOMBIE, Amount: 5.0"));
	}

	@Test
	void playerKillNeedsVictimMoneyAndKillerPermission() {
		TestServer server = new TestServer(folder, false);
		server.start();
		// Alex has the player permission but Bob has no money yet, and Steve lacks it though Bob
		// then has 100, so neither kill pays.
		String out = server.run("player Steve currencydrops.reward.mob", "player Alex currencydrops.reward.player",
				"player Bob", "kill Alex Bob", "money Bob 100", "kill Steve Bob", "money Bob");
		assertFalse(out.contains("for getting killed"));
		assertTrue(out.contains("Bob has 100.0 Dollars."));
	}
}
