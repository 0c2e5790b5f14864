/*
 * Drives the client-side ally manager with simulated key presses and clicks, then reads back the
 * strings drawn in the latest frame to check the manager screen, the party behavior key and the
 * party HUD. Each test tames allies at a distant spot through tameMoldy or reserveOfFour, opens
 * the screen and compares drawn text, so the assertions depend on exact labels and row formats
 * such as "[n] Name". Sort order and type filter live in static BondManagerClientState, so every
 * test that opens the wide manager restores them and the screen size in closeWideManager inside
 * finally, keeping a failed test from leaving later tests sorted or filtered.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_490;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Bond Manager key and screen (reserve sort, type filter, pages), party mode key, party HUD key and party HUD. */
class BondManagerScreenTest {
	private static final double X = -42000;

	@Test
	void keyBOpensManagerThatRefreshesInPlaceAndEscCloses() {
		class_3222 player = BondTestSupport.player();
		MoldyEntity moldy = tameMoldy(player);
		MoldyEntity reserved = tameMoldy(player, false);
		// Clearing party slot 1 leaves only the first Moldy in the party, which is why the first
		// frame shows "[2] Empty" and "[3] Empty" next to a reserve row with its "☆".
		BondManagerClient.setPartySlot(1, null);
		BondTestSupport.tick(2);
		class_310 client = Game.client();

		BondTestSupport.pressKey("key.bondcraft.bond_manager");
		BondManagerScreen screen = assertInstanceOf(BondManagerScreen.class, client.field_1755);
		List<String> drawn = BondTestSupport.frame().strings();
		assertTrue(drawn.containsAll(List.of("Bond Manager", "[1] Moldy", "Lv.1", "HP 12.0 / 12.0", "[2] Empty", "[3] Empty", "All Allies", "☆", "Rel.")), drawn.toString());

		player.method_31549().field_7477 = true;
		BondTestSupport.useOn(player, moldy, new class_1799(ModItems.LEVEL_UP_DNA), false);
		player.method_31549().field_7477 = false;
		BondTestSupport.tick(1);
		// The level-up item raises the ally to Lv.2, and the same screen object is still current,
		// so the screen updated its contents without being replaced.
		assertEquals(screen, client.field_1755);
		assertTrue(BondTestSupport.frame().strings().contains("Lv.2"));

		// The mode button is matched by its shortened label "Mode: N..."; opening it draws the
		// "Follow" choice.
		BondTestSupport.click("Mode: N...");
		assertTrue(BondTestSupport.frame().strings().contains("Follow"));
		// The first press of key 256 only closes the open dropdown and keeps the screen; the
		// second press closes the screen itself.
		client.keyPressed(256);
		assertEquals(screen, client.field_1755);
		assertFalse(BondTestSupport.frame().strings().contains("Follow"));
		client.keyPressed(256);
		assertNull(client.field_1755);
		moldy.method_31472();
		reserved.method_31472();
	}

	/**
	 * While another screen is current, the manager key must neither replace it nor open the
	 * manager.
	 */
	@Test
	void keyBWithAnotherScreenOpenSendsNoRequest() {
		class_3222 player = BondTestSupport.player();
		MoldyEntity moldy = tameMoldy(player);
		class_310 client = Game.client();
		class_490 other = new class_490(client.field_1724);
		client.method_1507(other);

		BondTestSupport.pressKey("key.bondcraft.bond_manager");
		assertEquals(other, client.field_1755);
		client.method_1507(null);
		moldy.method_31472();
	}

	@Test
	void keyRTogglesPartyBetweenFollowAndNormal() {
		class_3222 player = BondTestSupport.player();
		MoldyEntity moldy = tameMoldy(player);
		Game.client().method_1507(null);

		// Starting from NORMAL with no screen open, the key moves the whole party to FOLLOW and
		// reports it in chat.
		BondTestSupport.pressKey("key.bondcraft.toggle_party_behavior");
		assertEquals("Party set to follow.", lastMessage(player));
		assertEquals(BondBehaviorMode.FOLLOW, moldy.bondcraft$getBehaviorMode());

		// The key still works while the manager screen is open, switching the party back to
		// NORMAL.
		Game.client().method_1507(new BondManagerScreen(BondManagerClientState.getManagerData()));
		BondTestSupport.pressKey("key.bondcraft.toggle_party_behavior");
		assertEquals("Party set to normal.", lastMessage(player));
		assertEquals(BondBehaviorMode.NORMAL, moldy.bondcraft$getBehaviorMode());

		// Any other screen blocks the key, so the mode stays NORMAL.
		Game.client().method_1507(new class_490(Game.client().field_1724));
		BondTestSupport.pressKey("key.bondcraft.toggle_party_behavior");
		assertEquals(BondBehaviorMode.NORMAL, moldy.bondcraft$getBehaviorMode());
		Game.client().method_1507(null);

		// With no allies the key sends no chat message, so the message count is unchanged.
		BondTestSupport.clearAllies(player);
		int messages = player.messages.size();
		BondTestSupport.pressKey("key.bondcraft.toggle_party_behavior");
		assertEquals(messages, player.messages.size());
		moldy.method_31472();
	}

	@Test
	void partyHudShowsSlotsAndIsHiddenBySettingManagerOrNoParty() {
		class_3222 player = BondTestSupport.player();
		MoldyEntity moldy = tameMoldy(player);
		class_310 client = Game.client();
		client.method_1507(null);
		List<String> hud = BondTestSupport.frame().strings();
		// Slot [1] shows name, level and HP, and the empty slot line is matched only by its prefix
		// "[2] No allies in party".
		assertTrue(hud.containsAll(List.of("Party", "[1] Moldy Lv.1", "12.0 / 12.0")), hud.toString());
		assertTrue(hud.stream().anyMatch(line -> line.startsWith("[2] No allies in party")), hud.toString());
		// A second Moldy 3 blocks away deals 4.0 damage, so after one tick the HUD reads 12.0 -
		// 4.0 = 8.0.
		MoldyEntity attacker = BondTestSupport.spawn(ModEntities.MOLDY, moldy.method_23317() + 3.0, 64.0, moldy.method_23321());
		moldy.method_5643(attacker.method_48923().method_48812(attacker), 4.0F);
		attacker.method_31472();
		BondTestSupport.tick(1);
		assertTrue(BondTestSupport.frame().strings().contains("8.0 / 12.0"));

		BondTestSupport.pressKey("key.bondcraft.toggle_party_hud");
		// The HUD key reports through overlay messages, so the newest entry is the one read.
		assertEquals("Party HUD hidden", client.field_1724.overlayMessages.get(client.field_1724.overlayMessages.size() - 1).getString());
		assertFalse(BondTestSupport.frame().strings().contains("[1] Moldy Lv.1"));
		BondTestSupport.pressKey("key.bondcraft.toggle_party_hud");
		assertEquals("Party HUD shown", client.field_1724.overlayMessages.get(client.field_1724.overlayMessages.size() - 1).getString());

		// Opening the manager hides the HUD even though the setting is back to shown.
		BondTestSupport.pressKey("key.bondcraft.bond_manager");
		assertFalse(BondTestSupport.frame().strings().contains("[1] Moldy Lv.1"));
		client.method_1507(null);

		// Clearing allies alone is not enough: manager data must be sent and a tick run before the
		// "Party" heading disappears.
		BondTestSupport.clearAllies(player);
		BondManagerNetworking.sendManagerData(player, false);
		BondTestSupport.tick(1);
		assertFalse(BondTestSupport.frame().strings().contains("Party"));
		moldy.method_31472();
	}

	@Test
	void keyHWithScreenOpenLeavesSettingAlone() {
		BondTestSupport.player();
		Game.client().method_1507(new class_490(Game.client().field_1724));
		// Comparing the setting before and after proves the key is ignored while any screen is
		// open.
		boolean before = BondClientConfig.isPartyHudVisible();
		BondTestSupport.pressKey("key.bondcraft.toggle_party_hud");
		assertEquals(before, BondClientConfig.isPartyHudVisible());
		Game.client().method_1507(null);
	}

	@Test
	void sortSelectorCyclesTheReserveListThroughAllSixOrders() {
		class_3222 player = reserveOfFour();
		try {
			openWideManager();
			clickStarOf("[4] Bravo");
			BondTestSupport.tick(2);
			// Starring alone does not reorder the bond-order list.
			assertEquals(List.of("[1] Delta", "[2] Alpha", "[3] Charlie", "[4] Bravo"), reserveRows());
			BondTestSupport.click("Sort: Bond order");
			assertEquals(List.of("[1] Alpha", "[2] Charlie", "[3] Bravo", "[4] Delta"), reserveRows());
			BondTestSupport.click("Sort: HP %");
			assertEquals(List.of("[1] Alpha", "[2] Charlie", "[3] Delta", "[4] Bravo"), reserveRows());
			BondTestSupport.click("Sort: Max HP");
			assertEquals(List.of("[1] Delta", "[2] Bravo", "[3] Charlie", "[4] Alpha"), reserveRows());
			BondTestSupport.click("Sort: Current HP");
			assertEquals(List.of("[1] Alpha", "[2] Bravo", "[3] Charlie", "[4] Delta"), reserveRows());
			BondTestSupport.click("Sort: Name");
			assertEquals(List.of("[1] Bravo", "[2] Delta", "[3] Alpha", "[4] Charlie"), reserveRows());
			BondTestSupport.click("Sort: Favorites");
			assertEquals(List.of("[1] Delta", "[2] Alpha", "[3] Charlie", "[4] Bravo"), reserveRows());
			assertTrue(BondTestSupport.frame().strings().contains("Sort: Bond order"));
		} finally {
			closeWideManager(player);
		}
	}

	@Test
	void typeFilterShowsOnlyAlliesOfAnyChosenType() {
		class_3222 player = reserveOfFour();
		try {
			openWideManager();
			assertTrue(BondTestSupport.frame().strings().contains("Type: All"));
			BondTestSupport.click("Filter");
			List<String> grid = BondTestSupport.frame().strings();
			assertEquals(15, grid.stream().filter(s -> s.startsWith("[ ] ")).count(), grid.toString());
			BondTestSupport.click("[ ] Golem");
			assertEquals(List.of("[1] Alpha"), reserveRows());
			assertTrue(BondTestSupport.frame().strings().containsAll(List.of("Type: 1 type", "[x] Golem")));
			BondTestSupport.click("[ ] Insect");
			assertEquals(List.of("[1] Delta", "[2] Alpha", "[3] Bravo"), reserveRows());
			assertTrue(BondTestSupport.frame().strings().contains("Type: 2 types"));
			BondTestSupport.click("[ ] Machine");
			assertEquals(List.of("[1] Delta", "[2] Alpha", "[3] Bravo"), reserveRows());
			BondTestSupport.click("[x] Golem");
			BondTestSupport.click("[x] Insect");
			assertEquals(List.of(), reserveRows());
			BondTestSupport.click("[x] Machine");
			BondTestSupport.click("Close");
			assertEquals(List.of("[1] Delta", "[2] Alpha", "[3] Charlie", "[4] Bravo"), reserveRows());
			assertTrue(BondTestSupport.frame().strings().contains("Type: All"));
		} finally {
			closeWideManager(player);
		}
	}

	@Test
	void arrowKeysTurnReservePagesOnlyWhenTheListOverflowsOnePage() {
		class_3222 player = BondTestSupport.player();
		BondTestSupport.clearAllies(player);
		BondTestSupport.waitOutOfCombat(player);
		try {
			// Fourteen allies leave exactly 11 reserve rows, one full page, so the next-page key
			// (262) changes nothing.
			for (int i = 0; i < 14; i++) {
				tameMoldy(player, false);
			}
			openWideManager();
			class_310 client = Game.client();
			assertTrue(BondTestSupport.frame().strings().contains("Page 1/1"));
			assertEquals("[11] Moldy", reserveRows().get(10));
			client.keyPressed(262);
			assertTrue(BondTestSupport.frame().strings().contains("Page 1/1"));

			// A fifteenth ally makes 12 reserve rows: page 1 keeps 11 and page 2 holds only "[12]
			// Moldy"; key 262 stops at the last page and key 263 goes back.
			tameMoldy(player, false);
			assertTrue(BondTestSupport.frame().strings().contains("Page 1/2"));
			assertEquals(11, reserveRows().size());
			client.keyPressed(262);
			assertTrue(BondTestSupport.frame().strings().contains("Page 2/2"));
			assertEquals(List.of("[12] Moldy"), reserveRows());
			client.keyPressed(262);
			assertTrue(BondTestSupport.frame().strings().contains("Page 2/2"));
			client.keyPressed(263);
			assertTrue(BondTestSupport.frame().strings().contains("Page 1/2"));
			assertEquals("[1] Moldy", reserveRows().get(0));
		} finally {
			closeWideManager(player);
		}
	}

	/**
	 * Starts from an empty, out-of-combat ally list so the returned Moldy is the only ally and
	 * takes party slot [1].
	 */
	private static MoldyEntity tameMoldy(class_3222 player) {
		BondTestSupport.clearAllies(player);
		BondTestSupport.waitOutOfCombat(player);
		return tameMoldy(player, true);
	}

	/**
	 * The first Moldy spawns at z 0 and later ones at z 2, each 2 blocks along x from the player;
	 * the two ticks after the contract let the bond reach the client before callers read a frame.
	 */
	private static MoldyEntity tameMoldy(class_3222 player, boolean first) {
		BondTestSupport.tick(1);
		player.method_14251(BondTestSupport.overworld(), X, 64, 0, 0, 0);
		MoldyEntity moldy = BondTestSupport.spawn(ModEntities.MOLDY, X + 2, 64, first ? 0 : 2);
		BondTestSupport.contract(player, moldy, ModItems.MOLDY_BOND_CERTIFICATE);
		BondTestSupport.tick(2);
		return moldy;
	}

	/**
	 * Each mob is named and given its health before its contract, and the four spawn at different
	 * spots around the player.
	 */
	private static class_3222 reserveOfFour() {
		class_3222 player = BondTestSupport.player();
		BondTestSupport.clearAllies(player);
		BondTestSupport.waitOutOfCombat(player);
		BondTestSupport.tick(1);
		player.method_14251(BondTestSupport.overworld(), X, 64, 0, 0, 0);
		benched(BondTestSupport.spawn(ModEntities.MOLDY, X + 2, 64, 0), ModItems.MOLDY_BOND_CERTIFICATE, "Delta", 3.0F);
		benched(BondTestSupport.spawn(ModEntities.STONE_BASTION, X + 2, 64, 4), ModItems.STONE_BASTION_BOND_CERTIFICATE, "Alpha", 42.0F);
		benched(BondTestSupport.spawn(ModEntities.LITHRAGON, X - 2, 64, 0), ModItems.LITHRAGON_BOND_CERTIFICATE, "Charlie", 10.5F);
		benched(BondTestSupport.spawn(ModEntities.MOLDY, X - 2, 64, 4), ModItems.MOLDY_BOND_CERTIFICATE, "Bravo", 6.0F);
		return player;
	}

	/**
	 * Clearing party slot 0 after each contract takes the new ally out of the party, so all four
	 * show up as reserve rows.
	 */
	private static void benched(class_1309 mob, class_1792 certificate, String name, float health) {
		mob.method_5665(class_2561.method_43470(name));
		mob.method_6033(health);
		BondTestSupport.contract(BondTestSupport.player(), mob, certificate);
		BondManagerClient.setPartySlot(0, null);
		BondTestSupport.tick(2);
	}

	/**
	 * Tests read the reserve column from this 960 by 540 layout.
	 */
	private static void openWideManager() {
		Game.client().method_1507(null);
		Game.client().method_22683().setScaledSize(960, 540);
		BondTestSupport.pressKey("key.bondcraft.bond_manager");
		assertInstanceOf(BondManagerScreen.class, Game.client().field_1755);
	}

	/**
	 * Restores the 427 by 240 size, cycles the sort back to REGISTRATION and toggles off each
	 * selected type, because these client settings persist from one test to the next.
	 */
	private static void closeWideManager(class_3222 player) {
		Game.client().method_1507(null);
		Game.client().method_22683().setScaledSize(427, 240);
		while (BondManagerClientState.getSortType() != BondManagerSortType.REGISTRATION) {
			BondManagerClientState.cycleSortType();
		}
		BondManagerClientState.getSelectedTypes().forEach(BondManagerClientState::toggleType);
		BondTestSupport.clearAllies(player);
	}

	/**
	 * Only visible texts to the right of the "All Allies" heading count, which drops the party
	 * slot rows drawn further left and rows not on the current page.
	 */
	private static List<String> reserveRows() {
		class_332 frame = BondTestSupport.frame();
		int column = frame.texts.stream().filter(t -> t.text().equals("All Allies")).findFirst().orElseThrow().x();
		return frame.texts.stream().filter(t -> t.visible() && t.x() > column && t.text().matches("\\[\\d+\\] .+")).map(class_332.DrawnText::text).toList();
	}

	/**
	 * Finds the star sharing the row's y and clicks one pixel inside its corner; a missing row
	 * fails with the frame's strings as the message.
	 */
	private static void clickStarOf(String row) {
		class_332 frame = BondTestSupport.frame();
		int y = frame.texts.stream().filter(t -> t.text().equals(row)).findFirst().orElseThrow(() -> new AssertionError(frame.strings().toString())).y();
		class_332.DrawnText star = frame.texts.stream().filter(t -> t.text().equals("☆") && t.y() == y).findFirst().orElseThrow();
		Game.client().mouseClicked(star.x() + 1, star.y() + 1, 0);
	}

	private static String lastMessage(class_3222 player) {
		return player.messages.get(player.messages.size() - 1).getString();
	}
}
