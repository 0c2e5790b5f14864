/*
 * Tests the extra spawners by ticking the server with the main player at far, distinct x positions
 * and watching which mobs with BondCraftSpawnRules spawn data appear nearby. The boss spawner's
 * private tryAuxiliaryBossSpawn is called by reflection with fixed seeds, and the new large boss
 * is found by comparing the loaded entities before and after. placePlayer sets day and clears
 * rain, and each test discards what it spawned and returns the player to the overworld.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Extra spawner, boss spawner and village night. */
class BondExtraSpawnerTest {
	@Test
	void extraSpawnerBringsPlainsDayMobsNearThePlayer() {
		class_3218 world = BondTestSupport.settledOverworld();
		BondTestSupport.onlyMainPlayerOnline();
		class_3222 player = placePlayer(world, 52500.5D);
		long particlesBefore = world.particleCount;

		// Waits for three new mobs in turn; each must fit plains or all biomes, any time or day,
		// and stand 12 to 105 blocks away horizontally.
		for (int found = 0; found < 3; found++) {
			class_1308 mob = awaitNewSpawnDataMob(world, player, 4000);
			assertNotNull(mob);
			BondCraftSpawnData data = BondCraftSpawnRules.getSpawnData(mob.method_5864());
			assertTrue(data.allBiomes() || data.biome() == class_1972.field_9451, data.mobId().toString());
			assertTrue(data.timeCondition() == BondCraftSpawnData.TimeCondition.ANY || data.timeCondition() == BondCraftSpawnData.TimeCondition.DAY);
			double distance = horizontalDistance(mob, player.method_23317(), player.method_23321());
			assertTrue(distance >= 12.0D && distance <= 105.0D, "distance " + distance);
		}
		// At least 33 particles over the three spawns, 11 per spawn on average.
		assertTrue(world.particleCount - particlesBefore >= 33L);
		discardSpawnDataMobs(world, player);
	}

	@Test
	void bossSpawnerPlacesOneLargeBossAwayFromVillageAndOtherBosses() throws Exception {
		class_3218 world = BondTestSupport.settledOverworld();
		BondTestSupport.onlyMainPlayerOnline();
		class_3222 player = placePlayer(world, 54500.5D);
		BondTestSupport.tick(1);

		class_1308 boss = null;
		// Tries seeds 0 to 31 until one spawns a boss; after that every seed must spawn none while
		// that boss is near.
		for (long seed = 0; seed < 32 && boss == null; seed++) {
			boss = runBossSpawner(world, player, seed);
		}
		assertNotNull(boss);
		double distance = horizontalDistance(boss, player.method_23317(), player.method_23321());
		assertTrue(distance >= 95.0D && distance <= 161.0D, "distance " + distance);
		for (long seed = 0; seed < 32; seed++) {
			assertNull(runBossSpawner(world, player, seed));
		}
		// The boss is removed before moving to the village, so only the village distance rule can
		// limit spawns there.
		boss.method_31472();

		class_2338 center = StartingVillageSavedData.get(world).getCenterPos();
		player.method_14251(world, center.method_10263() + 0.5D, 64.0D, center.method_10260() + 0.5D, 0.0F, 0.0F);
		BondTestSupport.tick(1);
		for (long seed = 0; seed < 32; seed++) {
			class_1308 nearVillage = runBossSpawner(world, player, seed);
			if (nearVillage != null) {
				// Any boss spawned while standing at the village centre must still be over 128
				// blocks from it.
				assertTrue(horizontalDistance(nearVillage, center.method_10263() + 0.5D, center.method_10260() + 0.5D) > 128.0D);
				nearVillage.method_31472();
			}
		}
		placePlayer(world, 54500.5D);
	}

	@Test
	void extraSpawnersLeaveTheOverworldAloneWhileTheOnlyPlayerIsInTheNether() {
		class_3218 world = BondTestSupport.settledOverworld();
		BondTestSupport.onlyMainPlayerOnline();
		class_3222 player = placePlayer(world, 56500.5D);
		// 56500 >> 4 is chunk 3531; keeping those chunks loaded while the player is away leaves
		// the player's dimension as the only reason nothing spawns.
		forceChunksAround(world, 56500 >> 4, true);
		player.method_14251(Game.server().method_3847(class_1937.field_25180), 56500.5D, 64.0D, 0.5D, 0.0F, 0.0F);
		// After 1000 ticks no spawn-data mob may be within 110 blocks of the player's overworld x
		// and z.
		BondTestSupport.tick(1000);
		assertEquals(List.of(), spawnDataMobsNear(world, player));
		forceChunksAround(world, 56500 >> 4, false);
		placePlayer(world, 56500.5D);
	}

	@Test
	void villageNightShowsPortalParticleAndBringsARiftWisp() {
		class_3218 world = BondTestSupport.settledOverworld();
		BondTestSupport.onlyMainPlayerOnline();
		class_3218 nether = Game.server().method_3847(class_1937.field_25180);
		class_3222 player = BondTestSupport.player();
		player.method_14251(nether, 55500.5D, 64.0D, 0.5D, 0.0F, 0.0F);
		// Time 14000 for the night check; the loop counts ticks that add exactly one particle.
		world.setTimeOfDay(14000L);
		int singleParticleTicks = 0;
		for (int i = 0; i < 40; i++) {
			long before = world.particleCount;
			BondTestSupport.tick(1);
			if (world.particleCount - before == 1L) {
				singleParticleTicks++;
			}
		}
		assertTrue(singleParticleTicks >= 1);

		class_2338 center = StartingVillageSavedData.get(world).getCenterPos();
		class_238 around = new class_238(center).method_1014(80.0D);
		// Removes existing wisps so any wisp found later is new.
		world.method_8390(RiftWispEntity.class, around, wisp -> true).forEach(RiftWispEntity::method_31472);
		List<RiftWispEntity> wisps = List.of();
		// Up to 60 * 1200 = 72000 ticks in steps of 20, setting the time again each step so it
		// stays 14000.
		for (int ticks = 0; ticks < 60 * 1200 && wisps.isEmpty(); ticks += 20) {
			world.setTimeOfDay(14000L);
			BondTestSupport.tick(20);
			wisps = world.method_8390(RiftWispEntity.class, around, wisp -> true);
		}
		assertEquals(1, wisps.size());
		double distance = horizontalDistance(wisps.get(0), center.method_10263() + 0.5D, center.method_10260() + 0.5D);
		// The wisp must be more than 48 and at most 65 blocks from the village centre.
		assertTrue(distance > 48.0D && distance <= 65.0D, "distance " + distance);
		wisps.get(0).method_31472();
		world.setTimeOfDay(1000L);
		placePlayer(world, 55500.5D);
	}

	private static class_3222 placePlayer(class_3218 world, double x) {
		class_3222 player = BondTestSupport.player();
		player.method_14251(world, x, 64.0D, 0.5D, 0.0F, 0.0F);
		world.setTimeOfDay(1000L);
		world.setRaining(false);
		return player;
	}

	/** Holds the overworld chunks within 7 of (chunkX, 0) loaded, as another player there would. */
	private static void forceChunksAround(class_3218 world, int chunkX, boolean forced) {
		// dx and dz from -7 to 7 give a 15 by 15 square of 225 chunks around (chunkX, 0).
		for (int dx = -7; dx <= 7; dx++) {
			for (int dz = -7; dz <= 7; dz++) {
				world.method_17988(chunkX + dx, dz, forced);
			}
		}
	}

	private static class_1308 awaitNewSpawnDataMob(class_3218 world, class_3222 player, int maxTicks) {
		// Snapshot first, then every 20 ticks return the first mob not in it; null once maxTicks
		// pass.
		List<class_1308> seen = spawnDataMobsNear(world, player);
		for (int ticks = 0; ticks < maxTicks; ticks += 20) {
			BondTestSupport.tick(20);
			for (class_1308 mob : spawnDataMobsNear(world, player)) {
				if (!seen.contains(mob)) {
					return mob;
				}
			}
		}
		return null;
	}

	private static List<class_1308> spawnDataMobsNear(class_3218 world, class_3222 player) {
		// Box 110 blocks each way from the player's block; only types that have spawn data count.
		return world.method_8390(class_1308.class, new class_238(player.method_24515()).method_1014(110.0D),
				mob -> BondCraftSpawnRules.getSpawnData(mob.method_5864()) != null);
	}

	private static void discardSpawnDataMobs(class_3218 world, class_3222 player) {
		spawnDataMobsNear(world, player).forEach(class_1308::method_31472);
	}

	private static class_1308 runBossSpawner(class_3218 world, class_3222 player, long seed) throws Exception {
		// Looks the private method up on every call and opens it with setAccessible.
		Method bossSpawn = ModSpawns.class.getDeclaredMethod("tryAuxiliaryBossSpawn", class_3218.class, class_3222.class, class_5819.class);
		bossSpawn.setAccessible(true);
		List<class_1297> before = world.getLoadedEntities();
		bossSpawn.invoke(null, world, player, class_5819.method_43049(seed));
		for (class_1297 entity : world.getLoadedEntities()) {
			// Only a new LARGE_BOSS counts; other new entities are ignored.
			if (!before.contains(entity) && entity instanceof BondMobInfo info && info.bondcraft$getMobClass() == BondMobClass.LARGE_BOSS) {
				return (class_1308) entity;
			}
		}
		return null;
	}

	/**
	 * Ignores height: dx 3 and dz 4 give 5.
	 */
	private static double horizontalDistance(class_1297 entity, double x, double z) {
		double dx = entity.method_23317() - x;
		double dz = entity.method_23321() - z;
		return Math.sqrt(dx * dx + dz * dz);
	}
}
