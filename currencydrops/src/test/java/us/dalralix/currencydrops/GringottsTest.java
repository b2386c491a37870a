/*
 * Checks a player kill on a server that has Gringotts: part of the victim's loss is taken from
 * money the victim carries, and only the rest moves between the economy balances.
 */
package us.dalralix.currencydrops;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in hooks Gringotts once for the whole JVM, so this test has its own.
 */
class GringottsTest {
	@TempDir
	File folder;

	@Test
	void carriedMoneyIsTakenOffTheWithdrawal() {
		// The true argument starts the server with Gringotts present.
		TestServer server = new TestServer(folder, true);
		assertTrue(server.start().contains("Using Gringotts for player drops."));
		String out = server.run("player Steve currencydrops.reward.player", "player Alex", "money Alex 100",
				"invmoney Alex 3", "kill Steve Alex", "money Alex", "money Steve");
		assertTrue(out.contains("[Alex] -10 Dollars for getting killed."));
		assertTrue(out.contains("[Steve] +10 Dollars for killing Alex."));
		// Of the 10 taken, 3 are carried by Alex, so only 7 leave the account (100 − 7 = 93) and 7
		// reach Steve's balance.
		assertTrue(out.contains("Alex has 93.0 Dollars."));
		assertTrue(out.contains("Steve has 7.0 Dollars."));
	}
}
