/*
 * Exercises bonding a mob by using a certificate or contract item on it through
 * BondTestSupport.useOn, then checks ownership, party slots, the item count and the chat reply.
 * The refusal cases (already bonded, bonded to someone else, wrong mob type, ally cap reached)
 * must leave both the item stack and the mob unchanged. The last test writes a bonded Lithragon to
 * NBT, discards it and reloads it through class_1299.method_17842 to check that each bond field
 * comes back, and that an older stay-mode tag maps to STANDBY. Each test spawns at its own z along
 * X and discards what it spawned.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Contract by certificate or contract item, its refusals, and the bondable NBT round trip. */
class BondContractTest {
	/**
	 * Shared x for spawns; the tests use z 0, 4, 8, 12 and 16 so their mobs stay apart.
	 */
	private static final double X = -24000.0;

	@Test
	void certificateBondsLithragonIntoFirstFreeSlot() {
		class_3222 player = BondTestSupport.joinPlayer("contract-cert");
		LithragonEntity lithragon = BondTestSupport.spawn(ModEntities.LITHRAGON, X, 64.0, 0.0);
		CarvasEntity decoy = BondTestSupport.spawn(ModEntities.CARVAS, X + 3.0, 64.0, 0.0);
		// Passes the decoy to method_5980 before bonding; the later assertNull on method_5968
		// checks that bonding leaves that value cleared.
		lithragon.method_5980(decoy);
		// A stack of 2 makes consumption visible: one use must leave exactly 1.
		class_1799 certificate = new class_1799(ModItems.LITHRAGON_BOND_CERTIFICATE, 2);

		BondTestSupport.useOn(player, lithragon, certificate, false);

		assertTrue(lithragon.bondcraft$isTamed());
		assertEquals(player.method_5667(), lithragon.bondcraft$getOwnerUuid());
		assertNotNull(lithragon.bondcraft$getAllyId());
		// The cast makes both sides float, so assertEquals compares the base maximum against
		// method_6063's value as the same type.
		assertEquals((float) lithragon.bondcraft$getBaseMaxHealth(), lithragon.method_6063());
		// The new ally takes the first of the three party slots; the other two stay null.
		assertArrayEquals(new UUID[] {lithragon.bondcraft$getAllyId(), null, null}, BondTestSupport.partySlots(player));
		assertFalse(lithragon.bondcraft$isReserveMode());
		assertNull(lithragon.method_5968());
		assertEquals(1, certificate.method_7947());
		assertEquals("You bonded with Lithragon!", BondTestSupport.lastMessage(player));
		BondTestSupport.discard(lithragon, decoy);
	}

	@Test
	void contractItemBondsSmileRobotAndCreativeKeepsItem() {
		class_3222 player = BondTestSupport.joinPlayer("contract-robot");
		// Creative flag on, so the single contract item is expected to survive the use; the flag
		// is turned off again at the end of the test.
		player.method_31549().field_7477 = true;
		SmileRobotType1Entity robot = BondTestSupport.spawn(ModEntities.SMILE_ROBOT_TYPE1, X, 64.0, 4.0);
		class_1799 contract = new class_1799(ModItems.SMILE_ROBOT_TYPE1_CONTRACT_ITEM);

		BondTestSupport.useOn(player, robot, contract, false);

		assertTrue(robot.bondcraft$isTamed());
		assertEquals(player.method_5667(), robot.bondcraft$getOwnerUuid());
		assertEquals(robot.bondcraft$getAllyId(), BondTestSupport.partySlots(player)[0]);
		assertEquals(1, contract.method_7947());
		assertEquals("You bonded with Smile Robot Type 1!", BondTestSupport.lastMessage(player));
		player.method_31549().field_7477 = false;
		BondTestSupport.discard(robot);
	}

	@Test
	void refusalsKeepTheItemAndLeaveTheMob() {
		class_3222 owner = BondTestSupport.joinPlayer("contract-owner");
		class_3222 other = BondTestSupport.joinPlayer("contract-other");
		LithragonEntity lithragon = BondTestSupport.spawn(ModEntities.LITHRAGON, X, 64.0, 8.0);
		CarvasEntity carvas = BondTestSupport.spawn(ModEntities.CARVAS, X + 3.0, 64.0, 8.0);
		// Bonds the Lithragon to the owner first, so the next two uses reach the already-bonded
		// and other-owner refusals.
		BondTestSupport.contract(owner, lithragon, ModItems.LITHRAGON_BOND_CERTIFICATE);

		class_1799 again = new class_1799(ModItems.LITHRAGON_BOND_CERTIFICATE);
		BondTestSupport.useOn(owner, lithragon, again, false);
		assertEquals("You are already bonded with this creature.", BondTestSupport.lastMessage(owner));
		assertEquals(1, again.method_7947());

		class_1799 foreign = new class_1799(ModItems.LITHRAGON_BOND_CERTIFICATE);
		BondTestSupport.useOn(other, lithragon, foreign, false);
		assertEquals("This creature is bonded to another player.", BondTestSupport.lastMessage(other));
		assertEquals(1, foreign.method_7947());
		assertEquals(owner.method_5667(), lithragon.bondcraft$getOwnerUuid());

		// Records the message count so the wrong-mob case can prove no reply was sent at all, not
		// just a different one.
		int messages = other.messages.size();
		class_1799 wrongMob = new class_1799(ModItems.LITHRAGON_BOND_CERTIFICATE);
		BondTestSupport.useOn(other, carvas, wrongMob, false);
		assertFalse(carvas.bondcraft$isTamed());
		assertEquals(1, wrongMob.method_7947());
		assertEquals(messages, other.messages.size());
		BondTestSupport.discard(lithragon, carvas);
	}

	@Test
	void thirtyAlliesRefuseTheNextAndExtrasGoToReserve() {
		class_3222 player = BondTestSupport.joinPlayer("contract-thirty");
		List<class_1297> spawned = new ArrayList<>();
		List<LithragonEntity> bonded = new ArrayList<>();
		// Bonds exactly MAX_OWNED_ALLIES; the checks below expect the first three (indexes 0 to 2)
		// to take party slots and the fourth onward to go to reserve.
		for (int i = 0; i < BondPartyManager.MAX_OWNED_ALLIES; i++) {
			// Each mob steps one block further along x so none overlap.
			LithragonEntity mob = BondTestSupport.spawn(ModEntities.LITHRAGON, X + 20.0 + i, 64.0, 12.0);
			BondTestSupport.contract(player, mob, ModItems.LITHRAGON_BOND_CERTIFICATE);
			spawned.add(mob);
			bonded.add(mob);
		}
		assertTrue(bonded.get(3).bondcraft$isReserveMode());
		assertFalse(bonded.get(2).bondcraft$isReserveMode());

		LithragonEntity extra = BondTestSupport.spawn(ModEntities.LITHRAGON, X + 60.0, 64.0, 12.0);
		spawned.add(extra);
		class_1799 certificate = new class_1799(ModItems.LITHRAGON_BOND_CERTIFICATE);
		BondTestSupport.useOn(player, extra, certificate, false);

		assertEquals("You cannot bond with any more allies.", BondTestSupport.lastMessage(player));
		assertFalse(extra.bondcraft$isTamed());
		assertEquals(1, certificate.method_7947());
		// One call discards every capped mob plus the refused extra.
		BondTestSupport.discard(spawned.toArray(new class_1297[0]));
	}

	@Test
	void tamedStateSurvivesSaveAndLoad() {
		class_3222 player = BondTestSupport.joinPlayer("contract-nbt");
		LithragonEntity lithragon = BondTestSupport.spawn(ModEntities.LITHRAGON, X, 64.0, 16.0);
		BondTestSupport.contract(player, lithragon, ModItems.LITHRAGON_BOND_CERTIFICATE);
		lithragon.bondcraft$setBehaviorMode(BondBehaviorMode.FOLLOW);
		// Creative is on only around the LEVEL_UP_DNA use; after reload the level is expected to
		// be 2.
		player.method_31549().field_7477 = true;
		BondTestSupport.useOn(player, lithragon, new class_1799(ModItems.LEVEL_UP_DNA), false);
		player.method_31549().field_7477 = false;
		lithragon.bondcraft$setExp(7);
		lithragon.bondcraft$setRecoverTimer(120);
		lithragon.bondcraft$setDownImmunityTimer(30);
		lithragon.bondcraft$setReserveMode(true);
		class_2487 nbt = new class_2487();
		// method_5662 must return true, meaning the tag was filled and can be loaded back.
		assertTrue(lithragon.method_5662(nbt));
		// Removing the original and its entry in BondStayMode's map, keyed by the entity UUID,
		// means FOLLOW on the copy can only come from the NBT.
		lithragon.method_31472();
		BondStayMode.BONDCRAFT_BEHAVIOR_MODES.remove(lithragon.method_5667());

		class_1297 loaded = class_1299.method_17842(nbt, BondTestSupport.overworld(), entity -> entity);

		LithragonEntity copy = (LithragonEntity) loaded;
		assertTrue(copy.bondcraft$isTamed());
		assertEquals(player.method_5667(), copy.bondcraft$getOwnerUuid());
		assertEquals(lithragon.bondcraft$getAllyId(), copy.bondcraft$getAllyId());
		assertEquals(BondBehaviorMode.FOLLOW, copy.bondcraft$getBehaviorMode());
		assertEquals(2, copy.bondcraft$getLevel());
		assertEquals(7, copy.bondcraft$getExp());
		assertEquals(120, copy.bondcraft$getRecoverTimer());
		assertEquals(30, copy.bondcraft$getDownImmunityTimer());
		assertTrue(copy.bondcraft$isReserveMode());
		assertEquals(lithragon.method_6063(), copy.method_6063());

		// Rewrites the same tag into the older form, with no behavior-mode tag and the stay-mode
		// flag set, which loading must read as STANDBY.
		nbt.method_10551(BondStayMode.BONDCRAFT_BEHAVIOR_MODE_TAG);
		nbt.method_10556(BondStayMode.BONDCRAFT_STAY_MODE_TAG, true);
		LithragonEntity legacy = (LithragonEntity) class_1299.method_17842(nbt, BondTestSupport.overworld(), entity -> entity);
		assertEquals(BondBehaviorMode.STANDBY, legacy.bondcraft$getBehaviorMode());
	}
}
