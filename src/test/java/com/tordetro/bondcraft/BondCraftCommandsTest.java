/*
 * Drives /bondcraft subcommands through BondTestSupport.command as the test player and
 * Game.runConsoleCommand as the console, then checks the reply text and the saved state they
 * change. The tests share one overworld whose starting village stands at 96 64 0 and whose start
 * spawn is 0 64 0. Tests that move or reset either restore it in a finally block, because the
 * refusal test later asserts both are still at those positions. Refusals are reached by standing
 * in the world from method_3847(class_1937.field_25180) and by flooding ground around FLOOD_X.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.class_1937;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Village and start-spawn commands and portal residue commands, with their refusal paths. */
class BondCraftCommandsTest {
	/**
	 * Position set_start_spawn_here must record after the reset test puts the player back at the
	 * origin.
	 */
	private static final class_2338 START_SPAWN = new class_2338(0, 64, 0);
	/**
	 * x column for the flooded ground and the op player, far from the other tests' areas.
	 */
	private static final int FLOOD_X = 23000;

	/**
	 * One tick before any test lets the server place the default starting village that the locate
	 * checks expect at 96 64 0.
	 */
	@BeforeAll
	static void villagePlaced() {
		BondTestSupport.tick(1);
	}

	@Test
	void locateCommandsReportTheStartingVillageAndStartSpawn() {
		// Player and console must both see the same village and start spawn.
		assertTrue(BondTestSupport.command("/bondcraft locate_starting_village").contains("Starting village: 96 64 0"));
		assertTrue(Game.runConsoleCommand("/bondcraft locate_start_spawn").contains("Start spawn: 0 64 0"));
	}

	@Test
	void placeStartingVillageSavesTheNewCentreClearsWildMobsAndSpawnsResidents() {
		class_3218 world = BondTestSupport.overworld();
		class_2338 spawnBefore = world.method_43126();
		// Standing at x 20500 makes that the placement centre, which the reply confirms as 20500
		// 64 0.
		BondTestSupport.moveTo(world, 20500);
		// One Lithragon 6 blocks from the centre and one 100 blocks away: placing must remove the
		// near one and keep the far one.
		LithragonEntity inside = BondTestSupport.spawn(ModEntities.LITHRAGON, 20506.5, 64, 0.5);
		LithragonEntity outside = BondTestSupport.spawn(ModEntities.LITHRAGON, 20600.5, 64, 0.5);
		try {
			String placed = BondTestSupport.command("/bondcraft place_starting_village");
			assertTrue(placed.contains("Placed the starting village at 20500 64 0"), placed);
			assertTrue(BondTestSupport.command("/bondcraft locate_starting_village").contains("Starting village: 20500 64 0"));
			// World spawn becomes the new centre moved 10 blocks along z.
			assertEquals(new class_2338(20500, 64, 10), world.method_43126());
			assertTrue(inside.method_31481());
			assertFalse(outside.method_31481());
			// A 96-block margin around the new centre must hold exactly one Eil, whose village
			// centre is this one.
			List<EilEntity> eils = world.method_8390(EilEntity.class, new class_238(new class_2338(20500, 64, 0)).method_1014(96), eil -> true);
			assertEquals(1, eils.size());
			assertEquals("Eil", eils.get(0).method_5797().getString());
			assertEquals(new class_2338(20500, 64, 0), eils.get(0).getVillageCenter());
		} finally {
			// Puts back the original village and world spawn and clears the placed area so later
			// tests see the default village.
			BondTestSupport.restoreVillage(world, spawnBefore);
			BondTestSupport.discardAround(world, 20500);
		}
	}

	@Test
	void resetStartingVillageForgetsTheCentreWithoutAutomaticReplacement() {
		class_3218 world = BondTestSupport.overworld();
		class_2338 spawnBefore = world.method_43126();
		try {
			assertTrue(BondTestSupport.command("/bondcraft reset_starting_village").contains("Starting village record reset."));
			// Ticks after the reset show no replacement is placed automatically; the old Eil near
			// VILLAGE is still the only one.
			BondTestSupport.tick(3);
			assertTrue(BondTestSupport.command("/bondcraft locate_starting_village").contains("The starting village has not been placed."));
			assertEquals(1, world.method_8390(EilEntity.class, new class_238(BondTestSupport.VILLAGE).method_1014(96), eil -> true).size());
		} finally {
			BondTestSupport.restoreVillage(world, spawnBefore);
		}
	}

	@Test
	void resetAndSetStartSpawn() {
		class_3218 world = BondTestSupport.overworld();
		StartingSpawnSavedData data = StartingSpawnSavedData.get(world);
		try {
			assertTrue(BondTestSupport.command("/bondcraft reset_start_spawn").contains("Start spawn reset."));
			assertFalse(data.isProcessed());
			assertFalse(data.isInitialPlayerTeleported());
			assertTrue(Game.runConsoleCommand("/bondcraft locate_start_spawn").contains("No start spawn has been set."));
		} finally {
			// Done in finally so the start spawn is set back to 0 64 0 even if an assertion above
			// failed.
			BondTestSupport.player().method_14251(world, 0.5, 64, 0.5, 0, 0);
			assertTrue(BondTestSupport.command("/bondcraft set_start_spawn_here").contains("Start spawn set to 0 64 0"));
		}
		assertEquals(START_SPAWN, data.getSpawnPos());
		assertTrue(data.isInitialPlayerTeleported());
	}

	@Test
	void placeAndSetCommandsRefuseOutsideTheOverworldAndOnFloodedGround() {
		class_3218 world = BondTestSupport.overworld();
		class_3222 player = BondTestSupport.player();
		// Each reply below says the command is refused outside the Overworld while the player
		// stands in this world.
		player.method_14251(Game.server().method_3847(class_1937.field_25180), FLOOD_X + 0.5, 64, 0.5, 0, 0);
		assertTrue(BondTestSupport.command("/bondcraft place_starting_village").contains("Could not place the starting village: NOT_OVERWORLD"));
		assertTrue(BondTestSupport.command("/bondcraft set_start_spawn_here").contains("The start spawn can only be set in the Overworld."));
		assertTrue(BondTestSupport.command("/bondcraft place_residue").contains("Portal residue can only be placed in the Overworld."));

		// Floods first, then stands the player at y 65 over the water and ticks once before the
		// commands look for ground.
		flood(world);
		player.method_14251(world, FLOOD_X + 0.5, 65, 0.5, 0, 0);
		BondTestSupport.tick(1);
		assertTrue(BondTestSupport.command("/bondcraft place_starting_village").contains("Could not place the starting village: NO_SAFE_POSITION"));
		assertTrue(BondTestSupport.command("/bondcraft set_start_spawn_here").contains("No safe ground nearby."));
		assertTrue(BondTestSupport.command("/bondcraft place_residue").contains("Could not place portal residue: FLUID"));
		// Failed attempts must leave the saved village and start spawn as they were.
		assertTrue(BondTestSupport.command("/bondcraft locate_starting_village").contains("Starting village: 96 64 0"));
		assertTrue(Game.runConsoleCommand("/bondcraft locate_start_spawn").contains("Start spawn: 0 64 0"));
	}

	@Test
	void placeAndLocateResidue() {
		class_3218 world = BondTestSupport.overworld();
		BondTestSupport.moveTo(world, 24000);
		String placed = BondTestSupport.command("/bondcraft place_residue");
		assertTrue(placed.startsWith("Placed portal residue at "), placed);
		// Reads the coordinates back from the reply so the remaining checks use the centre
		// actually chosen.
		class_2338 center = parse(placed.trim().substring("Placed portal residue at ".length()));
		// The centre must lie within 128 blocks of where the player stood; both sides are squared
		// distances.
		assertTrue(center.method_10262(new class_2338(24000, 64, 0)) <= 128 * 128);
		assertTrue(PortalResidueSavedData.get(world).getCenters().contains(center));
		assertTrue(BondTestSupport.command("/bondcraft locate_residue").contains("Nearest portal residue: " + format(center)));
		// The console's reply must match the saved centre nearest world spawn, computed here from
		// PortalResidueSavedData.
		class_2338 spawn = world.method_43126();
		class_2338 nearestToSpawn = PortalResidueSavedData.get(world).getCenters().stream()
				.min(java.util.Comparator.comparingDouble(c -> c.method_10262(spawn))).orElseThrow();
		assertTrue(Game.runConsoleCommand("/bondcraft locate_residue").contains("Nearest portal residue: " + format(nearestToSpawn)));
	}

	@Test
	void residueChanceAndDebugSettingsAreReportedAndBroadcastToOps() {
		class_3222 op = BondTestSupport.joinPlayer("ResidueOp");
		op.method_14251(BondTestSupport.overworld(), FLOOD_X + 0.5, 65, 0.5, 0, 0);
		// Permission level 2 makes this player an op, who should receive the broadcast of setting
		// changes.
		op.setPermissionLevel(2);
		// Count before the commands; the first new message must be the 4096 broadcast.
		int before = op.messages.size();
		try {
			assertTrue(BondTestSupport.command("/bondcraft set_residue_chance 4096").contains("Portal residue chance is now 1 in 4096 per chunk."));
			assertEquals(4096, PortalResidueManager.getChunkChance());
			assertTrue(BondTestSupport.command("/bondcraft set_residue_chance 1").contains("Portal residue chance is now 1 in 1 per chunk."));
			// 0 and 4097 fall outside the 1 to 4096 argument range, are rejected by the parser,
			// and leave the chance at 1.
			assertTrue(BondTestSupport.command("/bondcraft set_residue_chance 0").contains("Integer must not be less than 1"));
			assertTrue(BondTestSupport.command("/bondcraft set_residue_chance 4097").contains("Integer must not be more than 4096"));
			assertEquals(1, PortalResidueManager.getChunkChance());
			assertTrue(BondTestSupport.command("/bondcraft set_residue_debug true").contains("Portal residue debug logging: true"));
			assertTrue(PortalResidueManager.isDebugLogsEnabled());
			assertTrue(op.messages.get(before).getString().contains("Portal residue chance is now 1 in 4096 per chunk."));
		} finally {
			// Restores the chance to 32 and debug off, and removes the op player from the player
			// list.
			BondTestSupport.command("/bondcraft set_residue_chance 32");
			BondTestSupport.command("/bondcraft set_residue_debug false");
			Game.server().method_3760().remove(op);
		}
	}

	/**
	 * Expects exactly "x y z" separated by single spaces; any other form throws.
	 */
	private static class_2338 parse(String xyz) {
		String[] parts = xyz.split(" ");
		return new class_2338(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}

	private static String format(class_2338 pos) {
		return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
	}


	/** Water over the grass of a 211-block square (and desert there), so no spot near FLOOD_X is dry, flat ground. */
	private static void flood(class_3218 world) {
		// The biome box reaches 140 blocks from FLOOD_X, beyond the 105-block water square.
		world.setBiome(FLOOD_X - 140, -140, FLOOD_X + 140, 140, class_1972.field_9424);
		// x from FLOOD_X - 105 to FLOOD_X + 105 inclusive is 211 columns, and z the same, so 211 *
		// 211 = 44521 water blocks at y 64.
		for (int x = FLOOD_X - 105; x <= FLOOD_X + 105; x++) {
			for (int z = -105; z <= 105; z++) {
				world.method_8652(new class_2338(x, 64, z), class_2246.field_10382.method_9564(), 3);
			}
		}
	}
}
