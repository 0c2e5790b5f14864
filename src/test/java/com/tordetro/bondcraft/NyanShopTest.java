/*
 * Tests the Nyan shop from both ends. A click on Nyan gives a dialogue line and opens the screen
 * after a delay. Buy requests sent from the screen or as a raw packet move coins and items on the
 * server, and closing the screen can bring a farewell. Expected dialogue is any value under a key
 * prefix in the English language file, because the line is picked from several. Each test stands
 * the main player at its own z near X and restores coins it changed.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.stream.Collectors;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Nyan's dialogue, the delayed open_nyan_shop, purchases through buy_nyan_shop_item and close_nyan_shop. */
class NyanShopTest {
	private static final double X = -21000.0;

	@Test
	void clickGivesLineAndOpensShopFifteenTicksLater() {
		// Nyan is 7 blocks away. After the click the last message must be a shop line, no screen
		// may appear within 14 ticks, and the 15th tick must open it.
		class_3222 player = placedPlayer(0.0);
		class_310 client = Game.client();
		NyanEntity nyan = BondTestSupport.spawn(ModEntities.NYAN, X + 7.0, 64.0, 0.0);

		BondTestSupport.useOn(player, nyan, class_1799.field_8037, false);
		assertTrue(lines("dialogue.bondcraft.nyan.shop.").contains(lastMessage(player)));
		BondTestSupport.tick(14);
		assertNull(client.field_1755);
		BondTestSupport.tick(1);

		assertInstanceOf(NyanShopScreen.class, client.field_1755);
		client.method_1507(null);
		nyan.method_31472();
	}

	@Test
	void shopStaysClosedWhenPlayerWalkedAway() {
		class_3222 player = placedPlayer(4.0);
		NyanEntity nyan = BondTestSupport.spawn(ModEntities.NYAN, X + 2.0, 64.0, 4.0);

		// Moving to X + 11 puts the player 9 blocks from Nyan before the delay ends, so 20 ticks
		// must pass with no screen. At 7 blocks the test above still opens it.
		BondTestSupport.useOn(player, nyan, class_1799.field_8037, false);
		player.method_14251(BondTestSupport.overworld(), X + 11.0, 64.0, 4.0, 0.0F, 0.0F);
		BondTestSupport.tick(20);

		assertNull(Game.client().field_1755);
		nyan.method_31472();
	}

	@Test
	void buyTakesCoinsAndGivesItems() {
		class_3222 player = placedPlayer(8.0);
		class_310 client = Game.client();
		long before = BondCoinManager.getBalance(player);
		BondCoinManager.setBalance(player, 4L);
		int apples = count(player, class_1802.field_8279);
		client.method_1507(new NyanShopScreen());
		BondTestSupport.tick(1);

		// The first Buy label is clicked. It must give 2 more apples for 4 coins, and after one
		// tick both the server balance and the client's copy must read 0.
		BondTestSupport.click("Buy");
		BondTestSupport.tick(1);

		assertEquals(0L, BondCoinManager.getBalance(player));
		assertEquals(0L, BondCoinClient.getBalance());
		assertEquals(apples + 2, count(player, class_1802.field_8279));
		// The purchase line is second to last because Nyan's success line follows it.
		String bought = player.messages.get(player.messages.size() - 2).getString();
		assertTrue(bought.startsWith("Bought ") && bought.endsWith(" x2 for 4 coins."), bought);
		assertTrue(lines("dialogue.bondcraft.nyan.buy_success.").contains(lastMessage(player)));
		client.method_1507(null);
		BondCoinManager.setBalance(player, before);
	}

	@Test
	void shortBalanceAndUnknownIdBuyNothing() {
		class_3222 player = placedPlayer(12.0);
		long before = BondCoinManager.getBalance(player);
		BondCoinManager.setBalance(player, 3L);
		int apples = count(player, class_1802.field_8279);

		// The packet is sent directly, without a screen. 3 coins are one short of the 4-coin apple
		// offer, so the refusal message and then a not_enough line must follow.
		requestBuy("apple");
		BondTestSupport.tick(1);
		assertEquals("You do not have enough coins.", player.messages.get(player.messages.size() - 2).getString());
		assertTrue(lines("dialogue.bondcraft.nyan.not_enough.").contains(lastMessage(player)));

		int messages = player.messages.size();
		// An id the shop does not offer must be dropped with no message, no coins taken and no
		// items given.
		requestBuy("diamond");
		BondTestSupport.tick(1);
		assertEquals(messages, player.messages.size());
		assertEquals(3L, BondCoinManager.getBalance(player));
		assertEquals(apples, count(player, class_1802.field_8279));
		BondCoinManager.setBalance(player, before);
	}

	@Test
	void closingTheShopSometimesSaysFarewell() {
		class_3222 player = placedPlayer(16.0);
		class_310 client = Game.client();
		int messages = player.messages.size();

		// Cycles stop at the first new message or after 64 tries. Exactly one message must appear,
		// and it must be a close line.
		for (int i = 0; i < 64 && player.messages.size() == messages; i++) {
			client.method_1507(new NyanShopScreen());
			client.method_1507(null);
			BondTestSupport.tick(1);
		}

		assertEquals(messages + 1, player.messages.size());
		assertTrue(lines("dialogue.bondcraft.nyan.close.").contains(lastMessage(player)));
	}

	private static class_3222 placedPlayer(double z) {
		class_3222 player = BondTestSupport.player();
		// settledOverworld makes sure the first server tick has run so the teleport sticks; any
		// screen left open by an earlier test is then closed.
		player.method_14251(BondTestSupport.settledOverworld(), X, 64.0, z, 0.0F, 0.0F);
		Game.client().method_1507(null);
		return player;
	}

	private static void requestBuy(String id) {
		class_2540 buf = PacketByteBufs.create();
		buf.method_10788(id, 64);
		ClientPlayNetworking.send(NyanShopNetworking.BUY_PACKET_ID, buf);
	}

	private static int count(class_3222 player, class_1792 item) {
		return player.method_31548().field_7547.stream().filter(stack -> stack.method_31574(item)).mapToInt(class_1799::method_7947).sum();
	}

	/**
	 * Reads the English language file from the class path and returns the values of every key with
	 * the prefix; chat text is compared against these values.
	 */
	private static Set<String> lines(String keyPrefix) {
		JsonObject lang = JsonParser.parseReader(new InputStreamReader(
			NyanShopTest.class.getResourceAsStream("/assets/bondcraft/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		return lang.keySet().stream().filter(key -> key.startsWith(keyPrefix))
			.map(key -> lang.get(key).getAsString()).collect(Collectors.toSet());
	}

	/**
	 * Throws if the player has no messages yet.
	 */
	private static String lastMessage(class_3222 player) {
		return player.messages.get(player.messages.size() - 1).getString();
	}
}
