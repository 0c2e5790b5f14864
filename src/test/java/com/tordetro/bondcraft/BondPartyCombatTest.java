/*
 * Exercises party combat on the server: target sharing when the owner or an ally fights, the
 * downed state that replaces death for active allies, and reserve allies outside the party slots.
 * Each test joins its own named player at a separate x, contracts Lithragons through ally, spawns
 * foes through wild and removes everything with leave. The fourth ally contracted lands in
 * reserve, which several tests rely on.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Party target sharing, downed instead of dead, and reserve. */
class BondPartyCombatTest {
	private static class_3222 ownerAt(String name, double x) {
		class_3222 owner = BondTestSupport.joinPlayer(name);
		owner.method_14251(BondTestSupport.overworld(), x, 64.0, 0.5, 0.0F, 0.0F);
		return owner;
	}

	private static LithragonEntity ally(class_3222 owner, double x) {
		LithragonEntity mob = wild(x);
		BondTestSupport.contract(owner, mob, ModItems.LITHRAGON_BOND_CERTIFICATE);
		return mob;
	}

	private static LithragonEntity wild(double x) {
		return BondTestSupport.spawn(ModEntities.LITHRAGON, x, 64.0, 0.5);
	}

	private static class_1282 hitBy(class_1309 attacker) {
		return attacker.method_48923().method_48812(attacker);
	}

	/**
	 * Removes each entity, then the player from the server's player list.
	 */
	private static void leave(class_3222 owner, class_1297... entities) {
		for (class_1297 entity : entities) {
			entity.method_31472();
		}
		BondTestSupport.overworld().method_8503().method_3760().remove(owner);
	}

	@Test
	void ownerAttackSharesTargetWithNearbyActiveAlliesAndMarksCombat() {
		class_3222 owner = ownerAt("allies_share", 31000.5);
		LithragonEntity near = ally(owner, 31002.5);
		LithragonEntity standby = ally(owner, 30998.5);
		LithragonEntity far = ally(owner, 31030.5);
		LithragonEntity reserve = ally(owner, 30999.5);
		// The packet carries the ally id and "standby" and is handed straight to the receive
		// handler.
		class_2540 buf = PacketByteBufs.create();
		buf.method_10797(standby.bondcraft$getAllyId());
		buf.method_10814("standby");
		ServerPlayNetworking.receive(owner, BondManagerNetworking.SET_BEHAVIOR_MODE_PACKET_ID, buf);
		BondTestSupport.tick(1);
		// The far ally is placed 30 blocks from the owner after the tick.
		far.method_5808(31030.5, 64.0, 0.5, 0.0F, 0.0F);
		LithragonEntity foe = wild(31005.5);
		assertFalse(BondPartyCombatManager.isInCombat(owner));

		// Only near, an active ally 2 blocks away, takes the foe; standby, far and the reserve
		// ally keep no target.
		owner.method_7324(foe);
		assertSame(foe, near.method_5968());
		assertNull(standby.method_5968());
		assertNull(far.method_5968());
		assertNull(reserve.method_5968());
		assertTrue(BondPartyCombatManager.isInCombat(owner));

		foe.method_31472();
		// Combat state clears without further action: 201 ticks after the foe is gone it reads
		// false.
		BondTestSupport.tick(201);
		assertFalse(BondPartyCombatManager.isInCombat(owner));
		leave(owner, near, standby, far, reserve);
	}

	@Test
	void hurtOwnerOrAllySharesTheAttackerButNeverTheOwnersOwnMob() {
		class_3222 owner = ownerAt("allies_hurt", 31100.5);
		LithragonEntity first = ally(owner, 31102.5);
		LithragonEntity second = ally(owner, 31098.5);
		LithragonEntity foe = wild(31105.5);
		LithragonEntity other = wild(31095.5);

		// Hurting the owner or an ally passes the attacker to the other allies, but the owner
		// striking its own ally changes nothing.
		owner.method_5643(hitBy(foe), 1.0F);
		assertSame(foe, first.method_5968());
		assertSame(foe, second.method_5968());

		first.method_5643(hitBy(other), 1.0F);
		assertSame(other, second.method_5968());

		owner.method_7324(first);
		assertSame(other, second.method_5968());
		leave(owner, first, second, foe, other);
	}

	@Test
	void activeAllyGoesDownInsteadOfDyingAndStopsActing() {
		class_3222 owner = ownerAt("allies_down", 31200.5);
		LithragonEntity mob = ally(owner, 31202.5);
		LithragonEntity foe = wild(31205.5);
		BondTestSupport.tick(41);

		// A 1000-damage hit is accepted but leaves the ally alive and downed at 0.5 health, with a
		// chat notice to the owner.
		assertTrue(mob.method_5643(hitBy(foe), 1000.0F));
		assertTrue(mob.bondcraft$isDowned());
		assertTrue(mob.method_5805());
		assertEquals(0.5F, mob.method_6032());
		assertTrue(owner.messages.stream().anyMatch(m -> m.getString().equals("Your ally is down! Use a Heal Spray to revive it.")));

		// Even with a target set and the owner 28 blocks away, after 5 ticks it holds no target,
		// stays within 0.5 blocks of its spawn x and refuses more damage.
		mob.method_5980(foe);
		owner.method_14251(BondTestSupport.overworld(), 31230.5, 64.0, 0.5, 0.0F, 0.0F);
		BondTestSupport.tick(5);
		assertNull(mob.method_5968());
		assertEquals(31202.5, mob.method_23317(), 0.5);
		assertFalse(mob.method_5643(hitBy(foe), 1000.0F));
		leave(owner, mob, foe);
	}

	@Test
	void recentlyRecoveredAllyIsHeldAtOneHealth() {
		class_3222 owner = ownerAt("allies_recover", 31300.5);
		LithragonEntity mob = ally(owner, 31302.5);
		LithragonEntity foe = wild(31305.5);
		BondTestSupport.tick(41);
		mob.method_5643(hitBy(foe), 1000.0F);
		BondTestSupport.useOn(owner, mob, new class_1799(ModItems.HEAL_SPRAY), false);
		assertFalse(mob.bondcraft$isDowned());

		// Right after the Heal Spray revive, another lethal hit does not down it again and health
		// is held at 1.0.
		mob.method_5643(hitBy(foe), 1000.0F);
		assertFalse(mob.bondcraft$isDowned());
		assertEquals(1.0F, mob.method_6032());
		leave(owner, mob, foe);
	}

	@Test
	void wildAndReserveMobsDieNormally() {
		class_3222 owner = ownerAt("allies_die", 31400.5);
		LithragonEntity first = ally(owner, 31402.5);
		LithragonEntity second = ally(owner, 31398.5);
		LithragonEntity third = ally(owner, 31401.5);
		LithragonEntity reserve = ally(owner, 31399.5);
		LithragonEntity wild = wild(31405.5);

		// The fourth ally is in reserve, so a lethal hit kills it instead of downing it, and wild
		// mobs die as usual.
		reserve.method_5643(hitBy(wild), 1000.0F);
		assertFalse(reserve.method_5805());
		assertFalse(reserve.bondcraft$isDowned());
		wild.method_5643(hitBy(first), 1000.0F);
		assertFalse(wild.method_5805());
		leave(owner, first, second, third, reserve, wild);
	}

	@Test
	void allyOutsidePartySlotsIsKeptInReserveAndCannotBeTargeted() {
		class_3222 owner = ownerAt("allies_reserve", 31500.5);
		LithragonEntity first = ally(owner, 31502.5);
		LithragonEntity second = ally(owner, 31498.5);
		LithragonEntity third = ally(owner, 31501.5);
		LithragonEntity reserve = ally(owner, 31499.5);
		assertFalse(first.bondcraft$isReserveMode());
		assertTrue(reserve.bondcraft$isReserveMode());

		// Reserve mode cannot be cleared by hand: one tick later it is set again.
		reserve.bondcraft$setReserveMode(false);
		BondTestSupport.tick(1);
		assertTrue(reserve.bondcraft$isReserveMode());

		LithragonEntity wild = wild(31497.5);
		// A wild mob told to target the reserve ally ends with no target.
		wild.method_5980(reserve);
		assertNull(wild.method_5968());
		leave(owner, first, second, third, reserve, wild);
	}
}
