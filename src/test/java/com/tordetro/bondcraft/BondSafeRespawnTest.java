/*
 * Tests what happens to a player's bonded Lithragon allies when the player dies and is respawned
 * through the server's real death and respawn calls. Helpers place an owner, contract allies to
 * it, kill it and respawn it, and allies are always looked up through BondPartyManager by the
 * owner's method_5667 id. Each test ends with leave, which discards the remaining allies and
 * removes the player so later tests don't see them.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Party safe respawn. */
class BondSafeRespawnTest {
	private static class_3222 ownerAt(String name, double x) {
		class_3222 owner = BondTestSupport.joinPlayer(name);
		owner.method_14251(BondTestSupport.overworld(), x, 64.0, 0.5, 0.0F, 0.0F);
		// The block position passed here sits 100 blocks along x from the owner; for example x
		// 32000.5 gives block x 32100.
		owner.method_26284(class_1937.field_25179, new class_2338((int) Math.floor(x) + 100, 64, 0), 0.0F, true, false);
		return owner;
	}

	private static LithragonEntity ally(class_3222 owner, double x) {
		LithragonEntity mob = BondTestSupport.spawn(ModEntities.LITHRAGON, x, 64.0, 0.5);
		BondTestSupport.contract(owner, mob, ModItems.LITHRAGON_BOND_CERTIFICATE);
		return mob;
	}

	private static void die(class_3222 player) {
		// Float.MAX_VALUE damage is far above any health, so the call kills the player.
		player.method_5643(player.method_48923().standInFall(), Float.MAX_VALUE);
	}

	private static class_3222 respawn(class_3222 old, boolean alive) {
		// The boolean is passed straight through: the first test uses false after a real death,
		// and the second uses true.
		return BondTestSupport.overworld().method_8503().method_3760().respawnPlayer(old, alive);
	}

	private static List<class_1309> allies(class_3222 owner) {
		return BondPartyManager.collectOwnedBondMobs(BondTestSupport.overworld(), owner.method_5667());
	}

	private static void leave(class_3222 owner) {
		allies(owner).forEach(class_1309::method_31472);
		BondTestSupport.overworld().method_8503().method_3760().remove(owner);
	}

	@Test
	void partyAlliesAreSavedAtDeathAndRebuiltNearTheOwnerOneAtATime() {
		class_3222 owner = ownerAt("allies_respawn", 32000.5);
		LithragonEntity first = ally(owner, 32003.5);
		LithragonEntity second = ally(owner, 31997.5);
		die(owner);
		// At death both party allies are removed from the world, and none remain registered to the
		// owner.
		assertTrue(first.method_31481() && second.method_31481());
		assertEquals(0, allies(owner).size());

		class_3222 respawned = respawn(owner, false);
		// Allies come back one at a time: one after the first tick, still one after 15 ticks, and
		// the second at tick 16.
		BondTestSupport.tick(1);
		assertEquals(1, allies(respawned).size());
		BondTestSupport.tick(14);
		assertEquals(1, allies(respawned).size());
		BondTestSupport.tick(1);
		List<class_1309> rebuilt = allies(respawned);
		assertEquals(2, rebuilt.size());
		for (class_1309 ally : rebuilt) {
			// Every rebuilt ally must stand within 18 blocks of the respawned player, be alive and
			// be outside reserve mode.
			assertTrue(Math.sqrt(ally.method_5858(respawned)) <= 18.0);
			assertTrue(ally.method_5805() && !((LithragonEntity) ally).bondcraft$isReserveMode());
		}
		// Matching ally ids show that the rebuilt allies carry the saved identities rather than
		// being fresh contracts.
		assertTrue(rebuilt.stream().anyMatch(a -> ((LithragonEntity) a).bondcraft$getAllyId().equals(first.bondcraft$getAllyId())));
		assertTrue(rebuilt.stream().anyMatch(a -> ((LithragonEntity) a).bondcraft$getAllyId().equals(second.bondcraft$getAllyId())));
		leave(respawned);
	}

	@Test
	void deathKeepsReserveAlliesAndRespawnWithoutDeathRebuildsNothing() {
		class_3222 owner = ownerAt("allies_respawn_alive", 32500.5);
		LithragonEntity first = ally(owner, 32503.5);
		ally(owner, 32497.5);
		ally(owner, 32502.5);
		LithragonEntity reserve = ally(owner, 32498.5);
		die(owner);
		// Only the fourth contracted ally survives the death; the other party allies are removed.
		assertTrue(first.method_31481());
		assertFalse(reserve.method_31481());

		class_3222 returned = respawn(owner, true);
		// Fifty ticks is well past the 16 ticks the rebuild takes in the other test, so with true
		// nothing is rebuilt and only the surviving ally is listed.
		BondTestSupport.tick(50);
		assertEquals(List.of(reserve), allies(returned));
		leave(returned);
	}
}
