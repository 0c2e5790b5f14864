/*
 * Drives the client-side ally status screen by real clicks, typed characters, key presses and
 * scrolling, then checks the drawn strings and the server-side effects. Rename, evolution and
 * fusion flows each open the status screen by using an ally with field_8037 and expect to return
 * to it or to close it afterwards. Allies are tamed next to the shared player at x -44000, and
 * each test clears allies first so earlier parties don't interfere. The level-up banner test
 * counts ticks to find how long the banner stays visible.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Status screen (rename, evolve, fusion confirm) and level-up banner. */
class BondStatusScreenTest {
	/**
	 * Every ally in these tests is spawned around this x.
	 */
	private static final double X = -44000;

	@Test
	void statusScreenShowsStatsAndRenameSendsTheNameToTheServer() {
		class_3222 player = BondTestSupport.player();
		BondTestSupport.clearAllies(player);
		MoldyEntity moldy = tame(player, ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, 0);
		class_310 client = Game.client();

		BondStatusScreen status = openStatus(player, moldy);
		List<String> drawn = BondTestSupport.frame().strings();
		// A fresh Moldy shows level 1 of 10 and 12 of 12 HP, with the status text "Needs level
		// 10".
		assertTrue(drawn.containsAll(List.of("Moldy", "Rename", "Class: Lower", "Level: 1 / 10", "HP: 12.0 / 12.0", "State: Needs level 10")), drawn.toString());

		BondTestSupport.click("Rename");
		assertInstanceOf(BondRenameScreen.class, client.field_1755);
		for (char c : "Sir Fungus the Twentyfifth".toCharArray()) {
			client.charTyped(c);
		}
		// Key code 257 commits the typed name. The 26 characters typed are stored as the first 24,
		// "Sir Fungus the Twentyfif", and the status screen comes back.
		client.keyPressed(257);
		BondTestSupport.tick(1);
		assertSame(status, client.field_1755);
		assertEquals("Sir Fungus the Twentyfif", BondMobNames.displayName(moldy).getString());

		BondTestSupport.click("Rename");
		client.charTyped('X');
		// Key code 256 leaves the rename screen without applying the typed X, so the name stays at
		// the 24 characters set above.
		client.keyPressed(256);
		BondTestSupport.tick(1);
		assertSame(status, client.field_1755);
		assertEquals("Sir Fungus the Twentyfif", BondMobNames.displayName(moldy).getString());

		BondTestSupport.click("Rename");
		// Reset drops the custom name, so the display name falls back to "Moldy".
		BondTestSupport.click("Reset");
		BondTestSupport.tick(1);
		assertEquals("Moldy", BondMobNames.displayName(moldy).getString());
		client.method_1507(null);
		moldy.method_31472();
	}

	@Test
	void evolveButtonWorksOnlyWhenReady() {
		class_3222 player = BondTestSupport.player();
		BondTestSupport.clearAllies(player);
		MoldyEntity moldy = tame(player, ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, 0);
		class_310 client = Game.client();

		BondStatusScreen status = openStatus(player, moldy);
		scrollTo("Evolve");
		BondTestSupport.click("Evolve");
		// Before level 10 and the core, Evolve does nothing and the status screen stays open.
		assertSame(status, client.field_1755);

		levelTo10(player, moldy);
		// Adding MOLGAL_EVO_CORE after reaching level 10 is what moves the state text to "Ready to
		// evolve".
		player.method_31548().method_7394(new class_1799(ModItems.MOLGAL_EVO_CORE));
		openStatus(player, moldy);
		assertTrue(BondTestSupport.frame().strings().contains("State: Ready to evolve"));
		scrollTo("Evolve");
		BondTestSupport.click("Evolve");
		BondTestSupport.tick(1);
		// A successful evolution closes the screen, removes the old entity and posts the evolved
		// message last.
		assertNull(client.field_1755);
		assertTrue(moldy.method_31481());
		assertEquals("Moldy evolved into Molgal!", player.messages.get(player.messages.size() - 1).getString());
		BondTestSupport.clearAllies(player);
	}

	@Test
	void fusionButtonOpensConfirmScreenWhoseExecuteFusesTheAllies() {
		class_3222 player = BondTestSupport.player();
		BondTestSupport.clearAllies(player);
		BondTestSupport.waitOutOfCombat(player);
		LostBoyNoelEntity noel = tame(player, ModEntities.LOST_BOY_NOEL, ModItems.LOST_BOY_NOEL_BOND_CERTIFICATE, 0);
		// The z offsets 0, 3 and 6 keep the three tamed allies from spawning on top of each other.
		ArcaneArmamentAegisEntity aegis = tame(player, ModEntities.ARCANE_ARMAMENT_AEGIS, ModItems.ARCANE_ARMAMENT_AEGIS_BOND_CERTIFICATE, 3);
		ArcaneArmamentGladiusEntity gladius = tame(player, ModEntities.ARCANE_ARMAMENT_GLADIUS, ModItems.ARCANE_ARMAMENT_GLADIUS_BOND_CERTIFICATE, 6);
		levelTo10(player, noel);
		levelTo10(player, aegis);
		levelTo10(player, gladius);
		class_310 client = Game.client();

		BondStatusScreen status = openStatus(player, noel);
		scrollTo("Fuse");
		BondTestSupport.click("Fuse");
		assertInstanceOf(BondFusionEvolutionConfirmScreen.class, client.field_1755);
		// The confirm screen warns that the material allies are consumed, and its own Fuse button
		// runs the fusion.
		assertTrue(BondTestSupport.frame().strings().contains("The material allies will be used up."));
		BondTestSupport.click("Fuse");
		BondTestSupport.tick(1);
		assertSame(status, client.field_1755);
		assertTrue(player.messages.get(player.messages.size() - 1).getString().contains("Arcane Knight Noel"), player.messages.get(player.messages.size() - 1).getString());
		client.method_1507(null);
		BondTestSupport.clearAllies(player);
	}

	@Test
	void levelUpBannerShowsForThirtyTicks() {
		class_3222 player = BondTestSupport.player();
		BondTestSupport.clearAllies(player);
		MoldyEntity moldy = tame(player, ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, 0);
		Game.client().method_1507(null);

		// field_7477 is set only around the item use and reset right after, so later steps see its
		// default.
		player.method_31549().field_7477 = true;
		BondTestSupport.useOn(player, moldy, new class_1799(ModItems.LEVEL_UP_DNA), false);
		player.method_31549().field_7477 = false;
		BondTestSupport.tick(1);
		// The banner shows from the first tick after use and is still drawn 28 ticks later, at
		// tick 29. It is gone at tick 30.
		assertTrue(BondTestSupport.frame().strings().containsAll(List.of("Level Up!", "Moldy Lv.1 -> Lv.2")));
		BondTestSupport.tick(28);
		assertTrue(BondTestSupport.frame().strings().contains("Level Up!"));
		BondTestSupport.tick(1);
		assertFalse(BondTestSupport.frame().strings().contains("Level Up!"));
		moldy.method_31472();
	}

	private static <T extends class_1309> T tame(class_3222 player, net.minecraft.class_1299<T> type, class_1792 certificate, double z) {
		// The tick before moving lets pending client and server work settle; the tick after
		// contracting lets the client see the new ally.
		BondTestSupport.tick(1);
		player.method_14251(BondTestSupport.overworld(), X, 64, 0, 0, 0);
		T mob = BondTestSupport.spawn(type, X + 2, 64, z);
		BondTestSupport.contract(player, mob, certificate);
		BondTestSupport.tick(1);
		return mob;
	}

	private static void levelTo10(class_3222 player, class_1309 ally) {
		player.method_31549().field_7477 = true;
		// Nine uses of LEVEL_UP_DNA take a level 1 ally to level 10.
		for (int i = 0; i < 9; i++) {
			BondTestSupport.useOn(player, ally, new class_1799(ModItems.LEVEL_UP_DNA), false);
		}
		player.method_31549().field_7477 = false;
		BondTestSupport.tick(1);
	}

	private static void scrollTo(String label) {
		// Scrolls down at (200, 200) until a visible text equals the label, giving up after 30
		// steps.
		for (int i = 0; i < 30 && BondTestSupport.frame().texts.stream().noneMatch(t -> t.visible() && t.text().equals(label)); i++) {
			Game.client().mouseScrolled(200, 200, -1);
		}
	}

	private static BondStatusScreen openStatus(class_3222 player, class_1309 ally) {
		// Using the ally with field_8037 and ticking once is expected to open its status screen;
		// assertInstanceOf fails if any other screen is open.
		BondTestSupport.useOn(player, ally, class_1799.field_8037, false);
		BondTestSupport.tick(1);
		return assertInstanceOf(BondStatusScreen.class, Game.client().field_1755);
	}
}
