/*
 * Exercises coin transfers from the client to the server and back. The inventory screen shows the
 * balance and a Transfer button that opens BondCoinTransferScreen. There the player picks a
 * recipient, types an amount and clicks Send; the server moves the coins and messages both
 * players. Other tests check that Send stays off above the client balance, and send bad requests
 * straight through BondCoinClient.requestTransfer to reach each refusal on the server.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_490;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Coin transfer: inventory coin panel and Transfer button, transfer screen, server checks and messages. */
class BondCoinTransferTest {
	@Test
	void inventoryTransferSendsCoinsToTheChosenPlayer() {
		class_3222 player = BondTestSupport.player();
		class_3222 target = BondTestSupport.joinPlayer("0ClientCoinTarget");
		long targetBefore = BondCoinManager.getBalance(target);
		BondTestSupport.command("/bondcraft coin set 50");
		BondTestSupport.tick(1);
		class_310 client = Game.client();
		class_490 inventory = new class_490(client.field_1724);
		client.method_1507(inventory);
		// After setting 50 and ticking once, the inventory must show the synced balance as "50
		// coins" and a Transfer button.
		assertTrue(BondTestSupport.frame().strings().containsAll(List.of("50 coins", "Transfer")));

		BondTestSupport.click("Transfer");
		assertInstanceOf(BondCoinTransferScreen.class, client.field_1755);
		BondTestSupport.click("0ClientCoinTarget");
		// Typing "2x0" must give 20, as 50 - 20 = 30 below shows; the letter does not become part
		// of the amount.
		for (char c : "2x0".toCharArray()) {
			client.charTyped(c);
		}
		BondTestSupport.click("Send");
		BondTestSupport.tick(1);

		// After sending, the client returns to the same inventory instance that opened the
		// transfer screen.
		assertSame(inventory, client.field_1755);
		assertEquals(30L, BondCoinManager.getBalance(player));
		assertEquals(targetBefore + 20L, BondCoinManager.getBalance(target));
		assertEquals("Sent 20 coins to 0ClientCoinTarget.", last(player.messages));
		assertEquals("Received 20 coins from Player.", last(target.messages));
		assertTrue(BondTestSupport.frame().strings().contains("30 coins"));
		client.method_1507(null);
	}

	@Test
	void sendButtonStaysOffAboveBalanceAndALaggingClickShowsInvalidAmount() {
		BondTestSupport.joinPlayer("0ClientCoinOther");
		BondTestSupport.command("/bondcraft coin set 30");
		BondTestSupport.tick(1);
		class_310 client = Game.client();
		client.method_1507(new BondCoinTransferScreen(null));
		// 31 is above the client balance of 30, so clicking Send must leave the transfer screen
		// open.
		for (char c : "31".toCharArray()) {
			client.charTyped(c);
		}
		BondTestSupport.click("Send");
		assertInstanceOf(BondCoinTransferScreen.class, client.field_1755);

		client.keyPressed(259);
		// After the key press, the Send label's position is taken from a fresh frame so it can be
		// clicked later.
		class_332.DrawnText send = BondTestSupport.frame().texts.stream().filter(t -> t.text().equals("Send")).findFirst().orElseThrow();
		// The server balance drops to 2 and one tick syncs it; the screen still holds the amount
		// typed before the drop.
		BondTestSupport.command("/bondcraft coin set 2");
		BondTestSupport.tick(1);
		// Clicking at the stored position sends an amount above the new balance. The refusal
		// message appears and the balance stays at 2.
		client.mouseClicked(send.x() + 1, send.y() + 1, 0);
		assertEquals("Enter a valid amount.", last(client.field_1724.messages));
		assertEquals(2L, BondCoinManager.getBalance(Game.player()));
		client.method_1507(null);
	}

	@Test
	void serverRefusesBadTransfers() {
		class_3222 player = BondTestSupport.player();
		class_3222 target = BondTestSupport.joinPlayer("0ClientCoinRefused");
		BondTestSupport.command("/bondcraft coin set 10");

		// Refusals in order: zero amount, self as target, unknown UUID, and 11 against a balance
		// of 10. Each is checked one tick later.
		BondCoinClient.requestTransfer(target.method_5667(), 0L);
		BondTestSupport.tick(1);
		assertEquals("Enter a valid amount.", last(player.messages));
		BondCoinClient.requestTransfer(player.method_5667(), 5L);
		BondTestSupport.tick(1);
		assertEquals("You cannot send coins to yourself.", last(player.messages));
		BondCoinClient.requestTransfer(UUID.randomUUID(), 5L);
		BondTestSupport.tick(1);
		assertEquals("No player found.", last(player.messages));
		BondCoinClient.requestTransfer(target.method_5667(), 11L);
		BondTestSupport.tick(1);
		assertEquals("You do not have enough coins.", last(player.messages));
		// None of the refused requests took any coins.
		assertEquals(10L, BondCoinManager.getBalance(player));
		// Sending the whole balance of 10 is allowed and leaves 0.
		BondCoinClient.requestTransfer(target.method_5667(), 10L);
		BondTestSupport.tick(1);
		assertEquals(0L, BondCoinManager.getBalance(player));
	}

	/**
	 * Fails with an exception if the list is empty.
	 */
	private static String last(List<class_2561> messages) {
		return messages.get(messages.size() - 1).getString();
	}
}
