/*
 * Checks what an empty-hand use on a mob does on the server and on the client. A sneaking use by
 * the owner flips the ally between STANDBY and NORMAL. It also clears the target and horizontal
 * motion and sends a chat line. A plain use by the owner opens BondStatusScreen on the client.
 * Refused cases must return class_1269.field_5811 and leave no mode change, message or screen
 * behind. The last argument to useOn picks the sneaking case when true.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Sneaking empty-hand stay toggle, and the empty-hand status screen reaching the client. */
class BondAllyInteractionTest {
	/**
	 * All mobs share this x, and each test uses its own z (0, 4, 8, 12) so scenes do not overlap.
	 */
	private static final double X = -23000.0;

	@Test
	void sneakingOwnerTogglesStandby() {
		class_3222 owner = BondTestSupport.joinPlayer("stay-owner");
		LithragonEntity lithragon = BondTestSupport.spawn(ModEntities.LITHRAGON, X, 64.0, 0.0);
		CarvasEntity decoy = BondTestSupport.spawn(ModEntities.CARVAS, X + 3.0, 64.0, 0.0);
		BondTestSupport.contract(owner, lithragon, ModItems.LITHRAGON_BOND_CERTIFICATE);
		// The decoy is forced as the target so the toggle can be seen clearing it.
		lithragon.method_5980(decoy);
		// With motion (0.3, -0.1, 0.2), the asserts below show that the toggle zeroes x and z but
		// keeps the vertical -0.1.
		lithragon.method_18800(0.3, -0.1, 0.2);

		// Any result other than class_1269.field_5811 counts as the use being handled.
		assertNotEquals(class_1269.field_5811, BondTestSupport.useOn(owner, lithragon, class_1799.field_8037, true));
		assertEquals(BondBehaviorMode.STANDBY, lithragon.bondcraft$getBehaviorMode());
		assertNull(lithragon.method_5968());
		assertEquals(0.0, lithragon.method_18798().field_1352);
		assertEquals(-0.1, lithragon.method_18798().field_1351);
		assertEquals(0.0, lithragon.method_18798().field_1350);
		assertEquals("Your ally will stay here.", lastMessage(owner));

		// A second sneaking use from STANDBY returns the ally to NORMAL with its own message.
		BondTestSupport.useOn(owner, lithragon, class_1799.field_8037, true);
		assertEquals(BondBehaviorMode.NORMAL, lithragon.bondcraft$getBehaviorMode());
		assertEquals("Your ally will move again.", lastMessage(owner));

		// Starting from FOLLOW shows that a sneaking use from a mode other than STANDBY still goes
		// to STANDBY, not back to NORMAL.
		lithragon.bondcraft$setBehaviorMode(BondBehaviorMode.FOLLOW);
		BondTestSupport.useOn(owner, lithragon, class_1799.field_8037, true);
		assertEquals(BondBehaviorMode.STANDBY, lithragon.bondcraft$getBehaviorMode());
		lithragon.method_31472();
		decoy.method_31472();
	}

	@Test
	void stayToggleOnlyForSneakingOwnerWithEmptyHand() {
		class_3222 owner = BondTestSupport.joinPlayer("stay-refused-owner");
		class_3222 other = BondTestSupport.joinPlayer("stay-refused-other");
		LithragonEntity lithragon = BondTestSupport.spawn(ModEntities.LITHRAGON, X, 64.0, 4.0);
		LithragonEntity wild = BondTestSupport.spawn(ModEntities.LITHRAGON, X + 3.0, 64.0, 4.0);
		BondTestSupport.contract(owner, lithragon, ModItems.LITHRAGON_BOND_CERTIFICATE);
		// Messages already sent to the owner are skipped; only those after this count are checked
		// below.
		int ownerMessages = owner.messages.size();

		// A non-owner's use and a use on a wild mob must both be refused with
		// class_1269.field_5811.
		assertEquals(class_1269.field_5811, BondTestSupport.useOn(other, lithragon, class_1799.field_8037, true));
		assertEquals(class_1269.field_5811, BondTestSupport.useOn(owner, wild, class_1799.field_8037, true));
		// The owner holding a class_1802.field_8279 stack must not toggle either, though this
		// result is not checked.
		BondTestSupport.useOn(owner, lithragon, new class_1799(class_1802.field_8279), true);

		assertEquals(BondBehaviorMode.NORMAL, lithragon.bondcraft$getBehaviorMode());
		assertEquals(BondBehaviorMode.NORMAL, wild.bondcraft$getBehaviorMode());
		assertTrue(other.messages.isEmpty());
		// Any message starting with "Your ally will" would mean a toggle happened.
		assertTrue(owner.messages.subList(ownerMessages, owner.messages.size()).stream()
			.noneMatch(message -> message.getString().startsWith("Your ally will")));
		lithragon.method_31472();
		wild.method_31472();
	}

	/**
	 * Taming and owner are set directly instead of by contract, and health is set to 10 so the HP
	 * line has a known first number.
	 */
	@Test
	void emptyHandClickOpensStatusScreenWithTheMobsStats() {
		class_3222 player = BondTestSupport.player();
		class_310 client = Game.client();
		client.method_1507(null);
		LithragonEntity lithragon = BondTestSupport.spawn(ModEntities.LITHRAGON, X, 64.0, 8.0);
		lithragon.bondcraft$setTamed(true);
		lithragon.bondcraft$setOwnerUuid(player.method_5667());
		lithragon.method_6033(10.0F);

		assertNotEquals(class_1269.field_5811, BondTestSupport.useOn(player, lithragon, class_1799.field_8037, false));
		// The screen is checked only after a tick, once the open request has reached the client.
		BondTestSupport.tick(1);

		assertInstanceOf(BondStatusScreen.class, client.field_1755);
		List<String> drawn = client.render(0, 0, 0.0F).strings();
		assertTrue(drawn.contains("Lithragon"), drawn.toString());
		// Max health is formatted with Locale.ROOT to one decimal; with a max of 20 the expected
		// line would be "HP: 10.0 / 20.0".
		assertTrue(drawn.contains("HP: 10.0 / " + String.format(Locale.ROOT, "%.1f", lithragon.method_6063())), drawn.toString());
		client.method_1507(null);
		lithragon.method_31472();
	}

	/**
	 * Refused cases: a mob tamed to a random other UUID, a wild mob, and the player's own mob
	 * clicked with an item. After a tick no screen may be open.
	 */
	@Test
	void statusScreenOnlyForOwnerWithEmptyHand() {
		class_3222 player = BondTestSupport.player();
		class_310 client = Game.client();
		client.method_1507(null);
		LithragonEntity foreign = BondTestSupport.spawn(ModEntities.LITHRAGON, X, 64.0, 12.0);
		foreign.bondcraft$setTamed(true);
		foreign.bondcraft$setOwnerUuid(UUID.randomUUID());
		LithragonEntity wild = BondTestSupport.spawn(ModEntities.LITHRAGON, X + 3.0, 64.0, 12.0);
		LithragonEntity own = BondTestSupport.spawn(ModEntities.LITHRAGON, X + 6.0, 64.0, 12.0);
		own.bondcraft$setTamed(true);
		own.bondcraft$setOwnerUuid(player.method_5667());

		assertEquals(class_1269.field_5811, BondTestSupport.useOn(player, foreign, class_1799.field_8037, false));
		assertEquals(class_1269.field_5811, BondTestSupport.useOn(player, wild, class_1799.field_8037, false));
		assertEquals(class_1269.field_5811, BondTestSupport.useOn(player, own, new class_1799(class_1802.field_8279), false));
		BondTestSupport.tick(1);

		assertNull(client.field_1755);
		// The shared player is reused by other tests, so the flag and the class_1268.field_5808
		// hand are reset to false and an empty stack.
		player.method_5660(false);
		player.method_6122(class_1268.field_5808, class_1799.field_8037);
		foreign.method_31472();
		wild.method_31472();
		own.method_31472();
	}

	/**
	 * Returns the newest chat line; fails with an exception if the player has no messages.
	 */
	private static String lastMessage(class_1657 player) {
		return player.messages.get(player.messages.size() - 1).getString();
	}
}
