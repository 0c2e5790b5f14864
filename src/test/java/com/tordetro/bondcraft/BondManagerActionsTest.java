/*
 * Exercises the party manager actions the client sends: setting, swapping and clearing party
 * slots, favouriting, releasing and behaviour modes, plus the party mode key and saved party data
 * across a game restart. Actions run through BondTestSupport.send, which returns the text they
 * produced as a String. Refusals are checked by that message, and results by the server's party
 * slots, each ally's reserve mode and its tag in BondPartySavedData; several checks also compare
 * the server slots with BondManagerClientState. Allies come from tame, which binds Moldies at X +
 * 2 and the given z, and most tests end with clearAllies.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_304;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Manager actions, the party mode key and party data across a restart. */
class BondManagerActionsTest {
	/**
	 * Base x coordinate for the owner and every ally or foe spawned here.
	 */
	private static final double X = 43100.0;

	/**
	 * Closes any client screen after each test; the party mode key test also calls it directly
	 * before pressing the key.
	 */
	@AfterEach
	void closeScreen() {
		Game.client().method_1507(null);
	}

	/**
	 * A party has three slots, so three tamed allies fill them in order and the fourth starts in
	 * reserve.
	 */
	@Test
	void addFillsTheFirstFreeSlotThenReplacesTheThirdAndRemoveBenches() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		MoldyEntity first = tame(0);
		MoldyEntity second = tame(1);
		MoldyEntity third = tame(2);
		MoldyEntity fourth = tame(3);
		assertTrue(fourth.bondcraft$isReserveMode());

		// Putting fourth in slot 2 replaces third, which goes to reserve but keeps its saved tag;
		// afterwards the client's copy of the slots matches the server's.
		BondTestSupport.send(() -> BondManagerClient.setPartySlot(2, id(fourth)));
		assertArrayEquals(new UUID[] {id(first), id(second), id(fourth)}, BondTestSupport.partySlots(owner));
		assertTrue(third.bondcraft$isReserveMode());
		assertFalse(fourth.bondcraft$isReserveMode());
		assertNotNull(saved(owner, third));
		assertArrayEquals(BondTestSupport.partySlots(owner), BondManagerClientState.getPartySlots());

		// Setting a slot to null benches the ally that was in it.
		BondTestSupport.send(() -> BondManagerClient.setPartySlot(0, null));
		assertNull(BondTestSupport.partySlots(owner)[0]);
		assertTrue(first.bondcraft$isReserveMode());
		assertArrayEquals(BondTestSupport.partySlots(owner), BondManagerClientState.getPartySlots());

		MoldyEntity foreign = BondTestSupport.spawn(ModEntities.MOLDY, X + 2, 64, 5);
		BondTestSupport.contract(BondTestSupport.joinPlayer("progress_manager_stranger"), foreign, ModItems.MOLDY_BOND_CERTIFICATE);
		// Two bad requests change nothing: an ally bonded to another player, and slot 3, which
		// lies past the three slots.
		BondTestSupport.send(() -> BondManagerClient.setPartySlot(0, id(foreign)));
		BondTestSupport.send(() -> BondManagerClient.setPartySlot(3, id(first)));
		assertArrayEquals(new UUID[] {null, id(second), id(fourth)}, BondTestSupport.partySlots(owner));
		foreign.method_31472();
		BondTestSupport.clearAllies(owner);
	}

	/**
	 * Swapping slot 0 with empty slot 2 moves first into slot 2 with no message; swapping a slot
	 * with itself or with slot 3 fails with a message and changes nothing.
	 */
	@Test
	void swapExchangesSlotsAndBadSwapsFail() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		MoldyEntity first = tame(0);
		MoldyEntity second = tame(1);

		assertEquals("", BondTestSupport.send(() -> BondManagerClient.swapPartySlots(0, 2)));
		assertArrayEquals(new UUID[] {null, id(second), id(first)}, BondTestSupport.partySlots(owner));
		assertEquals("Could not swap those slots.\n", BondTestSupport.send(() -> BondManagerClient.swapPartySlots(1, 1)));
		assertEquals("Could not swap those slots.\n", BondTestSupport.send(() -> BondManagerClient.swapPartySlots(1, 3)));
		assertArrayEquals(new UUID[] {null, id(second), id(first)}, BondTestSupport.partySlots(owner));
		BondTestSupport.clearAllies(owner);
	}

	/**
	 * Favouriting a party member is ignored. Release is refused while the ally is in the party,
	 * then while it is a favourite, and succeeds once it is benched and unfavourited, removing the
	 * entity, its saved tag and its entry in the client's manager data.
	 */
	@Test
	void releaseIsRefusedForPartyMembersAndFavouritesOnly() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		MoldyEntity ally = tame(0);

		BondTestSupport.send(() -> BondManagerClient.toggleFavorite(id(ally)));
		assertFalse(saved(owner, ally).method_10577("Favorite"));
		assertEquals("Remove this ally from your party before releasing it.\n", BondTestSupport.send(() -> BondManagerClient.releaseAlly(id(ally))));
		BondTestSupport.send(() -> BondManagerClient.setPartySlot(0, null));
		BondTestSupport.send(() -> BondManagerClient.toggleFavorite(id(ally)));
		assertTrue(saved(owner, ally).method_10577("Favorite"));
		assertTrue(BondManagerClientState.getManagerData().allies().get(0).favorite());
		assertEquals("A favorite ally cannot be released.\n", BondTestSupport.send(() -> BondManagerClient.releaseAlly(id(ally))));
		BondTestSupport.send(() -> BondManagerClient.toggleFavorite(id(ally)));
		assertEquals("Ally released.\n", BondTestSupport.send(() -> BondManagerClient.releaseAlly(id(ally))));
		assertTrue(ally.method_31481());
		assertNull(saved(owner, ally));
		assertTrue(BondManagerClientState.getManagerData().allies().isEmpty());
	}

	@Test
	void behaviorModeIsSetAndAnUnknownModeMeansNormal() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		MoldyEntity ally = tame(0);

		// FOLLOW is applied to the entity and saved as follow.
		BondTestSupport.send(() -> BondManagerClient.setBehaviorMode(id(ally), BondBehaviorMode.FOLLOW));
		assertEquals(BondBehaviorMode.FOLLOW, ally.bondcraft$getBehaviorMode());
		assertEquals("follow", saved(owner, ally).method_10558("BehaviorMode"));
		BondTestSupport.send(() -> {
			// The packet is built by hand in the order the mode request uses, ally UUID then mode
			// name, to send the unknown mode dance, which resets the ally to NORMAL.
			class_2540 buf = PacketByteBufs.create();
			buf.method_10797(id(ally));
			buf.method_10814("dance");
			ClientPlayNetworking.send(BondManagerNetworking.SET_BEHAVIOR_MODE_PACKET_ID, buf);
		});
		assertEquals(BondBehaviorMode.NORMAL, ally.bondcraft$getBehaviorMode());
		BondTestSupport.clearAllies(owner);
	}

	@Test
	void inCombatOnlyADownedAllyMayLeaveTheParty() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		MoldyEntity first = tame(0);
		MoldyEntity second = tame(1);
		MoldyEntity foe = BondTestSupport.spawn(ModEntities.MOLDY, X + 6, 64, 0);
		// After method_7324 is called on foe, clearing a slot is refused with the combat message
		// and swapping fails; once second is downed it may leave its slot.
		owner.method_7324(foe);

		assertEquals("You cannot change your party during combat.\n", BondTestSupport.send(() -> BondManagerClient.setPartySlot(0, null)));
		assertEquals("Could not swap those slots.\n", BondTestSupport.send(() -> BondManagerClient.swapPartySlots(0, 1)));
		assertArrayEquals(new UUID[] {id(first), id(second), null}, BondTestSupport.partySlots(owner));
		second.bondcraft$setDowned(true);
		assertEquals("", BondTestSupport.send(() -> BondManagerClient.setPartySlot(1, null)));
		assertArrayEquals(new UUID[] {id(first), null, null}, BondTestSupport.partySlots(owner));
		foe.method_31472();
		BondTestSupport.clearAllies(owner);
		// Waits until the owner leaves combat so the refusal does not carry past this test.
		BondTestSupport.waitOutOfCombat(owner);
	}

	/**
	 * With no allies the key prints nothing. With one ally on FOLLOW and one on STANDBY, the first
	 * press sets every ally to follow and the second sets every ally to normal, which is also
	 * saved.
	 */
	@Test
	void partyModeKeyTogglesAllFollowAndNormal() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		assertEquals("", pressPartyModeKey());
		MoldyEntity first = tame(0);
		MoldyEntity second = tame(1);
		BondTestSupport.send(() -> BondManagerClient.setBehaviorMode(id(first), BondBehaviorMode.FOLLOW));
		BondTestSupport.send(() -> BondManagerClient.setBehaviorMode(id(second), BondBehaviorMode.STANDBY));
		closeScreen();

		assertEquals("Party set to follow.\n", pressPartyModeKey());
		assertEquals(BondBehaviorMode.FOLLOW, first.bondcraft$getBehaviorMode());
		assertEquals(BondBehaviorMode.FOLLOW, second.bondcraft$getBehaviorMode());
		assertEquals("Party set to normal.\n", pressPartyModeKey());
		assertEquals(BondBehaviorMode.NORMAL, first.bondcraft$getBehaviorMode());
		assertEquals("normal", saved(owner, second).method_10558("BehaviorMode"));
		BondTestSupport.clearAllies(owner);
	}

	/**
	 * Slot 1 is cleared to bench the second ally, which is then favourited, and swapping 0 with 2
	 * leaves member alone in slot 2. An 11-damage hit leaves member at 1 health, and after a later
	 * 0.5 hit its saved Health is still 1.0.
	 */
	@Test
	void partyAndReserveAreReadBackAfterARestart() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		MoldyEntity member = tame(0);
		MoldyEntity benched = tame(1);
		BondTestSupport.send(() -> BondManagerClient.setPartySlot(1, null));
		BondTestSupport.send(() -> BondManagerClient.toggleFavorite(id(benched)));
		BondTestSupport.send(() -> BondManagerClient.swapPartySlots(0, 2));
		UUID memberId = id(member);
		UUID benchedId = id(benched);
		MoldyEntity attacker = BondTestSupport.spawn(ModEntities.MOLDY, X + 5, 64, 0);
		member.method_5643(attacker.method_48923().method_48812(attacker), 11.0F);
		assertEquals(1.0F, member.method_6032());
		BondTestSupport.tick(11);
		member.method_5643(attacker.method_48923().method_48812(attacker), 0.5F);
		attacker.method_31472();
		assertEquals(1.0F, saved(owner, member).method_10583("Health"));

		// Stopping and starting the game reloads the saved data; back is the rejoined player, and
		// the slots, the favourite flag, the entity type, level, health and both reserve entries
		// must all survive.
		Game.stop();
		Game.start();
		class_3222 back = BondTestSupport.player();
		BondPartySavedData data = BondPartySavedData.get(back.method_51469());
		assertArrayEquals(new UUID[] {null, null, memberId}, data.getPartySlots(back.method_5667()));
		assertTrue(data.isFavorite(back.method_5667(), benchedId));
		class_2487 memberTag = data.getReservedAlly(back.method_5667(), memberId);
		assertEquals("bondcraft:moldy", BondMobNames.getEntityTypeId(memberTag));
		assertEquals(1, memberTag.method_10550("Level"));
		assertEquals(1.0F, memberTag.method_10583("Health"));
		assertEquals(2, data.getReservedAllies(back.method_5667()).size());

		// Putting benched into slot 0 after the restart brings back an entity for it, out of
		// reserve and within 8 blocks of the player (squared distance under 64).
		BondTestSupport.send(() -> BondManagerClient.setPartySlot(0, benchedId));
		MoldyEntity rebuilt = (MoldyEntity) BondPartyManager.collectOwnedBondMobs(back.method_51469(), back.method_5667()).stream()
				.filter(ally -> id((MoldyEntity) ally).equals(benchedId)).findFirst().orElseThrow();
		assertFalse(rebuilt.bondcraft$isReserveMode());
		assertTrue(rebuilt.method_5858(back) < 64.0);
		BondTestSupport.clearAllies(back);
	}

	/**
	 * A fourth ally starts in reserve; over 300 ticks its y does not change and field_5960 stays
	 * set, and both change once it joins slot 2.
	 */
	@Test
	void aReserveAllyStaysWhereItWasBenchedUntilItRejoinsTheParty() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		tame(0);
		tame(1);
		tame(2);
		MoldyEntity benched = tame(3);
		double y = benched.method_23318();
		BondTestSupport.tick(300);
		assertEquals(y, benched.method_23318());
		assertTrue(benched.bondcraft$isReserveMode());
		assertTrue(benched.field_5960);

		BondTestSupport.send(() -> BondManagerClient.setPartySlot(2, id(benched)));
		assertFalse(benched.bondcraft$isReserveMode());
		assertFalse(benched.field_5960);
		BondTestSupport.clearAllies(owner);
	}

	/**
	 * Bond order keeps rising across a restart: an ally tamed after it gets a larger order than
	 * one saved before it.
	 */
	@Test
	void alliesBondedAfterARestartComeAfterEverySavedOneInBondOrder() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		MoldyEntity first = tame(0);
		MoldyEntity second = tame(1);
		UUID secondId = id(second);
		long secondOrder = BondPartySavedData.get(owner.method_51469()).getOrder(secondId);
		assertTrue(secondOrder > BondPartySavedData.get(owner.method_51469()).getOrder(id(first)));

		Game.stop();
		Game.start();
		class_3222 back = BondTestSupport.player();
		MoldyEntity third = tame(2);
		assertTrue(BondPartySavedData.get(back.method_51469()).getOrder(id(third)) > secondOrder);
		BondTestSupport.clearAllies(back);
	}

	/**
	 * Tames a Moldy for the player at X + 2 and the given z with the Moldy bond certificate.
	 */
	private static MoldyEntity tame(double dz) {
		return BondTestSupport.tame(ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, X + 2, dz);
	}

	/**
	 * Presses key code 82 between ticks and returns the text of the two ticks that follow, so a
	 * message printed in either tick is caught.
	 */
	private static String pressPartyModeKey() {
		BondTestSupport.tick(1);
		class_304.onKeyPressed(82);
		return BondTestSupport.tick(1) + BondTestSupport.tick(1);
	}

	/**
	 * The ally's id, created if it has none yet.
	 */
	private static UUID id(MoldyEntity ally) {
		return ally.bondcraft$getOrCreateAllyId();
	}

	/**
	 * Reads the ally's saved tag from the owner's party data; it is null once the ally has been
	 * released.
	 */
	private static class_2487 saved(class_3222 owner, MoldyEntity ally) {
		return BondPartySavedData.get(owner.method_51469()).getReservedAlly(owner.method_5667(), id(ally));
	}
}
