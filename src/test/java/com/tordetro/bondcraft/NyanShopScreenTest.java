/*
 * Drives the Nyan shop through the client's screen. An empty-hand click on Nyan opens it, a
 * rendered frame shows the balance and offers, and clicks on row labels make purchases. Closing by
 * key press is repeated to check farewells. Rows are found by drawn text, so the tests depend on
 * label wording and draw order.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Client side: Nyan shop screen with balance and six offers, Buy requests, closing notice. */
class NyanShopScreenTest {
	private static final double X = -40500;

	@Test
	void shopScreenShowsOffersAndBuyTakesCoinsForItems() {
		class_3222 player = BondTestSupport.player();
		// One tick before the teleport lets the first server tick run, so the move to X sticks.
		BondTestSupport.tick(1);
		player.method_14251(BondTestSupport.overworld(), X, 64, 0, 0, 0);
		NyanEntity nyan = BondTestSupport.spawn(ModEntities.NYAN, X + 2, 64, 0);
		BondTestSupport.command("/bondcraft coin set 9");
		class_310 client = Game.client();
		client.method_1507(null);

		// An empty hand on Nyan, then 16 ticks, covers the delay before the screen opens.
		BondTestSupport.useOn(player, nyan, class_1799.field_8037, false);
		BondTestSupport.tick(16);
		assertInstanceOf(NyanShopScreen.class, client.field_1755);
		List<String> drawn = BondTestSupport.frame().strings();
		assertTrue(drawn.containsAll(List.of("Nyan's Shop", "9 coins", "x2", "4 coins", "6 coins", "x8", "10 coins", "x6", "12 coins", "x4")), drawn.toString());
		// With 9 coins, three rows must show Buy and three must show Too few coins.
		assertEquals(3, drawn.stream().filter("Buy"::equals).count());
		assertEquals(3, drawn.stream().filter("Too few coins"::equals).count());

		// The third row costs more than 9 coins, so the click must leave the balance at 9 and
		// produce the refusal message.
		clickRow(2);
		BondTestSupport.tick(1);
		assertEquals(9L, BondCoinManager.getBalance(player));
		assertTrue(player.messages.stream().anyMatch(m -> m.getString().equals("You do not have enough coins.")));

		// The main inventory is emptied so the apple count afterwards is the purchase alone.
		player.method_31548().field_7547.clear();
		// Row 0 sells 2 apples for 4 coins, so 9 - 4 leaves 5, and the next frame must show 5
		// coins.
		clickRow(0);
		BondTestSupport.tick(1);
		assertEquals(5L, BondCoinManager.getBalance(player));
		assertEquals(2, apples(player));
		String bought = "Bought " + class_1802.field_8279.method_7848().getString() + " x2 for 4 coins.";
		assertTrue(player.messages.stream().anyMatch(m -> m.getString().equals(bought)));
		assertTrue(BondTestSupport.frame().strings().contains("5 coins"));

		// The key press with code 256 must leave no screen open.
		client.keyPressed(256);
		assertNull(client.field_1755);
		nyan.method_31472();
	}

	@Test
	void closingTheShopSometimesGetsAFarewell() {
		class_3222 player = BondTestSupport.player();
		class_310 client = Game.client();
		List<String> farewells = List.of("See you next time!", "Safe travels, friend!", "Come back soon, nyan!");
		int before = player.messages.size();
		// Sixty open-and-close cycles are run. Every new message must be a farewell, and there
		// must be at least one but fewer than 60, so a farewell is not said on each close.
		for (int i = 0; i < 60; i++) {
			client.method_1507(new NyanShopScreen());
			client.keyPressed(256);
			BondTestSupport.tick(1);
		}
		long said = player.messages.subList(before, player.messages.size()).stream().filter(m -> farewells.contains(m.getString())).count();
		assertEquals(player.messages.size() - before, said);
		assertTrue(said > 0 && said < 60);
	}

	private static int apples(class_3222 player) {
		return player.method_31548().field_7547.stream().filter(stack -> stack.method_31574(class_1802.field_8279)).mapToInt(class_1799::method_7947).sum();
	}

	/**
	 * Counts Buy and Too few coins labels together in draw order, then clicks one pixel inside the
	 * chosen label.
	 */
	private static void clickRow(int row) {
		List<class_332.DrawnText> texts = BondTestSupport.frame().texts;
		class_332.DrawnText label = texts.stream().filter(t -> t.text().equals("Buy") || t.text().equals("Too few coins")).skip(row).findFirst().orElseThrow();
		Game.client().mouseClicked(label.x() + 1, label.y() + 1, 0);
	}
}
