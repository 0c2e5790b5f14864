/*
 * Tests ally evolution and three-ally fusion requested through BondManagerClient, capturing the
 * chat reply with BondTestSupport.send, then checking which entities were discarded, what replaced
 * them and what BondPartySavedData holds. Each test starts from freshOwner with an empty main
 * inventory and off hand, tames allies with BondTestSupport.tame and sets levels with setLevel,
 * which also rewrites the saved record so checks reading saved data see the new level. The refusal
 * tests provoke one condition at a time, undoing each before provoking the next.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Evolution and fusion. */
class BondEvolutionTest {
	/**
	 * x for this class's spawns, far from the other test classes' areas.
	 */
	private static final double X = 41100.0;

	@AfterEach
	void closeScreen() {
		// Runs after every test, passing null to the client's method_1507.
		Game.client().method_1507(null);
	}

	@Test
	void evolvingAPartyAllyReplacesItKeepingIdentity() {
		class_3222 owner = freshOwner();
		MoldyEntity moldy = BondTestSupport.tame(ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, X + 2, 0);
		UUID allyId = moldy.bondcraft$getOrCreateAllyId();
		// Level 10 is the threshold, as the refusal test shows with level 9.
		setLevel(moldy, 10);
		BondManagerClient.setBehaviorMode(allyId, BondBehaviorMode.FOLLOW);
		BondManagerClient.renameAlly(allyId, "Spore");
		// Two cores in slot 5 of the main inventory; evolution must use up one of them.
		owner.method_31548().field_7547.set(5, new class_1799(ModItems.MOLGAL_EVO_CORE, 2));
		BondTestSupport.tick(1);

		// The reply uses the custom name Spore, not the species name.
		assertEquals("Spore evolved into Molgal!\n", BondTestSupport.send(() -> BondManagerClient.evolveAlly(allyId)));
		assertEquals(1, owner.method_31548().field_7547.get(5).method_7947());
		assertTrue(moldy.method_31481());
		// The replacement is found by the kept ally id among the owner's live bond mobs and must
		// be a Molgal.
		MolgalEntity molgal = liveAlly(owner, allyId, MolgalEntity.class);
		assertEquals(owner.method_5667(), molgal.bondcraft$getOwnerUuid());
		assertEquals(BondBehaviorMode.FOLLOW, molgal.bondcraft$getBehaviorMode());
		// The custom name survives in the saved record's CustomName tag.
		assertEquals("Spore", BondPartySavedData.get(owner.method_51469()).getReservedAlly(owner.method_5667(), allyId).method_10558("CustomName"));
		// Evolution restarts at level 1 with health at its maximum.
		assertEquals(1, molgal.bondcraft$getLevel());
		assertEquals(molgal.method_6063(), molgal.method_6032());
		// The evolved ally keeps party slot 0 under the same id.
		assertEquals(allyId, BondPartySavedData.get(owner.method_51469()).getPartySlot(owner.method_5667(), 0));
		molgal.method_31472();
	}

	@Test
	void evolvingAReserveFavouriteKeepsItSavedOnlyWithTheItemInTheOffHand() {
		class_3222 owner = freshOwner();
		MoldyEntity moldy = BondTestSupport.tame(ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, X + 2, 0);
		UUID allyId = moldy.bondcraft$getOrCreateAllyId();
		setLevel(moldy, 10);
		// Emptying slot 0 leaves the ally in reserve, and the favourite mark keeps its record
		// saved.
		BondManagerClient.setPartySlot(0, null);
		BondManagerClient.toggleFavorite(allyId);
		// The only core is in the off hand; after evolving that slot must be empty.
		owner.method_31548().field_7544.set(0, new class_1799(ModItems.MOLGAL_EVO_CORE));
		BondTestSupport.tick(1);

		assertEquals("Moldy evolved into Molgal!\n", BondTestSupport.send(() -> BondManagerClient.evolveAlly(allyId)));
		assertTrue(owner.method_31548().field_7544.get(0).method_7960());
		assertTrue(moldy.method_31481());
		// No live Molgal appears; only the saved record changes to the Molgal type, still
		// favourite, at level 1.
		assertNull(liveAlly(owner, allyId, class_1309.class));
		class_2487 saved = BondPartySavedData.get(owner.method_51469()).getReservedAlly(owner.method_5667(), allyId);
		assertEquals("bondcraft:molgal", BondMobNames.getEntityTypeId(saved));
		assertTrue(saved.method_10577("Favorite"));
		assertEquals(1, saved.method_10550("Level"));
	}

	@Test
	void evolutionChecksRefuseInOrder() {
		class_3222 owner = freshOwner();
		MoldyEntity moldy = BondTestSupport.tame(ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, X + 2, 0);
		BanditMaleEntity bandit = BondTestSupport.tame(ModEntities.BANDIT_MALE, ModItems.BANDIT_MALE_BOND_CERTIFICATE, X + 2, 2);
		UUID allyId = moldy.bondcraft$getOrCreateAllyId();

		assertEquals("This ally has no saved record.\n", BondTestSupport.send(() -> BondManagerClient.evolveAlly(UUID.randomUUID())));
		// The bandit has no evolution, so the request gives no reply at all.
		assertEquals("", BondTestSupport.send(() -> BondManagerClient.evolveAlly(bandit.bondcraft$getOrCreateAllyId())));
		setLevel(moldy, 9);
		assertEquals("Evolution needs level 10.\n", BondTestSupport.send(() -> BondManagerClient.evolveAlly(allyId)));
		setLevel(moldy, 10);
		moldy.bondcraft$setDowned(true);
		assertEquals("A downed ally cannot evolve.\n", BondTestSupport.send(() -> BondManagerClient.evolveAlly(allyId)));
		moldy.bondcraft$setDowned(false);
		// With every earlier check passed, the missing core is the last refusal; the moldy is
		// still alive and not discarded afterwards.
		assertEquals("You do not have the item needed to evolve.\n", BondTestSupport.send(() -> BondManagerClient.evolveAlly(allyId)));
		assertTrue(moldy.method_5805() && !moldy.method_31481());
		moldy.method_31472();
		bandit.method_31472();
	}

	@Test
	void fusionTurnsNoelAndBothArmamentsIntoArcaneKnightNoel() {
		class_3222 owner = freshOwner();
		List<class_1309> party = fusionParty();
		UUID noelId = allyId(party.get(0));

		// One request on Noel fuses all three allies.
		assertEquals("Lost Boy Noel fused into Arcane Knight Noel!\n", BondTestSupport.send(() -> BondManagerClient.fusionEvolveAlly(noelId)));
		party.forEach(ally -> assertTrue(ally.method_31481()));
		ArcaneKnightNoelEntity knight = liveAlly(owner, noelId, ArcaneKnightNoelEntity.class);
		assertEquals(1, knight.bondcraft$getLevel());
		// Only Noel's id remains, in slot 0; the two armament slots are cleared and their saved
		// records removed.
		UUID[] slots = BondPartySavedData.get(owner.method_51469()).getPartySlots(owner.method_5667());
		assertEquals(noelId, slots[0]);
		assertNull(slots[1]);
		assertNull(slots[2]);
		assertNull(BondPartySavedData.get(owner.method_51469()).getReservedAlly(owner.method_5667(), allyId(party.get(1))));
		knight.method_31472();
	}

	@Test
	void fusionRefusesUntilEveryConditionHolds() {
		class_3222 owner = freshOwner();
		List<class_1309> party = fusionParty();
		UUID noelId = allyId(party.get(0));
		UUID aegisId = allyId(party.get(1));
		ArcaneArmamentAegisEntity aegis = (ArcaneArmamentAegisEntity) party.get(1);

		// Each refusal is provoked alone and then undone, in the order the checks are expected to
		// be made.
		BondManagerClient.setPartySlot(2, null);
		assertEquals("All allies in the fusion must be in your party.\n", BondTestSupport.send(() -> BondManagerClient.fusionEvolveAlly(noelId)));
		BondManagerClient.setPartySlot(2, allyId(party.get(2)));
		setLevel(aegis, 9);
		assertEquals("All allies in the fusion need level 10.\n", BondTestSupport.send(() -> BondManagerClient.fusionEvolveAlly(noelId)));
		setLevel(aegis, 10);
		// Aegis leaves slot 1 around each favourite toggle and is put back afterwards.
		BondManagerClient.setPartySlot(1, null);
		BondManagerClient.toggleFavorite(aegisId);
		BondManagerClient.setPartySlot(1, aegisId);
		assertEquals("A favorite ally cannot be used in a fusion.\n", BondTestSupport.send(() -> BondManagerClient.fusionEvolveAlly(noelId)));
		BondManagerClient.setPartySlot(1, null);
		BondManagerClient.toggleFavorite(aegisId);
		BondManagerClient.setPartySlot(1, aegisId);
		aegis.bondcraft$setDowned(true);
		assertEquals("An ally in the fusion is down or recovering.\n", BondTestSupport.send(() -> BondManagerClient.fusionEvolveAlly(noelId)));
		aegis.bondcraft$setDowned(false);
		MoldyEntity foe = BondTestSupport.spawn(ModEntities.MOLDY, X + 6, 64, 0);
		// Passing the foe to the owner's method_7324 is what brings on the combat refusal that
		// follows.
		owner.method_7324(foe);
		assertEquals("You cannot fuse allies during combat.\n", BondTestSupport.send(() -> BondManagerClient.fusionEvolveAlly(noelId)));
		party.forEach(ally -> assertTrue(!ally.method_31481()));
		foe.method_31472();
		// Clears the allies and waits until the owner is out of combat so later tests start clean
		// of it.
		BondTestSupport.clearAllies(owner);
		BondTestSupport.waitOutOfCombat(owner);
	}

	/**
	 * Noel at z 0, Aegis at 2, Gladius at -2, all at level 10; the list order matches party slots
	 * 0 to 2, which the fusion tests rely on.
	 */
	private static List<class_1309> fusionParty() {
		LostBoyNoelEntity noel = BondTestSupport.tame(ModEntities.LOST_BOY_NOEL, ModItems.LOST_BOY_NOEL_BOND_CERTIFICATE, X + 2, 0);
		ArcaneArmamentAegisEntity aegis = BondTestSupport.tame(ModEntities.ARCANE_ARMAMENT_AEGIS, ModItems.ARCANE_ARMAMENT_AEGIS_BOND_CERTIFICATE, X + 2, 2);
		ArcaneArmamentGladiusEntity gladius = BondTestSupport.tame(ModEntities.ARCANE_ARMAMENT_GLADIUS, ModItems.ARCANE_ARMAMENT_GLADIUS_BOND_CERTIFICATE, X + 2, -2);
		setLevel(noel, 10);
		setLevel(aegis, 10);
		setLevel(gladius, 10);
		return List.of(noel, aegis, gladius);
	}

	private static void setLevel(class_1309 ally, int level) {
		((BondLevelEntity) ally).bondcraft$setLevel(level);
		// Saves the record under BondTestSupport.player(), so this relies on that being the owner
		// the tests use.
		BondPartySavedData.get(BondTestSupport.overworld()).saveReservedAlly(BondTestSupport.player().method_5667(), ally);
	}

	private static class_3222 freshOwner() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		// Empties every main-inventory slot and off-hand slot 0 so only items a test gives count
		// for evolution.
		for (int i = 0; i < owner.method_31548().field_7547.size(); i++) {
			owner.method_31548().field_7547.set(i, class_1799.field_8037);
		}
		owner.method_31548().field_7544.set(0, class_1799.field_8037);
		return owner;
	}

	private static UUID allyId(class_1309 ally) {
		return ((BondAllyIdentity) ally).bondcraft$getOrCreateAllyId();
	}

	/**
	 * Scans the owner's live bond mobs for both the id and the type; returns null when none match,
	 * as when the ally stays in reserve.
	 */
	private static <T extends class_1309> T liveAlly(class_3222 owner, UUID allyId, Class<T> type) {
		for (class_1309 ally : BondPartyManager.collectOwnedBondMobs(owner.method_51469(), owner.method_5667())) {
			if (allyId.equals(allyId(ally)) && type.isInstance(ally)) {
				return type.cast(ally);
			}
		}
		return null;
	}
}
