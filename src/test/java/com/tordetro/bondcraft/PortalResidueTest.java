/*
 * Checks where portal residue centers appear when chunks load and how many particles a residue
 * makes at night, reading the centers from PortalResidueSavedData and the particles from the
 * world's particleCount. Placement tests keep one order: drainQueuedChunks, then the biomes from
 * prepareDesertWithPlainsPatch plus any change the test adds, then
 * loadRegionAndCollectNewResidues, which compares the saved centers before and after a load. Each
 * test works at its own distant x.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.class_1937;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Portal residue placement on chunk load, and residue ambience. */
class PortalResidueTest {
	@Test
	void loadedChunksGetOneResidueOnAPlainsPatchAndKeepTheirSpacing() {
		class_3218 world = BondTestSupport.settledOverworld();
		class_2338 patchA = new class_2338(57000, 64, 0);
		class_2338 patchB = new class_2338(57150, 64, 0);
		// Comes before the biome changes, so the 800 ticks spent back at 0.5, 64, 0.5 pass while
		// this region is still unprepared.
		drainQueuedChunks();
		prepareDesertWithPlainsPatch(world, 57075, patchA);
		// Gives patchB the same 4 by 4 field_9451 square that patchA gets. Both lie 75 from 57075,
		// inside the ±200 window that is inspected, yet only one new center is allowed.
		world.setBiome(patchB.method_10263(), 0, patchB.method_10263() + 3, 3, class_1972.field_9451);

		List<class_2338> placed = loadRegionAndCollectNewResidues(world, 57075);

		assertEquals(1, placed.size());
		class_2338 center = placed.get(0);
		// Either patch may get the residue, so a center inside either square passes.
		assertTrue(inPatch(center, patchA) || inPatch(center, patchB), center.toString());
		assertTrue(world.method_8320(center.method_10074()).method_27852(class_2246.field_22423));
		assertTrue(world.method_8320(center).method_27852(class_2246.field_27161));
	}

	@Test
	void residueNeedsOpenSkyNaturalGroundAndAFlatFootprint() {
		class_3218 world = BondTestSupport.settledOverworld();
		// Each defect spoils the square at offset 1, 1 in one way: an OAK_LEAVES block six above,
		// a field_10161 block one below, or a field_10566 column at heights 0 to 2.
		List<Consumer<class_2338>> defects = List.of(
				patch -> world.method_8652(patch.method_10069(1, 6, 1), class_2246.OAK_LEAVES.method_9564(), 3),
				patch -> world.method_8652(patch.method_10069(1, -1, 1), class_2246.field_10161.method_9564(), 3),
				patch -> {
					for (int y = 0; y < 3; y++) {
						world.method_8652(patch.method_10069(1, y, 1), class_2246.field_10566.method_9564(), 3);
					}
				});
		drainQueuedChunks();
		int regionX = 57600;
		for (Consumer<class_2338> defect : defects) {
			class_2338 patch = new class_2338(regionX, 64, 0);
			prepareDesertWithPlainsPatch(world, regionX, patch);
			defect.accept(patch);
			assertEquals(List.of(), loadRegionAndCollectNewResidues(world, regionX));
			// Regions 400 apart (57600, 58000, 58400) keep each defect's ±200 window apart from
			// the next, meeting it only at the shared edge.
			regionX += 400;
		}
	}

	@Test
	void residueGivesOffDustAtNightForAPlayerWithin44() {
		class_3218 world = BondTestSupport.settledOverworld();
		int x = 59400;
		world.setBiome(x - 250, -250, x + 250, 250, class_1972.field_9424);
		BondTestSupport.player().method_14251(world, x + 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
		BondTestSupport.tick(1);
		List<class_2338> before = PortalResidueSavedData.get(world).getCenters();
		BondTestSupport.command("/bondcraft place_residue");
		List<class_2338> after = new ArrayList<>(PortalResidueSavedData.get(world).getCenters());
		after.removeAll(before);
		class_2338 center = after.get(0);

		world.setTimeOfDay(14000L);
		long far = quietestNightPulse(world, center.method_10263() + 0.5D + 45.0D, center.method_10260() + 0.5D);
		long near = quietestNightPulse(world, center.method_10263() + 0.5D + 44.0D, center.method_10260() + 0.5D);
		assertTrue(near > far, "near " + near + " far " + far);
		world.setTimeOfDay(1000L);
	}

	/**
	 * Each of five pulses ticks with the player held at playerX, playerZ until method_8510() is a
	 * multiple of 80. Because before is reset on every pass, only the particles from that last
	 * tick count. Returning the smallest pulse means near > far holds only if even the quietest
	 * near pulse beats the quietest far one.
	 */
	private static long quietestNightPulse(class_3218 world, double playerX, double playerZ) {
		class_3222 player = BondTestSupport.player();
		player.method_31549().field_7477 = true;
		long quietest = Long.MAX_VALUE;
		for (int pulse = 0; pulse < 5; pulse++) {
			long before;
			do {
				player.method_14251(world, playerX, 64.0D, playerZ, 0.0F, 0.0F);
				before = world.particleCount;
				BondTestSupport.tick(1);
			} while (world.method_8510() % 80L != 0L);
			quietest = Math.min(quietest, world.particleCount - before);
		}
		player.method_31549().field_7477 = false;
		return quietest;
	}

	private static void prepareDesertWithPlainsPatch(class_3218 world, int regionX, class_2338 patch) {
		world.setBiome(regionX - 200, -200, regionX + 200, 200, class_1972.field_9424);
		world.setBiome(patch.method_10263(), patch.method_10260(), patch.method_10263() + 3, patch.method_10260() + 3, class_1972.field_9451);
	}

	private static void drainQueuedChunks() {
		BondTestSupport.player().method_14251(Game.server().method_3847(class_1937.field_25180), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
		BondTestSupport.tick(800);
	}

	/**
	 * The chance read first is put back after the 100-tick load, so set_residue_chance 1 does not
	 * carry into later tests.
	 */
	private static List<class_2338> loadRegionAndCollectNewResidues(class_3218 world, int regionX) {
		int chance = PortalResidueManager.getChunkChance();
		List<class_2338> before = PortalResidueSavedData.get(world).getCenters();
		BondTestSupport.command("/bondcraft set_residue_chance 1");
		BondTestSupport.player().method_14251(world, regionX + 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
		BondTestSupport.tick(100);
		BondTestSupport.command("/bondcraft set_residue_chance " + chance);
		// Edits a copy, never the list getCenters returned. The filter then drops centers more
		// than 200 from regionX or from 0, the square that prepareDesertWithPlainsPatch covers.
		List<class_2338> placed = new ArrayList<>(PortalResidueSavedData.get(world).getCenters());
		placed.removeAll(before);
		placed.removeIf(pos -> Math.abs(pos.method_10263() - regionX) > 200 || Math.abs(pos.method_10260()) > 200);
		return placed;
	}

	private static boolean inPatch(class_2338 pos, class_2338 patch) {
		return pos.method_10263() >= patch.method_10263() && pos.method_10263() <= patch.method_10263() + 3
				&& pos.method_10260() >= patch.method_10260() && pos.method_10260() <= patch.method_10260() + 3;
	}
}
