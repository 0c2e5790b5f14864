/*
 * Runs /bondcraft commands as the default player, the console and extra joined players. It checks
 * reply text, broadcasts to operators, permission refusals, balance limits, client sync and the
 * saved balance file across a restart. runAsPlayer runs a line without a leading slash as a given
 * player and returns the command result, which these tests expect to be 1 on success and 0 on
 * refusal. Each test removes the players it joined and restores the default player's balance in a
 * finally block, so tests do not leak state into one another.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Coin commands (own balance for every player, level 2 elsewhere, client balance sync) and coin saved data across a restart. */
class BondCoinCommandsTest {
	@Test
	void coinCommandsShowAndChangeBalancesAndBroadcastToOps() {
		class_3222 holder = BondTestSupport.joinPlayer("CoinHolder");
		class_3222 op = BondTestSupport.joinPlayer("CoinWatcher");
		// Level 2 makes this player one of the operators who receive the command broadcasts
		// checked below.
		op.setPermissionLevel(2);
		try {
			assertTrue(BondTestSupport.command("/bondcraft coin add 25 CoinHolder").contains("Added 25 coins to CoinHolder. Balance: 25"));
			assertTrue(BondTestSupport.command("/bondcraft coin get CoinHolder").contains("CoinHolder has 25 coins."));
			assertTrue(BondTestSupport.command("/bondcraft coin remove 10 CoinHolder").contains("Removed 10 coins from CoinHolder. Balance: 15"));
			assertTrue(BondTestSupport.command("/bondcraft coin set 7 CoinHolder").contains("Set the coins of CoinHolder to 7."));
			assertEquals(7, BondCoinManager.getBalance(holder));
			// Of the four commands, get sends no broadcast. So the last three messages are add,
			// remove and set, and add sits at size - 3.
			assertEquals("[Player: Added 25 coins to CoinHolder. Balance: 25]", op.messages.get(op.messages.size() - 3).getString());
			assertEquals("[Player: Set the coins of CoinHolder to 7.]", op.messages.get(op.messages.size() - 1).getString());

			// With no name, coin and coin get report the player who runs them.
			long own = BondCoinManager.getBalance(BondTestSupport.player());
			assertTrue(BondTestSupport.command("/bondcraft coin").contains("Player has " + own + " coins."));
			assertTrue(BondTestSupport.command("/bondcraft coin get").contains("Player has " + own + " coins."));
			// The console has no player, so coin get needs a name there.
			assertTrue(Game.runConsoleCommand("/bondcraft coin get").contains("A player is required to run this command here"));
			assertTrue(Game.runConsoleCommand("/bondcraft coin get CoinHolder").contains("CoinHolder has 7 coins."));
			assertTrue(BondTestSupport.command("/bondcraft coin get Nobody").contains("No player was found"));
		} finally {
			Game.server().method_3760().remove(holder);
			Game.server().method_3760().remove(op);
		}
	}

	@Test
	void balancesSaturateAtLongMaxAndNeverGoBelowZero() {
		class_3222 holder = BondTestSupport.joinPlayer("CoinEdge");
		try {
			// Adding 10 to 9223372036854775802 would overflow, so the balance stops at
			// Long.MAX_VALUE, 9223372036854775807.
			BondTestSupport.command("/bondcraft coin set 9223372036854775802 CoinEdge");
			assertTrue(BondTestSupport.command("/bondcraft coin add 10 CoinEdge").contains("Balance: 9223372036854775807"));
			assertTrue(BondTestSupport.command("/bondcraft coin set 3 CoinEdge").contains("Set the coins of CoinEdge to 3."));
			// Removing 4 from 3 is refused with result 0 and a message, and the balance stays at
			// 3.
			assertEquals(0, runAsPlayer(BondTestSupport.player(), "bondcraft coin remove 4 CoinEdge"));
			assertEquals("CoinEdge only has 3 coins.", lastMessage(BondTestSupport.player()));
			assertEquals(3, BondCoinManager.getBalance(holder));
			assertTrue(BondTestSupport.command("/bondcraft coin remove 3 CoinEdge").contains("Balance: 0"));
			assertTrue(BondTestSupport.command("/bondcraft coin add 0 CoinEdge").contains("Added 0 coins to CoinEdge. Balance: 0"));
			// Negative amounts are refused by the argument parser before the command runs, and the
			// balance stays 0.
			assertTrue(BondTestSupport.command("/bondcraft coin remove -1 CoinEdge").contains("Long must not be less than 0"));
			assertTrue(BondTestSupport.command("/bondcraft coin set -5 CoinEdge").contains("Long must not be less than 0"));
			assertEquals(0, BondCoinManager.getBalance(holder));
		} finally {
			Game.server().method_3760().remove(holder);
		}
	}

	/**
	 * Levels 0 and 1 are both tried. Only coin and coin get with no name succeed; every other path
	 * fails with "Incorrect argument for command".
	 */
	@Test
	void playersBelowLevelTwoSeeOnlyTheirOwnBalanceAndAreRefusedEveryOtherPath() {
		class_3222 low = BondTestSupport.joinPlayer("CoinLowLevel");
		try {
			for (int level = 0; level <= 1; level++) {
				low.setPermissionLevel(level);
				for (String line : new String[] {"bondcraft coin", "bondcraft coin get"}) {
					assertEquals(1, runAsPlayer(low, line));
					assertEquals("CoinLowLevel has 0 coins.", lastMessage(low), line);
				}
				for (String line : new String[] {"bondcraft coin get CoinLowLevel",
						"bondcraft coin add 5", "bondcraft coin remove 1", "bondcraft coin set 9", "bondcraft locate_starting_village",
						"bondcraft reset_start_spawn", "bondcraft place_residue", "bondcraft set_residue_chance 2"}) {
					assertEquals(0, runAsPlayer(low, line));
					assertTrue(lastMessage(low).startsWith("Incorrect argument for command"), line);
				}
			}
			assertEquals(0, BondCoinManager.getBalance(low));
			// Still 32 shows the refused set_residue_chance 2 changed nothing.
			assertEquals(32, PortalResidueManager.getChunkChance());
			low.setPermissionLevel(2);
			// At level 2 the same player can run paths that were refused before.
			assertEquals(1, runAsPlayer(low, "bondcraft locate_starting_village"));
			assertEquals(1, runAsPlayer(low, "bondcraft coin get CoinLowLevel"));
		} finally {
			Game.server().method_3760().remove(low);
		}
	}

	@Test
	void everyChangeSyncsTheAffectedPlayersClientBalance() {
		long before = BondCoinManager.getBalance(BondTestSupport.player());
		try {
			// Each change is followed by one tick before the client value is read: 1234, then + 6
			// = 1240, then - 40 = 1200.
			BondTestSupport.command("/bondcraft coin set 1234");
			BondTestSupport.tick(1);
			assertEquals(1234, BondCoinClient.getBalance());
			BondTestSupport.command("/bondcraft coin add 6 Player");
			BondTestSupport.tick(1);
			assertEquals(1240, BondCoinClient.getBalance());
			BondTestSupport.command("/bondcraft coin remove 40");
			BondTestSupport.tick(1);
			assertEquals(1200, BondCoinClient.getBalance());
		} finally {
			BondTestSupport.command("/bondcraft coin set " + before);
			BondTestSupport.tick(1);
		}
	}

	@Test
	void balancesAreSavedAndReadBackAcrossARestart() throws Exception {
		long before = BondCoinManager.getBalance(BondTestSupport.player());
		try {
			BondTestSupport.command("/bondcraft coin set 4321");
			// The balance file's path is taken before stopping, while the server is still
			// available.
			Path file = Game.server().getSavePath().resolve("data/bondcraft_bond_coin_balance.dat");
			Game.stop();
			// Stopping writes the file, which is then read as NBT: a data compound holding a
			// Balances list of compound entries (tag type 10), one per player UUID.
			class_2499 balances = class_2507.read(file).method_10562("data").method_10554("Balances", 10);
			boolean found = false;
			for (int i = 0; i < balances.size(); i++) {
				class_2487 entry = balances.method_10602(i);
				if (entry.method_25926("Player").equals(Game.PLAYER_UUID)) {
					assertEquals(4321L, entry.method_10537("Balance"));
					found = true;
				}
			}
			assertTrue(found);

			Game.start();
			BondTestSupport.tick(5);
			assertTrue(BondTestSupport.command("/bondcraft coin").contains("Player has 4321 coins."));
			// After the restart the locate command must report the same fixed spot, "Starting
			// village: 96 64 0".
			assertTrue(BondTestSupport.command("/bondcraft locate_starting_village").contains("Starting village: 96 64 0"));
		} finally {
			BondTestSupport.command("/bondcraft coin set " + before);
			BondTestSupport.tick(1);
		}
	}

	/**
	 * Returns the command manager's result, which the asserts compare with 1 or 0.
	 */
	private static int runAsPlayer(class_3222 player, String line) {
		return Game.server().getCommandManager().execute(class_2168.of(player), line);
	}

	private static String lastMessage(class_3222 player) {
		class_2561 last = player.messages.get(player.messages.size() - 1);
		return last.getString();
	}
}
