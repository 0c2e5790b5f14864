/*
 * Drives bonded and wild mobs through server ticks and checks where they end up and whom they
 * target. Each scene starts by joining a named owner at an x on y 64 and spawning Lithragons
 * contracted to that owner with a bond certificate. Modes are changed by feeding a
 * SET_BEHAVIOR_MODE packet through the server receiver as if the owner had sent it. Each test uses
 * its own x band, from about 30000 to 30700, so its mobs and players stay apart from other tests
 * in the shared overworld. Each test discards its entities and removes its players when it ends.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Follow and assist, behaviour modes, auto-defence and wild targeting. */
class BondAllyBehaviorTest {
	private static class_3222 ownerAt(String name, double x) {
		class_3222 owner = BondTestSupport.joinPlayer(name);
		owner.method_14251(BondTestSupport.overworld(), x, 64.0, 0.5, 0.0F, 0.0F);
		return owner;
	}

	private static LithragonEntity ally(class_3222 owner, double x) {
		LithragonEntity mob = BondTestSupport.spawn(ModEntities.LITHRAGON, x, 64.0, 0.5);
		BondTestSupport.contract(owner, mob, ModItems.LITHRAGON_BOND_CERTIFICATE);
		return mob;
	}

	/**
	 * The buffer holds the ally id and then the mode id, so a change to the packet layout must be
	 * made here too; the single tick lets the mode apply before the caller asserts.
	 */
	private static void setMode(class_3222 owner, LithragonEntity ally, BondBehaviorMode mode) {
		class_2540 buf = PacketByteBufs.create();
		buf.method_10797(ally.bondcraft$getAllyId());
		buf.method_10814(mode.id());
		ServerPlayNetworking.receive(owner, BondManagerNetworking.SET_BEHAVIOR_MODE_PACKET_ID, buf);
		BondTestSupport.tick(1);
	}

	private static void leave(class_3222 owner, class_1297... entities) {
		for (class_1297 entity : entities) {
			entity.method_31472();
		}
		// The owner is removed only after its entities, so no player joined by the test stays in
		// the list for later tests.
		BondTestSupport.overworld().method_8503().method_3760().remove(owner);
	}

	/**
	 * The owner stands at 30000.5. At a 20-block gap the ally must land at follow distance after
	 * one tick; at a 9-block gap it must close in over ticks instead.
	 */
	@Test
	void tamedAllyTeleportsBeyondTwelveBlocksAndWalksBeyondFollowDistance() {
		class_3222 owner = ownerAt("allies_follow", 30000.5);
		LithragonEntity mob = ally(owner, 30003.5);
		// The expected distance is read from the mob rather than fixed, so these asserts follow
		// whatever BondFollowDistances gives a Lithragon.
		double follow = BondFollowDistances.followDistance(mob);

		mob.method_5808(30020.5, 64.0, 0.5, 0.0F, 0.0F);
		BondTestSupport.tick(1);
		// sqrt of the squared distance is compared with a 0.3 tolerance, so the ally is placed at
		// the follow distance itself, not merely near the owner.
		assertEquals(follow, Math.sqrt(mob.method_5858(owner)), 0.3);

		mob.method_5808(30009.5, 64.0, 0.5, 0.0F, 0.0F);
		BondTestSupport.tick(2);
		// After two ticks the ally must have moved toward the owner but still be outside follow
		// distance, which shows it walks from 9 blocks instead of jumping.
		assertTrue(mob.method_23317() < 30009.5 && mob.method_23317() > 30000.5 + follow);
		BondTestSupport.tick(60);
		// Sixty more ticks give the walk time to end within follow distance plus 0.6.
		assertTrue(Math.sqrt(mob.method_5858(owner)) < follow + 0.6);
		leave(owner, mob);
	}

	/**
	 * Mob and partner are both bonded to the owner, while attacker and attacked are unbonded
	 * Lithragons.
	 */
	@Test
	void tamedAllyTakesOwnersAttackerBeforeOwnersTargetButNeverAnotherAlly() {
		class_3222 owner = ownerAt("allies_assist", 30100.5);
		LithragonEntity mob = ally(owner, 30102.5);
		LithragonEntity partner = ally(owner, 30099.5);
		LithragonEntity attacker = BondTestSupport.spawn(ModEntities.LITHRAGON, 30106.5, 64.0, 0.5);
		LithragonEntity attacked = BondTestSupport.spawn(ModEntities.LITHRAGON, 30106.5, 64.0, 3.5);

		// First the bonded partner is named on the owner and the mob must stay without a target; a
		// fellow ally is never adopted.
		owner.method_6015(partner);
		BondTestSupport.tick(1);
		assertNull(mob.method_5968());

		// Next the unbonded attacked Lithragon is named and adopted. Then attacker replaces it, so
		// the one hitting the owner outranks the owner's own target.
		owner.method_6114(attacked);
		BondTestSupport.tick(1);
		assertSame(attacked, mob.method_5968());

		owner.method_6015(attacker);
		BondTestSupport.tick(1);
		assertSame(attacker, mob.method_5968());
		leave(owner, mob, partner, attacker, attacked);
	}

	/**
	 * The owner has already named foe before the FOLLOW switch, and the target is forced on after
	 * it, so the five ticks show FOLLOW clearing a target and not only refusing new ones.
	 */
	@Test
	void followModeDropsTargetsAndStandbyHoldsStill() {
		class_3222 owner = ownerAt("allies_modes", 30200.5);
		LithragonEntity mob = ally(owner, 30203.5);
		LithragonEntity foe = BondTestSupport.spawn(ModEntities.LITHRAGON, 30196.5, 64.0, 0.5);
		owner.method_6114(foe);

		setMode(owner, mob, BondBehaviorMode.FOLLOW);
		mob.method_5980(foe);
		BondTestSupport.tick(5);
		assertNull(mob.method_5968());
		assertEquals(BondBehaviorMode.FOLLOW, mob.bondcraft$getBehaviorMode());

		setMode(owner, mob, BondBehaviorMode.STANDBY);
		// The owner moves 7 blocks away. After 40 ticks the ally, which started at 30203.5, must
		// not have passed 30204.5.
		owner.method_14251(BondTestSupport.overworld(), 30210.5, 64.0, 0.5, 0.0F, 0.0F);
		BondTestSupport.tick(40);
		assertTrue(mob.method_23317() < 30204.5);
		assertNull(mob.method_5968());

		owner.method_14251(BondTestSupport.overworld(), 30200.5, 64.0, 0.5, 0.0F, 0.0F);
		owner.method_6114(foe);
		// No extra tick follows setMode's own single tick, so the owner's target must be taken
		// within that tick of going back to NORMAL.
		setMode(owner, mob, BondBehaviorMode.NORMAL);
		assertSame(foe, mob.method_5968());
		leave(owner, mob, foe);
	}

	/**
	 * The Type C partner is told to stay with a sneaking empty-hand use. The Type S robot starts 4
	 * blocks past it and must still reach its owner within 80 ticks.
	 */
	@Test
	void smileSupportRobotFollowsItsOwnerWhileItsStayingSmilePartnerIsWithinItsAura() {
		class_3222 owner = ownerAt("allies_support", 30700.5);
		SmileRobotTypeCEntity partner = BondTestSupport.spawn(ModEntities.SMILE_ROBOT_TYPE_C, 30708.5, 64.0, 0.5);
		SmileRobotTypeSEntity robot = BondTestSupport.spawn(ModEntities.SMILE_ROBOT_TYPE_S, 30712.5, 64.0, 0.5);
		BondTestSupport.contract(owner, partner, ModItems.SMILE_ROBOT_TYPE_C_BOND_CERTIFICATE);
		BondTestSupport.contract(owner, robot, ModItems.SMILE_ROBOT_TYPE_S_BOND_CERTIFICATE);
		BondTestSupport.useOn(owner, partner, class_1799.field_8037, true);
		BondTestSupport.tick(80);
		assertTrue(Math.sqrt(robot.method_5858(owner)) < BondFollowDistances.followDistance(robot) + 0.6);
		leave(owner, partner, robot);
	}

	@Test
	void normalAllyDefendsAgainstNearestVanillaHostile() {
		class_3222 owner = ownerAt("allies_defend", 30300.5);
		LithragonEntity mob = ally(owner, 30302.5);
		// The far zombie spawns first, so spawn order cannot explain the choice: near is 4 blocks
		// from the ally at 30302.5 and far is 8.
		class_1642 far = BondTestSupport.spawn(BondTestSupport.vanillaZombie(), 30310.5, 64.0, 0.5);
		class_1642 near = BondTestSupport.spawn(BondTestSupport.vanillaZombie(), 30306.5, 64.0, 0.5);
		// The helper stops at the first target set, so the assert sees the first choice and not a
		// later switch.
		tickUntilTarget(mob, 300);
		assertSame(near, mob.method_5968());
		leave(owner, mob, far, near);
	}

	@Test
	void defenceSkipsFollowModeWildMobsModMobsAndHostilesOutOfRange() {
		class_3222 owner = ownerAt("allies_nodefend", 30400.5);
		LithragonEntity mob = ally(owner, 30402.5);
		setMode(owner, mob, BondBehaviorMode.FOLLOW);
		// A wild Lithragon 3 blocks off on z sits beside the FOLLOW-mode ally, and neither may
		// take the zombie or each other in 300 ticks.
		LithragonEntity wild = BondTestSupport.spawn(ModEntities.LITHRAGON, 30403.5, 64.0, 3.5);
		class_1642 zombie = BondTestSupport.spawn(BondTestSupport.vanillaZombie(), 30405.5, 64.0, 0.5);
		BondTestSupport.tick(300);
		assertNull(mob.method_5968());
		assertNull(wild.method_5968());

		// At 30425.5 the zombie is about 23 blocks from the ally, so even NORMAL mode must find
		// nothing at that range.
		zombie.method_5808(30425.5, 64.0, 0.5, 0.0F, 0.0F);
		setMode(owner, mob, BondBehaviorMode.NORMAL);
		BondTestSupport.tick(300);
		assertNull(mob.method_5968());
		leave(owner, mob, wild, zombie);
	}

	/**
	 * The creative player at 30503.5 is the closest, 2 blocks away, but must be passed over for
	 * the survival player 5 blocks away; far is 15 blocks off.
	 */
	@Test
	void aggressiveWildMobTakesNearestSurvivalPlayerWithinSixteen() {
		class_3222 near = ownerAt("allies_prey_near", 30500.5);
		class_3222 far = ownerAt("allies_prey_far", 30520.5);
		class_3222 creative = ownerAt("allies_prey_creative", 30503.5);
		// Setting this abilities flag is what makes this player the creative one the Moldy must
		// skip.
		creative.method_31549().field_7477 = true;
		MoldyEntity moldy = BondTestSupport.spawn(ModEntities.MOLDY, 30505.5, 64.0, 0.5);
		BondTestSupport.tick(1);
		assertSame(near, moldy.method_5968());

		// At 30537.5, lonely is 17 blocks from the far player, one block past the sixteen in the
		// test name.
		MoldyEntity lonely = BondTestSupport.spawn(ModEntities.MOLDY, 30537.5, 64.0, 0.5);
		BondTestSupport.tick(1);
		assertNull(lonely.method_5968());
		moldy.method_31472();
		lonely.method_31472();
		leave(near);
		leave(far);
		leave(creative);
	}

	/**
	 * The wild Type S robot stands 3 blocks from the player. It must stay without a target for 20
	 * ticks and target the player one tick after being hit.
	 */
	@Test
	void retaliateOnlyWildMobWaitsForAHit() {
		class_3222 player = ownerAt("allies_retaliate", 30600.5);
		SmileRobotTypeSEntity robot = BondTestSupport.spawn(ModEntities.SMILE_ROBOT_TYPE_S, 30603.5, 64.0, 0.5);
		BondTestSupport.tick(20);
		assertNull(robot.method_5968());

		player.method_7324(robot);
		BondTestSupport.tick(1);
		assertSame(player, robot.method_5968());
		leave(player, robot);
	}

	/**
	 * Ticks one at a time until the mob has a target or maxTicks runs out. It never fails on
	 * timeout and leaves that to the caller's assert.
	 */
	private static void tickUntilTarget(class_1308 mob, int maxTicks) {
		for (int i = 0; i < maxTicks && mob.method_5968() == null; i++) {
			BondTestSupport.tick(1);
		}
	}
}
