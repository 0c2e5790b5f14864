/*
 * Places and keeps up the starting village's resident NPCs on the server side. spawnEilIfMissing
 * is the entry point. For each resident kind it looks for existing ones in a box around the
 * village center, reapplies the village setup to every one it finds, and creates a new entity only
 * when none is present. It handles Eil first, then Nagi, Roan, the village Smile Robot Type-1 and
 * Nyan, in that fixed order. Spawn spots come from each resident's list of preferred offsets,
 * tested against the surface, with a shared ring search as the fallback. findExistingVillageCenter
 * lets callers recover a center already stored on a nearby Eil.
 */
package com.tordetro.bondcraft;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

public final class StartingVillageNpcSpawner {

    /**
     * Half-width in blocks of the box used to detect existing residents. A resident farther than
     * this from the center on any axis is not seen, so another one of its kind gets spawned.
     */
    private static final int SEARCH_RADIUS = 96;
    /**
     * Translatable names are built once and reused on every configure call, while Nyan's name is
     * built anew on each call.
     */
    private static final class_2561 EIL_NAME = class_2561.method_43471("entity.bondcraft.eil");
    private static final class_2561 NAGI_NAME = class_2561.method_43471("entity.bondcraft.nagi");
    private static final class_2561 ROAN_NAME = class_2561.method_43471("entity.bondcraft.roan");

    private StartingVillageNpcSpawner() {
    }

    /**
     * Returns the stored village center of the nearest Eil that has one, searching within
     * searchRadius on each axis. It returns empty when no such Eil exists or when level or
     * searchCenter is null. Distance is horizontal only, because each Eil is measured at its own
     * Y. Example: with searchCenter (0,64,0) and Eils at (10,64,0) and (3,100,4), the second wins,
     * since its squared distance is 9+16=25 against 100.
     */
    public static Optional<class_2338> findExistingVillageCenter(class_3218 level, class_2338 searchCenter, int searchRadius) {
        if (level == null || searchCenter == null) {
            return Optional.empty();
        }

        // The single block is expanded by searchRadius in every direction, so (0,64,0) with 96
        // spans -96 to 97 on each axis.
        class_238 area = new class_238(searchCenter).method_1014(searchRadius);
        return level.method_8390(EilEntity.class, area, eil -> eil.getVillageCenter() != null)
                .stream()
                .min(Comparator.comparingDouble(eil -> eil.method_5649(
                        searchCenter.method_10263() + 0.5D,
                        eil.method_23318(),
                        searchCenter.method_10260() + 0.5D
                )))
                .map(EilEntity::getVillageCenter)
                .map(class_2338::method_10062);
    }

    /**
     * Does nothing for a null center or on the client side (field_9236). Spawns at most one Eil
     * per call. It always goes on to the other residents, even when Eil creation fails, so a
     * missing Eil never blocks them.
     */
    public static void spawnEilIfMissing(class_3218 level, class_2338 villageCenter) {
        if (villageCenter == null || level.field_9236) {
            return;
        }

        List<EilEntity> existing = level.method_18467(
                EilEntity.class,
                new class_238(villageCenter).method_1014(SEARCH_RADIUS)
        );

        // Every Eil found is retagged with this center, even when there are several, so repeated
        // calls keep their setup current.
        if (!existing.isEmpty()) {
            for (EilEntity eil : existing) {
                configureEil(eil, villageCenter);
            }
            spawnOtherVillageResidentsIfMissing(level, villageCenter);
            return;
        }

        // Creation can return null; that case is logged and skipped instead of thrown.
        EilEntity eil = ModEntities.EIL.method_5883(level);
        if (eil == null) {
            BondCraft.LOGGER.warn("Could not create Eil entity for starting village at {}", formatPos(villageCenter));
            spawnOtherVillageResidentsIfMissing(level, villageCenter);
            return;
        }

        class_2338 spawnPos = findSpawnPos(level, villageCenter);
        // Configuration runs before positioning and before the entity is added to the world, so it
        // enters the world already persistent, invulnerable and named.
        configureEil(eil, villageCenter);
        // Centered in the block (+0.5 on X and Z) at the surface Y, facing yaw 180 with level
        // pitch.
        eil.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, 180.0F, 0.0F);
        level.method_8649(eil);
        BondCraft.LOGGER.info("Spawned Eil at {} for starting village centered at {}", formatPos(spawnPos), formatPos(villageCenter));

        spawnOtherVillageResidentsIfMissing(level, villageCenter);
    }

    /**
     * Each check stands alone, so a creation failure for one resident does not stop the later
     * ones.
     */
    private static void spawnOtherVillageResidentsIfMissing(class_3218 level, class_2338 villageCenter) {
        spawnNagiIfMissing(level, villageCenter);
        spawnRoanIfMissing(level, villageCenter);
        spawnVillageBondMobIfMissing(level, villageCenter);
        spawnNyanIfMissing(level, villageCenter);
    }

    /**
     * Follows the Eil pattern: reconfigure every Nagi in the box, or create one at a Nagi spot
     * facing yaw 165.
     */
    private static void spawnNagiIfMissing(class_3218 level, class_2338 villageCenter) {
        List<NagiEntity> existing = level.method_18467(
                NagiEntity.class,
                new class_238(villageCenter).method_1014(SEARCH_RADIUS)
        );

        if (!existing.isEmpty()) {
            for (NagiEntity nagi : existing) {
                configureNagi(nagi, villageCenter);
            }
            return;
        }

        NagiEntity nagi = ModEntities.NAGI.method_5883(level);
        if (nagi == null) {
            BondCraft.LOGGER.warn("Could not create Nagi entity for starting village at {}", formatPos(villageCenter));
            return;
        }

        class_2338 spawnPos = findNagiSpawnPos(level, villageCenter);
        configureNagi(nagi, villageCenter);
        nagi.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, 165.0F, 0.0F);
        level.method_8649(nagi);
        BondCraft.LOGGER.info("Spawned Nagi at {} for starting village centered at {}", formatPos(spawnPos), formatPos(villageCenter));
    }

    /**
     * Only robots that pass isStartingVillageAmbientMob count, so other Smile Robot Type-1
     * entities in range neither block a spawn nor get reconfigured.
     */
    private static void spawnVillageBondMobIfMissing(class_3218 level, class_2338 villageCenter) {
        List<SmileRobotType1Entity> existing = level.method_8390(
                SmileRobotType1Entity.class,
                new class_238(villageCenter).method_1014(SEARCH_RADIUS),
                SmileRobotType1Entity::isStartingVillageAmbientMob
        );

        if (!existing.isEmpty()) {
            for (SmileRobotType1Entity robot : existing) {
                configureVillageBondMob(robot, villageCenter);
            }
            return;
        }

        SmileRobotType1Entity robot = ModEntities.SMILE_ROBOT_TYPE1.method_5883(level);
        if (robot == null) {
            BondCraft.LOGGER.warn("Could not create village Smile Robot Type-1 for starting village at {}", formatPos(villageCenter));
            return;
        }

        class_2338 spawnPos = findVillageBondMobSpawnPos(level, villageCenter);
        configureVillageBondMob(robot, villageCenter);
        robot.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, 135.0F, 0.0F);
        level.method_8649(robot);
        BondCraft.LOGGER.info("Spawned village Smile Robot Type-1 at {} for starting village centered at {}",
                formatPos(spawnPos), formatPos(villageCenter));
    }

    /**
     * Same pattern as Nagi, with Roan's own spots and yaw 210.
     */
    private static void spawnRoanIfMissing(class_3218 level, class_2338 villageCenter) {
        List<RoanEntity> existing = level.method_18467(
                RoanEntity.class,
                new class_238(villageCenter).method_1014(SEARCH_RADIUS)
        );

        if (!existing.isEmpty()) {
            for (RoanEntity roan : existing) {
                configureRoan(roan, villageCenter);
            }
            return;
        }

        RoanEntity roan = ModEntities.ROAN.method_5883(level);
        if (roan == null) {
            BondCraft.LOGGER.warn("Could not create Roan entity for starting village at {}", formatPos(villageCenter));
            return;
        }

        class_2338 spawnPos = findRoanSpawnPos(level, villageCenter);
        configureRoan(roan, villageCenter);
        roan.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, 210.0F, 0.0F);
        level.method_8649(roan);
        BondCraft.LOGGER.info("Spawned Roan at {} for starting village centered at {}", formatPos(spawnPos), formatPos(villageCenter));
    }

    /**
     * Only Nyans that pass isVillageShopNyan count. The spawn spot is the stall home from
     * StartingVillageNyanStallBuilder instead of a surface search, so its Y is the village
     * center's Y and canStandAt never checks it.
     */
    private static void spawnNyanIfMissing(class_3218 level, class_2338 villageCenter) {
        List<NyanEntity> existing = level.method_8390(
                NyanEntity.class,
                new class_238(villageCenter).method_1014(SEARCH_RADIUS),
                NyanEntity::isVillageShopNyan
        );

        if (!existing.isEmpty()) {
            for (NyanEntity nyan : existing) {
                configureNyan(nyan, level, villageCenter);
            }
            return;
        }

        NyanEntity nyan = ModEntities.NYAN.method_5883(level);
        if (nyan == null) {
            BondCraft.LOGGER.warn("Could not create Nyan entity for starting village at {}", formatPos(villageCenter));
            return;
        }

        class_2338 spawnPos = StartingVillageNyanStallBuilder.getHomePos(level, villageCenter);
        configureNyan(nyan, level, villageCenter);
        // Raised 0.05 above the block's Y.
        nyan.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264() + 0.05D, spawnPos.method_10260() + 0.5D, 135.0F, 0.0F);
        level.method_8649(nyan);
        BondCraft.LOGGER.info("Spawned Nyan at {} for starting village centered at {}", formatPos(spawnPos), formatPos(villageCenter));
    }

    /**
     * Stores the center, marks the entity persistent and invulnerable (method_5971, method_5684),
     * sets the name and passes false to method_5880.
     */
    private static void configureEil(EilEntity eil, class_2338 villageCenter) {
        eil.setVillageCenter(villageCenter);
        eil.method_5971();
        eil.method_5684(true);
        eil.method_5665(EIL_NAME);
        eil.method_5880(false);
    }

    /**
     * Beyond the Eil setup, it clears the target with null and stops current navigation, so a
     * reconfigured resident drops whatever it was doing.
     */
    private static void configureNagi(NagiEntity nagi, class_2338 villageCenter) {
        nagi.setVillageCenter(villageCenter);
        nagi.method_5971();
        nagi.method_5684(true);
        nagi.method_5665(NAGI_NAME);
        nagi.method_5880(false);
        nagi.method_5980(null);
        nagi.method_5942().method_6340();
    }

    private static void configureRoan(RoanEntity roan, class_2338 villageCenter) {
        roan.setVillageCenter(villageCenter);
        roan.method_5971();
        roan.method_5684(true);
        roan.method_5665(ROAN_NAME);
        roan.method_5880(false);
        roan.method_5980(null);
        roan.method_5942().method_6340();
    }
    /**
     * No custom name is set. The center goes in through setStartingVillageAmbientMob, the same
     * flag the filter in spawnVillageBondMobIfMissing tests.
     */
    private static void configureVillageBondMob(SmileRobotType1Entity robot, class_2338 villageCenter) {
        robot.setStartingVillageAmbientMob(villageCenter);
        robot.method_5971();
        robot.method_5684(true);
        robot.method_5980(null);
        robot.method_5942().method_6340();
    }

    /**
     * The home is recomputed from the builder on every call, so it follows whichever center is
     * passed in.
     */
    private static void configureNyan(NyanEntity nyan, class_3218 level, class_2338 villageCenter) {
        nyan.setVillageShopHome(StartingVillageNyanStallBuilder.getHomePos(level, villageCenter));
        nyan.method_5971();
        nyan.method_5684(true);
        nyan.method_5665(class_2561.method_43471("entity.bondcraft.nyan"));
        nyan.method_5880(false);
        nyan.method_5980(null);
        nyan.method_5942().method_6340();
    }

    /**
     * Tries five fixed offsets in order, each lifted to the heightmap top of its column, and
     * returns the first one where canStandAt holds. If none does, it falls back to findSpawnPos.
     * Example: center (100,64,50) tries column (98,52) first.
     */
    private static class_2338 findVillageBondMobSpawnPos(class_3218 level, class_2338 villageCenter) {
        class_2338[] preferredPositions = new class_2338[] {
                villageCenter.method_10069(-2, 0, 2),
                villageCenter.method_10069(2, 0, 2),
                villageCenter.method_10069(-3, 0, 4),
                villageCenter.method_10069(3, 0, 4),
                villageCenter.method_10069(0, 0, 5)
        };

        for (class_2338 preferred : preferredPositions) {
            int y = level.method_8624(class_2902.class_2903.field_13203, preferred.method_10263(), preferred.method_10260());
            class_2338 pos = new class_2338(preferred.method_10263(), y, preferred.method_10260());
            if (canStandAt(level, pos)) {
                return pos;
            }
        }

        return findSpawnPos(level, villageCenter);
    }

    /**
     * Same scheme as findVillageBondMobSpawnPos, using Nagi's offsets.
     */
    private static class_2338 findNagiSpawnPos(class_3218 level, class_2338 villageCenter) {
        class_2338[] preferredPositions = new class_2338[] {
                villageCenter.method_10069(-4, 0, 6),
                villageCenter.method_10069(-7, 0, 8),
                villageCenter.method_10069(4, 0, 7),
                villageCenter.method_10069(-2, 0, 3),
                villageCenter.method_10069(1, 0, 5)
        };

        for (class_2338 preferred : preferredPositions) {
            int y = level.method_8624(class_2902.class_2903.field_13203, preferred.method_10263(), preferred.method_10260());
            class_2338 pos = new class_2338(preferred.method_10263(), y, preferred.method_10260());
            if (canStandAt(level, pos)) {
                return pos;
            }
        }

        return findSpawnPos(level, villageCenter);
    }

    /**
     * Same scheme, with offsets 8 to 12 blocks out on X, which places Roan away from the center.
     */
    private static class_2338 findRoanSpawnPos(class_3218 level, class_2338 villageCenter) {
        class_2338[] preferredPositions = new class_2338[] {
                villageCenter.method_10069(12, 0, -4),
                villageCenter.method_10069(-12, 0, -4),
                villageCenter.method_10069(10, 0, 8),
                villageCenter.method_10069(-10, 0, 8),
                villageCenter.method_10069(8, 0, -11)
        };

        for (class_2338 preferred : preferredPositions) {
            int y = level.method_8624(class_2902.class_2903.field_13203, preferred.method_10263(), preferred.method_10260());
            class_2338 pos = new class_2338(preferred.method_10263(), y, preferred.method_10260());
            if (canStandAt(level, pos)) {
                return pos;
            }
        }

        return findSpawnPos(level, villageCenter);
    }

    /**
     * Starts at center+(3,0,4) on the surface. If that spot fails, it scans square rings of radius
     * 1 to 8 around it, 8 × radius columns each and 288 in all. The scan runs dx, then dz, so the
     * first valid column in that order wins, not the nearest one. If nothing fits, it returns the
     * unchecked preferred spot, so callers always get a position.
     */
    private static class_2338 findSpawnPos(class_3218 level, class_2338 villageCenter) {
        class_2338 preferred = villageCenter.method_10069(3, 0, 4);
        int y = level.method_8624(class_2902.class_2903.field_13203, preferred.method_10263(), preferred.method_10260());
        class_2338 pos = new class_2338(preferred.method_10263(), y, preferred.method_10260());
        if (canStandAt(level, pos)) {
            return pos;
        }

        // Search square rings of growing radius around the preferred spot
        for (int radius = 1; radius <= 8; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only cells on the ring's edge, since the inner cells were checked at
                    // smaller radii.
                    if (Math.abs(dx) == radius || Math.abs(dz) == radius) {
                        int x = preferred.method_10263() + dx;
                        int z = preferred.method_10260() + dz;
                        int surfaceY = level.method_8624(class_2902.class_2903.field_13203, x, z);
                        class_2338 candidate = new class_2338(x, surfaceY, z);
                        if (canStandAt(level, candidate)) {
                            return candidate;
                        }
                    }
                }
            }
        }

        return pos;
    }

    /**
     * The block below must be neither air nor pass method_51176, and the block at pos and the one
     * above must both be air, leaving two clear blocks for the body.
     */
    private static boolean canStandAt(class_3218 level, class_2338 pos) {
        return !level.method_8320(pos.method_10074()).method_26215()
                && !level.method_8320(pos.method_10074()).method_51176()
                && level.method_8320(pos).method_26215()
                && level.method_8320(pos.method_10084()).method_26215();
    }

    /**
     * Formats as space-separated "x y z" for log messages.
     */
    private static String formatPos(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }
}
