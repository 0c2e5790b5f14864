/*
 * Tests the mod's natural spawn registration, the placement check run through
 * class_1317.method_20638, despawning of wild mobs and the particle effect shown when a wild mob
 * is initialized. Most cases compare NATURAL, CHUNK_GENERATION and a null reason at the same
 * position to show which rules hold for every reason and which only for natural spawns. Tests
 * share one settled overworld and move the shared player around, so each test first resets time
 * and rain and places that player where its distance rules need it.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.minecraft.class_1266;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import org.junit.jupiter.api.Test;

/** Natural spawn rules and despawning, and the wild spawn effect. */
class BondSpawnRulesTest {
	private static final class_3730 NATURAL = class_3730.field_16459;
	private static final class_3730 CHUNK_GENERATION = class_3730.field_16472;
	/**
	 * A null reason stands for any spawn cause other than the two above; ground checks still
	 * refuse it, but biome, time, player-distance, crowding and village rules do not.
	 */
	private static final class_3730 OTHER_REASON = null;

	@Test
	void registerModSpawnsRecordsRestrictionsAndBiomeSpawns() {
		BondTestSupport.overworld();
		Set<class_1299<?>> biomeSpawnTypes = new HashSet<>();
		for (BiomeModifications.SpawnEntry entry : BiomeModifications.spawns()) {
			biomeSpawnTypes.add(entry.type());
		}
		// Exactly 41 mobs have spawn data, and every one of them must also have a biome spawn
		// entry and the placement type class_2902.class_2903.field_13203.
		assertEquals(41, BondCraftSpawnRules.allSpawnData().size());
		for (BondCraftSpawnData data : BondCraftSpawnRules.allSpawnData()) {
			assertTrue(biomeSpawnTypes.contains(data.entityType()), data.mobId().toString());
			assertEquals(class_2902.class_2903.field_13203, class_1317.method_24520(data.entityType()));
		}
		// This entity gets no natural biome spawn.
		assertFalse(biomeSpawnTypes.contains(ModEntities.ARCANE_KNIGHT_NOEL));

		List<class_1299> sunflowerPlains = spawnTypes(class_1972.field_9455);
		assertTrue(sunflowerPlains.contains(ModEntities.LITHRAGON));
		assertTrue(spawnTypes(class_1972.field_34470).contains(ModEntities.LITHRAGON));
		assertTrue(sunflowerPlains.contains(ModEntities.RIFT_WISP));
		assertFalse(sunflowerPlains.contains(ModEntities.BANDIT_MALE));
		List<class_1299> desert = spawnTypes(class_1972.field_9424);
		assertTrue(desert.contains(ModEntities.BANDIT_MALE));
		assertTrue(desert.contains(ModEntities.RIFT_REMNANT));
		assertFalse(desert.contains(ModEntities.LITHRAGON));
		BiomeModifications.SpawnEntry bandit = BiomeModifications.spawns(class_1972.field_9424, class_1311.field_6294).stream()
				.filter(entry -> entry.type() == ModEntities.BANDIT_MALE).findFirst().orElseThrow();
		// The desert bandit entry has weight 8 and groups of 2 to 3.
		assertEquals(List.of(8, 2, 3), List.of(bandit.weight(), bandit.minGroupSize(), bandit.maxGroupSize()));
	}

	@Test
	void naturalSpawnRefusesBadGroundWrongBiomeTimeAndCrowding() {
		class_3218 world = BondTestSupport.settledOverworld();
		// Block x 50500 is used so this test's blocks and mobs stay apart from the other spawn
		// tests at 51000 and 51500.
		class_2338 pos = new class_2338(50500, 64, 0);
		resetWorld(world);
		// Puts the shared player 100 blocks away, outside the player-distance rule tested further
		// down.
		moveFirstPlayer(world, pos.method_10263() + 100.5D, 64.0D, 0.5D);
		assertTrue(canSpawn(ModEntities.LITHRAGON, pos, NATURAL));
		assertTrue(canSpawn(ModEntities.LITHRAGON, pos, CHUNK_GENERATION));

		// Changing the block below with flags 3 makes both NATURAL and the null reason fail.
		// Swapping in field_10102 allows NATURAL again, and filling the block above refuses it, so
		// the ground rule needs a suitable floor and open space.
		world.method_8652(pos.method_10074(), class_2246.field_10340.method_9564(), 3);
		assertFalse(canSpawn(ModEntities.LITHRAGON, pos, NATURAL));
		assertFalse(canSpawn(ModEntities.LITHRAGON, pos, OTHER_REASON));
		world.method_8652(pos.method_10074(), class_2246.field_10102.method_9564(), 3);
		assertTrue(canSpawn(ModEntities.LITHRAGON, pos, NATURAL));
		world.method_8652(pos.method_10084(), class_2246.field_10566.method_9564(), 3);
		assertFalse(canSpawn(ModEntities.LITHRAGON, pos, NATURAL));
		world.method_8652(pos.method_10084(), class_2246.field_10124.method_9564(), 3);
		// Puts back the open space above and a field_10219 floor so the later checks start from
		// spawnable ground.
		world.method_8652(pos.method_10074(), class_2246.field_10219.method_9564(), 3);

		world.setBiome(pos, class_1972.field_9424);
		// Lithragon is refused naturally in field_9424, the biome listed as desert above, but the
		// null reason ignores biome.
		assertFalse(canSpawn(ModEntities.LITHRAGON, pos, NATURAL));
		assertTrue(canSpawn(ModEntities.LITHRAGON, pos, OTHER_REASON));
		assertTrue(canSpawn(ModEntities.BANDIT_MALE, pos, NATURAL));
		assertTrue(canSpawn(ModEntities.RIFT_WISP, pos, NATURAL));
		assertTrue(canSpawn(ModEntities.DOMINUS_VOLDIS, pos, NATURAL));
		world.setTimeOfDay(14000L);
		// Dominus Voldis is allowed at time 1000 and refused at 14000.
		assertFalse(canSpawn(ModEntities.DOMINUS_VOLDIS, pos, NATURAL));
		world.setBiome(pos, class_1972.field_9451);

		world.setTimeOfDay(12999L);
		// Voodol spawns only from time 13000 through 23000 inclusive; 12999 and 23001 are refused.
		assertFalse(canSpawn(ModEntities.VOODOL, pos, NATURAL));
		world.setTimeOfDay(13000L);
		assertTrue(canSpawn(ModEntities.VOODOL, pos, NATURAL));
		world.setTimeOfDay(23000L);
		assertTrue(canSpawn(ModEntities.VOODOL, pos, NATURAL));
		world.setTimeOfDay(23001L);
		assertFalse(canSpawn(ModEntities.VOODOL, pos, NATURAL));
		// Raiz is refused in clear weather even at time 23001 and allowed once it rains.
		assertFalse(canSpawn(ModEntities.RAIZ, pos, NATURAL));
		world.setRaining(true);
		assertTrue(canSpawn(ModEntities.RAIZ, pos, NATURAL));
		world.setRaining(false);
		world.setTimeOfDay(1000L);

		// Distance from the block centre (x+0.5, 64.5, 0.5): a player exactly 24.0 blocks away
		// still allows a natural spawn, while 23.9 refuses it; the null reason ignores the player.
		moveFirstPlayer(world, pos.method_10263() + 0.5D + 24.0D, 64.5D, 0.5D);
		assertTrue(canSpawn(ModEntities.LITHRAGON, pos, NATURAL));
		moveFirstPlayer(world, pos.method_10263() + 0.5D + 23.9D, 64.5D, 0.5D);
		assertFalse(canSpawn(ModEntities.LITHRAGON, pos, NATURAL));
		assertTrue(canSpawn(ModEntities.LITHRAGON, pos, OTHER_REASON));
		moveFirstPlayer(world, pos.method_10263() + 100.5D, 64.0D, 0.5D);

		List<LithragonEntity> crowd = new java.util.ArrayList<>();
		// Tops up to five Lithragons inside the box around pos widened by 64, whatever was left
		// over. Each new one is placed one block further along x so none overlap, and five still
		// allow a natural spawn.
		while (countLithragons(world, pos) < 5) {
			crowd.add(BondTestSupport.spawn(ModEntities.LITHRAGON, pos.method_10263() + 10.5D + crowd.size(), 64.0D, 40.5D));
		}
		assertTrue(canSpawn(ModEntities.LITHRAGON, pos, NATURAL));
		// A sixth at offset (-61, -61) is about 85 blocks away diagonally but inside the counted
		// box, and it tips the crowding rule.
		crowd.add(BondTestSupport.spawn(ModEntities.LITHRAGON, pos.method_10263() - 60.5D, 64.0D, -60.5D));
		assertFalse(canSpawn(ModEntities.LITHRAGON, pos, NATURAL));
		assertTrue(canSpawn(ModEntities.LITHRAGON, pos, OTHER_REASON));
		crowd.forEach(LithragonEntity::method_31472);
	}

	@Test
	void startingVillageKeepsSpawnsOutAndOpensPlainsBandToOtherBiomes() {
		class_3218 world = BondTestSupport.settledOverworld();
		resetWorld(world);
		moveFirstPlayer(world, 50500.5D, 64.0D, 0.5D);
		class_2338 center = StartingVillageSavedData.get(world).getCenterPos();
		// Sets field_9424 over a strip of columns running from 140 to 60 blocks north in z of the
		// village center.
		world.setBiome(center.method_10263(), center.method_10260() - 140, center.method_10263(), center.method_10260() - 60, class_1972.field_9424);

		// Measured along z from the village center: 48 blocks is still kept clear for natural
		// spawns, 49 is allowed, and 128 is allowed even inside the field_9424 strip. At 129 the
		// normal biome rule refuses it again.
		assertFalse(canSpawn(ModEntities.LITHRAGON, center.method_10069(0, 0, -48), NATURAL));
		assertTrue(canSpawn(ModEntities.LITHRAGON, center.method_10069(0, 0, -48), OTHER_REASON));
		assertTrue(canSpawn(ModEntities.LITHRAGON, center.method_10069(0, 0, -49), NATURAL));
		assertTrue(canSpawn(ModEntities.LITHRAGON, center.method_10069(0, 0, -128), NATURAL));
		assertFalse(canSpawn(ModEntities.LITHRAGON, center.method_10069(0, 0, -129), NATURAL));
		// Iron Crusher needs at least 96 blocks from the center, refused at 95.
		assertFalse(canSpawn(ModEntities.IRON_CRUSHER, center.method_10069(0, 0, -95), NATURAL));
		assertTrue(canSpawn(ModEntities.IRON_CRUSHER, center.method_10069(0, 0, -96), NATURAL));
		// Dominus Graelion is refused even at 120 blocks.
		assertFalse(canSpawn(ModEntities.DOMINUS_GRAELION, center.method_10069(0, 0, -120), NATURAL));

		// Sets the strip to field_9451 so later tests don't find field_9424 there.
		world.setBiome(center.method_10263(), center.method_10260() - 140, center.method_10263(), center.method_10260() - 60, class_1972.field_9451);
	}

	@Test
	void onlyWildUntamedSpawnDataMobsDespawn() {
		class_3218 world = BondTestSupport.settledOverworld();
		resetWorld(world);
		class_3222 owner = BondTestSupport.joinPlayer("worldjobs_owner");
		moveFirstPlayer(world, 51000.5D, 64.0D, 0.5D);
		// The wild Lithragon is placed 200 blocks from the shared player and the tamed one next to
		// it, so only tame state separates them.
		LithragonEntity wild = BondTestSupport.spawn(ModEntities.LITHRAGON, 51200.5D, 64.0D, 0.5D);
		LithragonEntity tamed = BondTestSupport.spawn(ModEntities.LITHRAGON, 51200.5D, 64.0D, 4.5D);
		BondTestSupport.contract(owner, tamed, ModItems.LITHRAGON_BOND_CERTIFICATE);
		assertTrue(tamed.bondcraft$isTamed());

		// A single tick is enough for the wild one to be removed while the tamed one stays.
		BondTestSupport.tick(1);
		assertTrue(wild.method_31481());
		assertFalse(tamed.method_31481());
		tamed.method_31472();
	}

	@Test
	void naturalInitializeShowsWildEffectSizedByClass() {
		class_3218 world = BondTestSupport.settledOverworld();
		resetWorld(world);
		moveFirstPlayer(world, 51500.5D, 64.0D, 0.5D);
		class_3222 owner = BondTestSupport.joinPlayer("worldjobs_owner");
		LithragonEntity lithragon = BondTestSupport.spawn(ModEntities.LITHRAGON, 51520.5D, 64.0D, 0.5D);
		DominusGraelionEntity graelion = BondTestSupport.spawn(ModEntities.DOMINUS_GRAELION, 51530.5D, 64.0D, 0.5D);
		RiftWispEntity wisp = BondTestSupport.spawn(ModEntities.RIFT_WISP, 51540.5D, 64.0D, 0.5D);
		LithragonEntity tamed = BondTestSupport.spawn(ModEntities.LITHRAGON, 51550.5D, 64.0D, 0.5D);
		BondTestSupport.contract(owner, tamed, ModItems.LITHRAGON_BOND_CERTIFICATE);

		// Calling initialize again on the same mob gives the same 11 particles each time, so the
		// effect does not fire just once. Graelion shows 58, and the null reason, the wisp and a
		// tamed mob show none.
		assertEquals(11L, initializeParticles(world, lithragon, NATURAL));
		assertEquals(11L, initializeParticles(world, lithragon, CHUNK_GENERATION));
		assertEquals(58L, initializeParticles(world, graelion, NATURAL));
		assertEquals(0L, initializeParticles(world, lithragon, OTHER_REASON));
		assertEquals(0L, initializeParticles(world, wisp, NATURAL));
		assertEquals(0L, initializeParticles(world, tamed, NATURAL));
		List.of(lithragon, graelion, wisp, tamed).forEach(class_1308::method_31472);
	}

	private static List<class_1299> spawnTypes(net.minecraft.class_5321<net.minecraft.class_1959> biome) {
		return BiomeModifications.spawns(biome, class_1311.field_6294).stream().map(BiomeModifications.SpawnEntry::type).toList();
	}

	private static boolean canSpawn(class_1299<?> type, class_2338 pos, class_3730 reason) {
		class_3218 world = BondTestSupport.settledOverworld();
		// Uses the world's own field_9229 random for the placement check.
		return class_1317.method_20638(type, world, reason, pos, world.field_9229);
	}

	private static long initializeParticles(class_3218 world, class_1308 mob, class_3730 reason) {
		// Particles are counted as the change in the world's particleCount across one method_5943
		// call.
		long before = world.particleCount;
		mob.method_5943(world, new class_1266(), reason, null, null);
		return world.particleCount - before;
	}

	private static int countLithragons(class_3218 world, class_2338 pos) {
		// The box is pos widened by 64 in every direction, 129 blocks across, and every Lithragon
		// inside it is counted.
		return world.method_8390(LithragonEntity.class, new net.minecraft.class_238(pos).method_1014(64.0D), mob -> true).size();
	}

	private static void resetWorld(class_3218 world) {
		// Time 1000 without rain is the baseline every spawn test starts from, so earlier tests'
		// time or weather changes don't leak in.
		world.setTimeOfDay(1000L);
		world.setRaining(false);
	}

	private static void moveFirstPlayer(class_3218 world, double x, double y, double z) {
		// Moves the shared player, not any player joined by a test, because that is the one whose
		// distance the spawn checks react to.
		BondTestSupport.player().method_14251(world, x, y, z, 0.0F, 0.0F);
	}
}
