package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_490;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** C1 Bond Manager key and screen, C3 party mode key, C4 party HUD key, C6 party HUD. */
class BondManagerScreenTest {
	private static final double X = -42000;

	@Test
	void keyBOpensManagerThatRefreshesInPlaceAndEscCloses() {
		class_3222 player = BondTestSupport.player();
		MoldyEntity moldy = tameMoldy(player);
		MoldyEntity reserved = tameMoldy(player, false);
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
		assertEquals(screen, client.field_1755);
		assertTrue(BondTestSupport.frame().strings().contains("Lv.2"));

		BondTestSupport.click("Mode: N...");
		assertTrue(BondTestSupport.frame().strings().contains("Follow"));
		client.keyPressed(256);
		assertEquals(screen, client.field_1755);
		assertFalse(BondTestSupport.frame().strings().contains("Follow"));
		client.keyPressed(256);
		assertNull(client.field_1755);
		moldy.method_31472();
		reserved.method_31472();
	}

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

		BondTestSupport.pressKey("key.bondcraft.toggle_party_behavior");
		assertEquals("Party set to follow.", lastMessage(player));
		assertEquals(BondBehaviorMode.FOLLOW, moldy.bondcraft$getBehaviorMode());

		Game.client().method_1507(new BondManagerScreen(BondManagerClientState.getManagerData()));
		BondTestSupport.pressKey("key.bondcraft.toggle_party_behavior");
		assertEquals("Party set to normal.", lastMessage(player));
		assertEquals(BondBehaviorMode.NORMAL, moldy.bondcraft$getBehaviorMode());

		Game.client().method_1507(new class_490(Game.client().field_1724));
		BondTestSupport.pressKey("key.bondcraft.toggle_party_behavior");
		assertEquals(BondBehaviorMode.NORMAL, moldy.bondcraft$getBehaviorMode());
		Game.client().method_1507(null);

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
		assertTrue(hud.containsAll(List.of("Party", "[1] Moldy Lv.1", "12.0 / 12.0")), hud.toString());
		assertTrue(hud.stream().anyMatch(line -> line.startsWith("[2] No allies in party")), hud.toString());

		BondTestSupport.pressKey("key.bondcraft.toggle_party_hud");
		assertEquals("Party HUD hidden", client.field_1724.overlayMessages.get(client.field_1724.overlayMessages.size() - 1).getString());
		assertFalse(BondTestSupport.frame().strings().contains("[1] Moldy Lv.1"));
		BondTestSupport.pressKey("key.bondcraft.toggle_party_hud");
		assertEquals("Party HUD shown", client.field_1724.overlayMessages.get(client.field_1724.overlayMessages.size() - 1).getString());

		BondTestSupport.pressKey("key.bondcraft.bond_manager");
		assertFalse(BondTestSupport.frame().strings().contains("[1] Moldy Lv.1"));
		client.method_1507(null);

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
		boolean before = BondClientConfig.isPartyHudVisible();
		BondTestSupport.pressKey("key.bondcraft.toggle_party_hud");
		assertEquals(before, BondClientConfig.isPartyHudVisible());
		Game.client().method_1507(null);
	}

	private static MoldyEntity tameMoldy(class_3222 player) {
		BondTestSupport.clearAllies(player);
		BondTestSupport.waitOutOfCombat(player);
		return tameMoldy(player, true);
	}

	private static MoldyEntity tameMoldy(class_3222 player, boolean first) {
		BondTestSupport.tick(1);
		player.method_14251(BondTestSupport.overworld(), X, 64, 0, 0, 0);
		MoldyEntity moldy = BondTestSupport.spawn(ModEntities.MOLDY, X + 2, 64, first ? 0 : 2);
		BondTestSupport.contract(player, moldy, ModItems.MOLDY_BOND_CERTIFICATE);
		BondTestSupport.tick(2);
		return moldy;
	}

	private static String lastMessage(class_3222 player) {
		return player.messages.get(player.messages.size() - 1).getString();
	}
}
