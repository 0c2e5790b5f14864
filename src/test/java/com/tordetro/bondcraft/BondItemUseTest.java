/*
 * Drives Heal Spray, Level-Up DNA and Owner Change item uses against spawned entities through
 * BondTestSupport.useOn, then checks health, level, ownership, party slots, saved ally data and
 * chat messages. Each test joins its own named player and binds Lithragons with bonded, which
 * spawns one at X + 3 and applies the Lithragon bond certificate through contract. Persisted state
 * is read back through savedAlly from the owner's party saved data. Tests advance the game with
 * BondTestSupport.tick, so cooldown checks depend on how many ticks run between uses. Each test
 * removes the entities it spawned before it ends.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Heal Spray, Level-Up DNA and Owner Change used on allies. */
class BondItemUseTest {
	/**
	 * Base x coordinate for every spawn in this class; tests pass different z values so their
	 * entities stand apart.
	 */
	private static final double X = -22000.0;

	/**
	 * One use heals a quarter of the maximum: with a max of 20 and health set to 2, the ally must
	 * end at 2 + 20 * 0.25 = 7, and the same value must be written to the saved ally tag under
	 * Health.
	 */
	@Test
	void healSprayHealsQuarterAndCoolsDown() {
		class_3222 owner = BondTestSupport.joinPlayer("spray-owner");
		LithragonEntity lithragon = bonded(owner, 0.0);
		float max = lithragon.method_6063();
		// Health is set low so the added amount can be checked exactly rather than being cut off
		// at the maximum.
		lithragon.method_6033(2.0F);
		class_1799 spray = new class_1799(ModItems.HEAL_SPRAY);

		// The first use must not return field_5811, the result that every refused use in this
		// class returns.
		assertNotEquals(class_1269.field_5811, BondTestSupport.useOn(owner, lithragon, spray, false));
		assertEquals(2.0F + max * 0.25F, lithragon.method_6032(), 1.0E-4F);
		assertEquals(lithragon.method_6032(), savedAlly(owner, lithragon).method_10583("Health"));
		assertTrue(owner.method_7357().method_7904(ModItems.HEAL_SPRAY));

		// A second use while the spray is cooling down is refused and leaves health unchanged.
		assertEquals(class_1269.field_5811, BondTestSupport.useOn(owner, lithragon, spray, false));
		assertEquals(2.0F + max * 0.25F, lithragon.method_6032(), 1.0E-4F);

		// The cooldown lasts exactly 100 ticks: it is still active after 99 ticks and cleared
		// after the 100th.
		BondTestSupport.tick(99);
		assertTrue(owner.method_7357().method_7904(ModItems.HEAL_SPRAY));
		BondTestSupport.tick(1);
		assertFalse(owner.method_7357().method_7904(ModItems.HEAL_SPRAY));
		lithragon.method_31472();
	}

	/**
	 * After 31 uses the stack still holds its single item; the 32nd use leaves it empty.
	 */
	@Test
	void healSprayWearsOutAfterThirtyTwoUses() {
		class_3222 owner = BondTestSupport.joinPlayer("spray-wear");
		// The owner is moved to z 30, so the ally that bonded spawns at X + 3 and the same z
		// stands three blocks away.
		owner.method_14251(BondTestSupport.settledOverworld(), X, 64.0, 30.0, 0.0F, 0.0F);
		LithragonEntity lithragon = bonded(owner, 30.0);
		class_1799 spray = new class_1799(ModItems.HEAL_SPRAY);

		for (int use = 0; use < 31; use++) {
			// Health is reset to 1 before every use and 100 ticks pass after it, so no use is
			// refused for full health or for the 100-tick cooldown.
			lithragon.method_6033(1.0F);
			BondTestSupport.useOn(owner, lithragon, spray, false);
			BondTestSupport.tick(100);
		}
		assertEquals(1, spray.method_7947());
		lithragon.method_6033(1.0F);
		BondTestSupport.useOn(owner, lithragon, spray, false);
		assertTrue(spray.method_7960());
		lithragon.method_31472();
	}

	@Test
	void healSprayRevivesDownedAllyAndTellsOwner() {
		class_3222 owner = BondTestSupport.joinPlayer("spray-downed");
		LithragonEntity lithragon = bonded(owner, 4.0);
		BondTestSupport.tick(40);
		// BondDownable.down puts the ally into the downed state, as the next assertion confirms.
		BondDownable.down(lithragon);
		assertTrue(lithragon.bondcraft$isDowned());

		BondTestSupport.useOn(owner, lithragon, new class_1799(ModItems.HEAL_SPRAY), false);

		// Spraying a downed ally revives it with a recover timer of 200 and a down-immunity timer
		// of 100. Its health becomes 0.5 plus a quarter of the max, so the downed ally must have
		// been at 0.5 before the heal.
		assertFalse(lithragon.bondcraft$isDowned());
		assertEquals(200, lithragon.bondcraft$getRecoverTimer());
		assertEquals(100, lithragon.bondcraft$getDownImmunityTimer());
		assertEquals(0.5F + lithragon.method_6063() * 0.25F, lithragon.method_6032(), 1.0E-4F);
		assertEquals("Your ally has recovered!", BondTestSupport.lastMessage(owner));
		lithragon.method_31472();
	}

	/**
	 * Every target here must refuse the spray with field_5811 and keep its health: a wild
	 * Lithragon, one bonded to another player, a tamed one with no owner, the user's own ally at
	 * full health, and a Rift Wisp.
	 */
	@Test
	void healSprayPassesOnWrongTargets() {
		class_3222 user = BondTestSupport.joinPlayer("spray-refused");
		class_3222 other = BondTestSupport.joinPlayer("spray-refused-other");
		LithragonEntity wild = BondTestSupport.spawn(ModEntities.LITHRAGON, X, 64.0, 8.0);
		LithragonEntity foreign = bonded(other, 8.0);
		LithragonEntity ownerless = BondTestSupport.spawn(ModEntities.LITHRAGON, X + 6.0, 64.0, 8.0);
		ownerless.bondcraft$setTamed(true);
		LithragonEntity full = bonded(user, 8.0);
		RiftWispEntity wisp = BondTestSupport.spawn(ModEntities.RIFT_WISP, X + 9.0, 64.0, 8.0);
		// Every target but full is hurt to 1, so none of those refusals can come from full health;
		// full is left untouched to cover exactly that case.
		for (class_1309 target : List.of(wild, foreign, ownerless, wisp)) {
			target.method_6033(1.0F);
		}

		for (class_1309 target : List.of(wild, foreign, ownerless, full, wisp)) {
			float health = target.method_6032();
			assertEquals(class_1269.field_5811, BondTestSupport.useOn(user, target, new class_1799(ModItems.HEAL_SPRAY), false));
			assertEquals(health, target.method_6032());
		}
		// Because no use succeeded, the spray never went on cooldown.
		assertFalse(user.method_7357().method_7904(ModItems.HEAL_SPRAY));
		BondTestSupport.discard(wild, foreign, ownerless, full, wisp);
	}

	@Test
	void levelUpDnaRaisesAnyAllyInCreativeOnly() {
		class_3222 user = BondTestSupport.joinPlayer("dna-user");
		class_3222 other = BondTestSupport.joinPlayer("dna-other");
		LithragonEntity lithragon = bonded(other, 12.0);
		LithragonEntity wild = BondTestSupport.spawn(ModEntities.LITHRAGON, X + 6.0, 64.0, 12.0);
		class_1799 dna = new class_1799(ModItems.LEVEL_UP_DNA);

		// Outside Creative the DNA only posts a message and leaves the level at 1.
		BondTestSupport.useOn(user, lithragon, dna, false);
		assertEquals("This item only works in Creative mode.", BondTestSupport.lastMessage(user));
		assertEquals(1, lithragon.bondcraft$getLevel());

		// Setting field_7477 makes the item work where it had just answered that it only works in
		// Creative mode; the flag is reset at the end of the test.
		user.method_31549().field_7477 = true;
		float oldMax = lithragon.method_6063();
		// Health is lowered to 1 so the later equality shows that the level-up refills health to
		// the new, higher maximum.
		lithragon.method_6033(1.0F);
		BondTestSupport.useOn(user, lithragon, dna, false);
		assertEquals(2, lithragon.bondcraft$getLevel());
		assertEquals("Lithragon rose from level 1 to level 2!", BondTestSupport.lastMessage(user));
		assertTrue(lithragon.method_6063() > oldMax);
		assertEquals(lithragon.method_6063(), lithragon.method_6032());
		// The new level is written to the saved data of other, the ally's owner, not to the data
		// of the user who applied the DNA.
		assertEquals(2, savedAlly(other, lithragon).method_10550("Level"));
		// In Creative the DNA is not used up, so the stack still holds one.
		assertEquals(1, dna.method_7947());

		// A wild Lithragon is refused and keeps level 1.
		assertEquals(class_1269.field_5811, BondTestSupport.useOn(user, wild, dna, false));
		assertEquals(1, wild.bondcraft$getLevel());

		// At max level the DNA only posts a message and the level stays at the maximum.
		lithragon.bondcraft$setLevel(lithragon.bondcraft$getMaxLevel());
		BondTestSupport.useOn(user, lithragon, dna, false);
		assertEquals("This ally is already at max level.", BondTestSupport.lastMessage(user));
		assertEquals(lithragon.bondcraft$getMaxLevel(), lithragon.bondcraft$getLevel());
		user.method_31549().field_7477 = false;
		BondTestSupport.discard(lithragon, wild);
	}

	/**
	 * Owner Change used by newOwner on oldOwner's ally reassigns the owner UUID, moves the ally id
	 * into newOwner's first party slot and clears it from all of oldOwner's slots, without
	 * consuming the item.
	 */
	@Test
	void ownerChangeMovesOwnershipAndParty() {
		class_3222 oldOwner = BondTestSupport.joinPlayer("change-old");
		class_3222 newOwner = BondTestSupport.joinPlayer("change-new");
		LithragonEntity lithragon = bonded(oldOwner, 16.0);
		UUID allyId = lithragon.bondcraft$getAllyId();
		class_1799 item = new class_1799(ModItems.OWNER_CHANGE_ITEM);

		BondTestSupport.useOn(newOwner, lithragon, item, false);

		assertEquals(newOwner.method_5667(), lithragon.bondcraft$getOwnerUuid());
		assertArrayEquals(new UUID[] {allyId, null, null}, BondTestSupport.partySlots(newOwner));
		assertArrayEquals(new UUID[] {null, null, null}, BondTestSupport.partySlots(oldOwner));
		assertEquals("This ally is now bonded to you.", BondTestSupport.lastMessage(newOwner));
		assertEquals(1, item.method_7947());
		lithragon.method_31472();
	}

	@Test
	void ownerChangeRefusals() {
		class_3222 user = BondTestSupport.joinPlayer("change-refused");
		class_3222 owner = BondTestSupport.joinPlayer("change-refused-owner");
		LithragonEntity wild = BondTestSupport.spawn(ModEntities.LITHRAGON, X, 64.0, 20.0);
		RiftWispEntity wisp = BondTestSupport.spawn(ModEntities.RIFT_WISP, X + 3.0, 64.0, 20.0);
		LithragonEntity target = bonded(owner, 20.0);
		// The list is mutable so that the allies bonded in the loop can be added and every entity
		// discarded in one call.
		List<class_1297> spawned = new ArrayList<>(List.of(wild, wisp, target));

		// A Rift Wisp gets a plain pass with no message, while a wild Lithragon gets a message and
		// stays untamed.
		assertEquals(class_1269.field_5811, BondTestSupport.useOn(user, wisp, new class_1799(ModItems.OWNER_CHANGE_ITEM), false));
		BondTestSupport.useOn(user, wild, new class_1799(ModItems.OWNER_CHANGE_ITEM), false);
		assertEquals("This creature is not bonded to anyone.", BondTestSupport.lastMessage(user));
		assertFalse(wild.bondcraft$isTamed());

		// The user is filled to MAX_OWNED_ALLIES bonds, each one z step further from 24, so the
		// next bond must be refused and target keeps its owner and party slot.
		for (int i = 0; i < BondPartyManager.MAX_OWNED_ALLIES; i++) {
			spawned.add(bonded(user, 24.0 + i));
		}
		BondTestSupport.useOn(user, target, new class_1799(ModItems.OWNER_CHANGE_ITEM), false);
		assertEquals("You cannot bond with any more allies.", BondTestSupport.lastMessage(user));
		assertEquals(owner.method_5667(), target.bondcraft$getOwnerUuid());
		assertEquals(target.bondcraft$getAllyId(), BondTestSupport.partySlots(owner)[0]);
		BondTestSupport.discard(spawned.toArray(new class_1297[0]));
	}

	/**
	 * Spawns a Lithragon at X + 3, height 64 and the given z, and bonds it to owner with the
	 * Lithragon bond certificate through contract.
	 */
	private static LithragonEntity bonded(class_3222 owner, double z) {
		LithragonEntity lithragon = BondTestSupport.spawn(ModEntities.LITHRAGON, X + 3.0, 64.0, z);
		BondTestSupport.contract(owner, lithragon, ModItems.LITHRAGON_BOND_CERTIFICATE);
		return lithragon;
	}

	/**
	 * Reads the ally's persisted tag from the party saved data of the owner's world, keyed by the
	 * owner's UUID and the ally's id.
	 */
	private static class_2487 savedAlly(class_3222 owner, LithragonEntity ally) {
		return BondPartySavedData.get(owner.method_51469()).getReservedAlly(owner.method_5667(), ally.bondcraft$getAllyId());
	}
}
