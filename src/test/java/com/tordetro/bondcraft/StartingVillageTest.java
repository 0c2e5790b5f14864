/*
 * Exercises the start-spawn search, the starting village and its residents, the removal of mobs
 * near the village, and the data the mod saves, mostly through /bondcraft commands and
 * BondTestSupport helpers. Tests that place the village elsewhere do it inside try/finally and end
 * with restoreVillage on the earlier method_43126() value, so the following tests again find the
 * village at BondTestSupport.VILLAGE, which the saved data shows as 96, 64, 0. Several tests stop
 * and start the game to check what a restart keeps.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1642;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Start-spawn search, first-player placement, starting village, residents, protection and world setup data. */
class StartingVillageTest {
	/**
	 * Tag strings read from method_5752(). After a join PENDING_TAG is present, and once the
	 * placement is done SPAWNED_TAG is the only tag left.
	 */
	private static final String SPAWNED_TAG = "bondcraft.start_spawned";
	private static final String PENDING_TAG = "bondcraft.start_spawn_pending";

	/**
	 * One tick before any test, so the first test finds the start spawn and the village already
	 * set.
	 */
	@BeforeAll
	static void villagePlaced() {
		BondTestSupport.tick(1);
	}

	@Test
	void villageStandsEastOfTheStartSpawnWithOneOfEachNamedResident() {
		class_3218 world = BondTestSupport.overworld();
		assertEquals(new class_2338(0, 64, 0), StartingSpawnManager.getStartSpawn(world));
		assertEquals(BondTestSupport.VILLAGE, StartingVillageSavedData.get(world).getCenterPos());
		assertResidents(world, BondTestSupport.VILLAGE);
	}

	@Test
	void placingAgainWithinReachReBindsTheResidentsAndReplacesOnlyTheMissingOne() {
		class_3218 world = BondTestSupport.overworld();
		class_2338 spawnBefore = world.method_43126();
		try {
			BondTestSupport.moveTo(world, 21500);
			BondTestSupport.command("/bondcraft place_starting_village");
			class_2338 first = new class_2338(21500, 64, 0);
			assertResidents(world, first);
			NagiEntity oldNagi = residents(world, NagiEntity.class, first).get(0);
			// The first Nagi is discarded so that the second placement has to make a new one,
			// while the Eil is kept to show it is reused.
			oldNagi.method_31472();
			EilEntity eil = residents(world, EilEntity.class, first).get(0);

			BondTestSupport.moveTo(world, 21540);
			// The centers are 40 apart, inside the 96 reach of residents(). Finding exactly one of
			// each near the second center therefore means the first residents were taken over
			// rather than doubled, and only Nagi was made anew.
			assertTrue(BondTestSupport.command("/bondcraft place_starting_village").contains("Placed the starting village at 21540 64 0"));
			class_2338 second = new class_2338(21540, 64, 0);
			assertResidents(world, second);
			assertEquals(List.of(eil), residents(world, EilEntity.class, second));
			assertNotEquals(oldNagi, residents(world, NagiEntity.class, second).get(0));
		} finally {
			BondTestSupport.restoreVillage(world, spawnBefore);
			// 21520 lies midway between both centers.
			BondTestSupport.discardAround(world, 21520);
		}
	}

	@Test
	void untamedSpawnDataMobsNearTheVillageAreDiscardedOnLoadAndEveryHundredTicks() {
		class_3218 world = BondTestSupport.overworld();
		class_3222 tamer = BondTestSupport.joinPlayer("VillageTamer");
		tamer.method_14251(world, 96.5, 64, 60.5, 0, 0);
		// At 96.5 the mobs line up with the village center's 96. The one spawned at 48.5 is gone
		// at once and the one at 49.5 stays, so the on-load cutoff falls between those distances
		// from the center's 0.
		LithragonEntity arriving = BondTestSupport.spawn(ModEntities.LITHRAGON, 96.5, 64, 48.5);
		LithragonEntity outside = BondTestSupport.spawn(ModEntities.LITHRAGON, 96.5, 64, 49.5);
		LithragonEntity wild = BondTestSupport.spawn(ModEntities.LITHRAGON, 96.5, 64, 60.5);
		LithragonEntity tamed = BondTestSupport.spawn(ModEntities.LITHRAGON, 97.5, 64, 60.5);
		BondTestSupport.contract(tamer, tamed, ModItems.LITHRAGON_BOND_CERTIFICATE);
		try {
			assertTrue(arriving.method_31481());
			assertFalse(outside.method_31481());
			outside.method_31472();
			assertTrue(((BondTameable) tamed).bondcraft$isTamed());
			// wild and tamed are moved to -30.5 and 20.5, well inside the cutoff, so only the
			// 100-tick sweep can remove them. wild must go and the contracted one must stay.
			tamer.method_14251(world, 96.5, 64, 20.5, 0, 0);
			wild.method_5808(96.5, 64, -30.5, 0, 0);
			tamed.method_5808(97.5, 64, 20.5, 0, 0);
			BondTestSupport.tick(100);
			assertTrue(wild.method_31481());
			assertTrue(wild.method_6032() > 0.0F);
			assertFalse(tamed.method_31481());
			// The village's own SmileRobotType1Entity outlasts the sweep.
			assertEquals(1, residents(world, SmileRobotType1Entity.class, BondTestSupport.VILLAGE).size());
		} finally {
			tamed.method_31472();
			Game.server().method_3760().remove(tamer);
		}
	}

	@Test
	void vanillaMonstersNearTheVillageAreDiscardedOnLoadAndEveryHundredTicksUnlessPersistent() {
		class_3218 world = BondTestSupport.settledOverworld();
		class_3222 guard = BondTestSupport.joinPlayer("VillageGuard");
		guard.method_14251(world, 96.5, 64, 60.5, 0, 0);
		class_1299<class_1642> zombie = BondTestSupport.vanillaZombie();
		class_1642 arriving = BondTestSupport.spawn(zombie, 96.5, 64, 48.5);
		class_1642 outside = BondTestSupport.spawn(zombie, 96.5, 64, 49.5);
		class_1642 wandering = BondTestSupport.spawn(zombie, 96.5, 64, 60.5);
		class_1642 persistent = zombie.method_5883(world);
		// method_5971 runs before method_8649 adds the mob, so it already has that state when it
		// enters the world. Unlike the spawned zombies, it must outlast both the on-load check and
		// the sweep.
		persistent.method_5971();
		persistent.method_5808(96.5, 64, 20.5, 0, 0);
		world.method_8649(persistent);
		try {
			assertTrue(arriving.method_31481());
			assertFalse(outside.method_31481());
			assertFalse(persistent.method_31481());
			wandering.method_5808(96.5, 64, -30.5, 0, 0);
			BondTestSupport.tick(100);
			assertTrue(wandering.method_31481());
			assertFalse(persistent.method_31481());
			assertFalse(outside.method_31481());
		} finally {
			BondTestSupport.discard(outside, wandering, persistent);
			Game.server().method_3760().remove(guard);
		}
	}

	@Test
	void joiningFirstPlayerGetsANewStartSpawnAndIsPlacedAtTheVillage() {
		Game.stop();
		Game.start();
		BondTestSupport.tick(1);
		class_3218 world = BondTestSupport.overworld();
		class_2338 spawnBefore = world.method_43126();
		class_3222 fresh = null;
		try {
			BondTestSupport.moveTo(world, 22000);
			BondTestSupport.command("/bondcraft place_starting_village");
			BondTestSupport.moveTo(world, 22400);
			assertTrue(BondTestSupport.command("/bondcraft set_start_spawn_here").contains("Start spawn set to 22400 64 0"));
			// The field_10340 block two above the start spawn set at 22400 makes the joining
			// player's search reject 22400, 64, 0 and land on field_10219.
			world.method_8652(new class_2338(22400, 66, 0), class_2246.field_10340.method_9564(), 3);

			fresh = BondTestSupport.joinPlayer("FirstComer");
			class_2338 searched = StartingSpawnManager.getStartSpawn(world);
			assertNotEquals(new class_2338(22400, 64, 0), searched);
			assertTrue(world.method_8320(searched.method_10074()).method_27852(class_2246.field_10219));
			assertTrue(fresh.method_5752().contains(PENDING_TAG));
			assertFalse(StartingSpawnSavedData.get(world).isInitialPlayerTeleported());

			// Moving the pending player and ticking once does the placement. method_24515(),
			// method_26280() and the world's method_43126() all become 22000, 64, 10, ten past the
			// village center's last coordinate, and PENDING_TAG gives way to SPAWNED_TAG alone.
			fresh.method_14251(world, 22200.5, 64, 0.5, 0, 0);
			BondTestSupport.tick(1);
			class_2338 placed = new class_2338(22000, 64, 10);
			assertEquals(placed, fresh.method_24515());
			assertEquals(placed, fresh.method_26280());
			assertEquals(placed, world.method_43126());
			assertEquals(Set.of(SPAWNED_TAG), fresh.method_5752());
			assertTrue(StartingSpawnSavedData.get(world).isInitialPlayerTeleported());
			assertTrue(BondTestSupport.player().method_5752().contains(SPAWNED_TAG));
		} finally {
			if (fresh != null) {
				Game.server().method_3760().remove(fresh);
			}
			// Cleanup clears the block with field_10124, restores the village and sets the start
			// spawn back at 0, 64, 0, which later tests read.
			world.method_8652(new class_2338(22400, 66, 0), class_2246.field_10124.method_9564(), 3);
			BondTestSupport.restoreVillage(world, spawnBefore);
			BondTestSupport.moveTo(world, 0);
			BondTestSupport.command("/bondcraft set_start_spawn_here");
			BondTestSupport.discardAround(world, 22000);
		}
	}

	@Test
	void worldSetupIsSavedAndAVillageIsRecoveredFromItsEilAfterARestart() throws Exception {
		class_3218 world = BondTestSupport.overworld();
		BondTestSupport.moveTo(world, 24500);
		String placed = BondTestSupport.command("/bondcraft place_residue").trim();
		class_2338 residue = PortalResidueSavedData.get(world).getCenters().get(PortalResidueSavedData.get(world).getCenters().size() - 1);
		// The placement message ends with the coordinates of the center just placed, which is the
		// last entry of getCenters().
		assertTrue(placed.endsWith(residue.method_10263() + " " + residue.method_10264() + " " + residue.method_10260()));
		Set<String> tags = new LinkedHashSet<>(BondTestSupport.player().method_5752());
		List<EilEntity> eils = residents(world, EilEntity.class, BondTestSupport.VILLAGE);
		Path save = Game.server().getSavePath();
		Game.stop();

		// The files are read after the stop. read() takes each file's data compound.
		class_2487 spawn = read(save.resolve("data/bondcraft_starting_spawn.dat"));
		assertTrue(spawn.method_10577("Processed"));
		assertTrue(spawn.method_10577("InitialPlayerTeleported"));
		assertEquals(List.of(0, 64, 0), List.of(spawn.method_10550("X"), spawn.method_10550("Y"), spawn.method_10550("Z")));
		class_2487 village = read(save.resolve("data/bondcraft_starting_village.dat"));
		assertTrue(village.method_10577("Placed"));
		assertEquals(List.of(96, 64, 0), List.of(village.method_10550("CenterX"), village.method_10550("CenterY"), village.method_10550("CenterZ")));
		class_2499 residues = read(save.resolve("data/bondcraft_portal_residue.dat")).method_10554("Residues", 10);
		class_2487 last = residues.method_10602(residues.size() - 1);
		assertEquals(residue, new class_2338(last.method_10550("CenterX"), last.method_10550("CenterY"), last.method_10550("CenterZ")));
		// The player file is named by Game.PLAYER_UUID. Its Tags list must hold the same set that
		// was taken before the stop.
		class_2499 savedTags = class_2507.read(save.resolve("playerdata/" + Game.PLAYER_UUID + ".dat")).method_10554("Tags", 8);
		Set<String> readTags = new LinkedHashSet<>();
		for (int i = 0; i < savedTags.size(); i++) {
			readTags.add(savedTags.method_10608(i));
		}
		assertEquals(tags, readTags);
		assertTrue(readTags.contains(SPAWNED_TAG));

		Game.start();
		world = BondTestSupport.overworld();
		// After the restart, reset_starting_village clears the record and one tick rebuilds it at
		// the old center. That tick reuses the Eil entities found there, with the same method_5667
		// values in the same order.
		assertTrue(Game.runConsoleCommand("/bondcraft reset_starting_village").contains("Starting village record reset."));
		BondTestSupport.tick(1);
		assertEquals(BondTestSupport.VILLAGE, StartingVillageSavedData.get(world).getCenterPos());
		assertEquals(new class_2338(96, 64, 10), world.method_43126());
		assertEquals(eils.stream().map(EilEntity::method_5667).toList(), residents(world, EilEntity.class, BondTestSupport.VILLAGE).stream().map(EilEntity::method_5667).toList());
		assertResidents(world, BondTestSupport.VILLAGE);
		assertEquals(tags, BondTestSupport.player().method_5752());
		assertTrue(Game.runConsoleCommand("/bondcraft locate_start_spawn").contains("Start spawn: 0 64 0"));
		// Cutting the "Placed portal residue at " prefix leaves the coordinates that
		// locate_residue must repeat.
		assertTrue(BondTestSupport.command("/bondcraft locate_residue").contains("Nearest portal residue: " + placed.substring("Placed portal residue at ".length())));
	}

	@Test
	void theWorldSpawnAndTimeOfAMovedVillageAreReadBackAfterARestart() {
		class_3218 world = BondTestSupport.settledOverworld();
		class_2338 spawnBefore = world.method_43126();
		try {
			BondTestSupport.moveTo(world, 23000);
			BondTestSupport.command("/bondcraft place_starting_village");
			class_2338 spawn = world.method_43126();
			// Placing at 23000 moves method_43126() to 23000, 64, 10. That value and the
			// method_8510 and getTimeOfDay pair must come back unchanged after a restart.
			assertEquals(new class_2338(23000, 64, 10), spawn);
			List<Long> time = List.of(world.method_8510(), world.getTimeOfDay());
			Game.stop();
			Game.start();
			world = BondTestSupport.overworld();
			assertEquals(spawn, world.method_43126());
			assertEquals(time, List.of(world.method_8510(), world.getTimeOfDay()));
		} finally {
			BondTestSupport.restoreVillage(world, spawnBefore);
			BondTestSupport.moveTo(world, 0);
			BondTestSupport.discardAround(world, 23000);
		}
	}

	@Test
	void aDeepLakeInTheMeadowRingStaysWaterWhileAShallowPondIsFilled() {
		class_3218 world = BondTestSupport.settledOverworld();
		class_2338 spawnBefore = world.method_43126();
		class_2338 deep = new class_2338(25070, 63, 0);
		class_2338 shallow = new class_2338(25070, 63, 20);
		try {
			BondTestSupport.moveTo(world, 25000);
			// Builds two 5 by 5 pools of field_10382 near a village at 25000. The deep one has
			// four layers, from 63 down to 60; the shallow one, 20 further along, is a single
			// layer at 63. Only the shallow pool is filled with field_10219.
			for (int dx = -2; dx <= 2; dx++) {
				for (int dz = -2; dz <= 2; dz++) {
					for (int y = 0; y < 4; y++) {
						world.method_8652(deep.method_10069(dx, -y, dz), class_2246.field_10382.method_9564(), 3);
					}
					world.method_8652(shallow.method_10069(dx, 0, dz), class_2246.field_10382.method_9564(), 3);
				}
			}
			BondTestSupport.command("/bondcraft place_starting_village");
			assertEquals(new class_2338(25000, 64, 0), StartingVillageSavedData.get(world).getCenterPos());
			assertTrue(world.method_8320(deep).method_27852(class_2246.field_10382));
			assertTrue(world.method_8320(shallow).method_27852(class_2246.field_10219));
		} finally {
			BondTestSupport.restoreVillage(world, spawnBefore);
			BondTestSupport.moveTo(world, 0);
			BondTestSupport.discardAround(world, 25000);
		}
	}

	@Test
	void withoutPlainsTheStartSpawnFallsBackNearWorldSpawnAfterAHundredTicksOfSearching() {
		Game.stop();
		Game.start();
		class_3218 world = BondTestSupport.overworld();
		try {
			assertTrue(Game.runConsoleCommand("/bondcraft reset_start_spawn").contains("Start spawn reset."));
			world.method_8554(new class_2338(0, 64, 0), 0.0F);
			world.setDefaultBiome(class_1972.field_9424);
			// Worked through: after 100 ticks there is still no start spawn, and the 101st tick
			// sets the fallback 0, 64, 0 and places the village, with method_43126() at 96, 64,
			// 10.
			BondTestSupport.tick(100);
			assertTrue(Game.runConsoleCommand("/bondcraft locate_start_spawn").contains("No start spawn has been set."));
			BondTestSupport.tick(1);
			assertTrue(Game.runConsoleCommand("/bondcraft locate_start_spawn").contains("Start spawn: 0 64 0"));
			assertEquals(new class_2338(96, 64, 10), world.method_43126());
			assertResidents(world, BondTestSupport.VILLAGE);
		} finally {
			world.setDefaultBiome(class_1972.field_9451);
			BondTestSupport.moveTo(world, 0);
			BondTestSupport.command("/bondcraft set_start_spawn_here");
		}
		assertTrue(StartingSpawnSavedData.get(world).isInitialPlayerTeleported());
	}

	/**
	 * Expects exactly one of each within 96 of center: Eil, Nagi, Roan and Nyan by name, an
	 * unnamed SmileRobotType1Entity flagged as the ambient mob, Nyan flagged as the shop one, and
	 * Eil and Roan bound to this center.
	 */
	private static void assertResidents(class_3218 world, class_2338 center) {
		assertResident(world, EilEntity.class, center, "Eil");
		assertResident(world, NagiEntity.class, center, "Nagi");
		assertResident(world, RoanEntity.class, center, "Roan");
		assertResident(world, NyanEntity.class, center, "Nyan");
		assertResident(world, SmileRobotType1Entity.class, center, null);
		assertTrue(residents(world, SmileRobotType1Entity.class, center).get(0).isStartingVillageAmbientMob());
		assertTrue(residents(world, NyanEntity.class, center).get(0).isVillageShopNyan());
		assertEquals(center, residents(world, EilEntity.class, center).get(0).getVillageCenter());
		assertEquals(center, residents(world, RoanEntity.class, center).get(0).getVillageCenter());
	}

	private static <T extends class_1308> void assertResident(class_3218 world, Class<T> type, class_2338 center, String name) {
		List<T> found = residents(world, type, center);
		assertEquals(1, found.size(), type.getSimpleName());
		T resident = found.get(0);
		// A null name means method_5797() itself must be null. Either way, method_5947() and
		// method_5655() must both be true.
		if (name == null) {
			assertNull(resident.method_5797());
		} else {
			assertEquals(name, resident.method_5797().getString());
		}
		assertTrue(resident.method_5947());
		assertTrue(resident.method_5655());
	}

	private static <T extends class_1297> List<T> residents(class_3218 world, Class<T> type, class_2338 center) {
		// Searches a class_238 grown by 96 around center, with a filter that accepts every entity
		// of type.
		return world.method_8390(type, new class_238(center).method_1014(96), entity -> true);
	}

	private static class_2487 read(Path file) throws Exception {
		return class_2507.read(file).method_10562("data");
	}
}
