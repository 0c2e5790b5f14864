/*
 * Adds the mod's mobs to world spawning in two ways. Registration installs a placement predicate
 * for every spawn-data entry and a biome spawn entry for each enabled one, then hooks two
 * end-of-tick handlers that run extra spawns around a randomly chosen player. The regular handler
 * picks a mob class and tries up to eight positions, each passing candidate selection, the
 * natural-spawn check, a ground check, a per-type local cap and group placement. The boss handler
 * makes one LARGE_BOSS attempt per run. Each handler owns one static tick counter, which lives as
 * long as the loaded class.
 */
package com.tordetro.bondcraft;

import java.util.Locale;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_5819;

public class ModSpawns {

    /**
     * Ticks between regular attempts; the counter has to reach this value, so a run happens on
     * every 20th tick.
     */
    private static final int AUXILIARY_SPAWN_INTERVAL_TICKS = 20;
    /**
     * Compared with a float draw; draws below 0.15 go ahead, so about 15% of runs try to spawn.
     */
    private static final float AUXILIARY_SPAWN_CHANCE = 0.15F;

    private static final int AUXILIARY_SPAWN_MIN_GROUP_SIZE = 1;
    /**
     * Group members are offset by -2 to 2 blocks on X and Z from the chosen spawn position.
     */
    private static final int AUXILIARY_SPAWN_GROUP_SPREAD = 2;

    /**
     * Upper bound of the draw in pickAuxiliaryClass; its thresholds 50, 80 and 95 split this range
     * of 100.
     */
    private static final int AUXILIARY_CLASS_PICK_TOTAL_WEIGHT = 100;
    private static final int AUXILIARY_CLASS_PICK_RETRIES = 4;
    /**
     * Each of these attempts picks a new class and a new position.
     */
    private static final int AUXILIARY_SPAWN_POSITION_RETRIES = 8;

    /**
     * 20 * 60 = 1200 ticks between boss runs.
     */
    private static final int AUXILIARY_BOSS_SPAWN_INTERVAL_TICKS = 20 * 60;
    private static final float AUXILIARY_BOSS_SPAWN_CHANCE = 0.03F;
    /**
     * Bosses are placed 96 to 160 blocks from the player, farther out than any regular class rule.
     */
    private static final int AUXILIARY_BOSS_MIN_RADIUS = 96;
    private static final int AUXILIARY_BOSS_MAX_RADIUS = 160;
    /**
     * Half-width of the box searched for existing large bosses; with a maximum of one nearby, a
     * single boss inside it blocks the spawn.
     */
    private static final int AUXILIARY_BOSS_LIMIT_RADIUS = 256;
    private static final int AUXILIARY_BOSS_MAX_NEARBY = 1;
    private static final int AUXILIARY_BOSS_STARTING_VILLAGE_KEEP_OUT_RADIUS = 128;

    private static int auxiliarySpawnTickCounter = 0;
    private static int auxiliaryBossSpawnTickCounter = 0;

    /**
     * Needs to run once during mod setup; each call registers another pair of tick handlers, and
     * both handlers of a kind advance the same static counter, so a second call would halve the
     * interval.
     */
    public static void registerModSpawns() {
        for (BondCraftSpawnData data : BondCraftSpawnRules.allSpawnData()) {
            // Runs before the spawnEnabled check, so disabled entries still get the
            // canNaturalSpawn predicate as their placement rule.
            class_1317.method_20637(
                    data.entityType(),
                    class_1317.class_1319.field_6317,
                    class_2902.class_2903.field_13203,
                    BondCraftSpawnRules::canNaturalSpawn
            );

            if (!data.spawnEnabled()) {
                continue;
            }

            // An entry marked allBiomes matches every biome; an entry whose biome is field_9451
            // also matches field_9455 and field_34470; any other entry matches only its own biome
            // key.
            BiomeModifications.addSpawn(
                    data.allBiomes()
                            ? BiomeSelectors.all()
                            : (data.biome() == class_1972.field_9451
                                    ? BiomeSelectors.includeByKey(
                                            class_1972.field_9451,
                                            class_1972.field_9455,
                                            class_1972.field_34470
                                    )
                                    : BiomeSelectors.includeByKey(data.biome())),
                    class_1311.field_6294,
                    data.entityType(),
                    data.spawnWeight(),
                    data.minGroupSize(),
                    data.maxGroupSize()
            );
        }

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            auxiliarySpawnTickCounter++;

            if (auxiliarySpawnTickCounter < AUXILIARY_SPAWN_INTERVAL_TICKS) {
                return;
            }

            // Reset comes before the chance roll, so a miss still waits a full 20 ticks before the
            // next try.
            auxiliarySpawnTickCounter = 0;

            // Spawning is tried only in this world. A chosen player in a different world skips
            // the attempt.
            class_3218 world = server.method_30002();
            class_5819 random = world.field_9229;

            if (random.method_43057() >= AUXILIARY_SPAWN_CHANCE) {
                return;
            }

            java.util.List<class_3222> players = server.method_3760().method_14571();
            if (players.isEmpty()) {
                return;
            }

            // The player is drawn with equal odds from the list, so with several players a player
            // in another world can use up this run.
            class_3222 player = players.get(random.method_43048(players.size()));
            if (player.method_37908() != world) {
                return;
            }
            tryAuxiliarySpawn(world, player, random);
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            auxiliaryBossSpawnTickCounter++;

            if (auxiliaryBossSpawnTickCounter < AUXILIARY_BOSS_SPAWN_INTERVAL_TICKS) {
                return;
            }

            // Reset before the 3% roll; on average about one run in 33 reaches the spawn attempt.
            auxiliaryBossSpawnTickCounter = 0;

            class_3218 world = server.method_30002();
            class_5819 random = world.field_9229;

            if (random.method_43057() >= AUXILIARY_BOSS_SPAWN_CHANCE) {
                logAuxiliaryBossSpawn(null, null, false, "chance_miss");
                return;
            }

            java.util.List<class_3222> players = server.method_3760().method_14571();
            if (players.isEmpty()) {
                logAuxiliaryBossSpawn(null, null, false, "no_player");
                return;
            }

            class_3222 player = players.get(random.method_43048(players.size()));
            if (player.method_37908() != world) {
                return;
            }
            tryAuxiliaryBossSpawn(world, player, random);
        });
    }

    /**
     * Stops at the first attempt that spawns at least one mob; after eight failed attempts nothing
     * is spawned.
     */
    private static void tryAuxiliarySpawn(class_3218 world, class_3222 player, class_5819 random) {
        String lastFailure = "no_attempt";

        for (int attempt = 1; attempt <= AUXILIARY_SPAWN_POSITION_RETRIES; attempt++) {
            BondMobClass selectedClass = pickAuxiliaryClass(random);
            AuxiliaryClassRule rule = AuxiliaryClassRule.forClass(selectedClass);

            // forClass returns null only for LARGE_BOSS, AWAKENED and RAID, none of which
            // pickAuxiliaryClass returns.
            if (rule == null) {
                lastFailure = "unsupported_class";
                continue;
            }

            // The search ring depends on the class, for example 18 to 48 blocks for LOWER and 64
            // to 96 for MEDIUM_BOSS.
            class_2338 spawnPos = randomSpawnPosAroundPlayer(world, player, random, rule.minSpawnRadius(), rule.maxSpawnRadius());
            // Candidates are filtered against the position's biome, so the position is chosen
            // first.
            SelectedAuxiliarySpawn selected = selectAuxiliarySpawn(world, spawnPos, selectedClass, random);

            if (selected == null) {
                lastFailure = "no_candidate";
                logAuxiliarySpawn(null, selectedClass, spawnPos, false, lastFailure);
                continue;
            }

            BondCraftSpawnRules.SpawnCheckResult spawnCheck = BondCraftSpawnRules.checkNaturalSpawn(
                    selected.data().entityType(),
                    world,
                    class_3730.field_16459,
                    spawnPos,
                    world.field_9229
            );

            if (!spawnCheck.allowed()) {
                lastFailure = spawnCheck.reasonText();
                logAuxiliarySpawn(selected.data(), selected.mobClass(), spawnPos, false, lastFailure);
                continue;
            }

            if (!isValidAuxiliarySpawnGround(world, spawnPos)) {
                lastFailure = "invalid_ground";
                logAuxiliarySpawn(selected.data(), selected.mobClass(), spawnPos, false, lastFailure);
                continue;
            }

            // Counts only entities of the selected type, not the whole class, in a box reaching
            // localCountRadius along each axis from the spawn position.
            int nearbyCount = world.method_8390(
                    class_1297.class,
                    new class_238(spawnPos).method_1014(rule.localCountRadius()),
                    entity -> entity.method_5864() == selected.data().entityType()
            ).size();

            if (nearbyCount >= rule.maxLocalCount()) {
                lastFailure = "auxiliary_local_cap";
                logAuxiliarySpawn(selected.data(), selected.mobClass(), spawnPos, false, lastFailure);
                continue;
            }

            // Gives a size from 1 to the entry's maxGroupSize, then caps it by the room left under
            // the local cap; with max 3, LOWER's cap of 4 and 2 already nearby, a roll of 3
            // becomes 2, and since nearbyCount is below the cap the result stays at least 1.
            int maxGroupSize = Math.max(AUXILIARY_SPAWN_MIN_GROUP_SIZE, selected.data().maxGroupSize());
            int groupSize = AUXILIARY_SPAWN_MIN_GROUP_SIZE + random.method_43048((maxGroupSize - AUXILIARY_SPAWN_MIN_GROUP_SIZE) + 1);
            groupSize = Math.min(groupSize, rule.maxLocalCount() - nearbyCount);

            int spawned = 0;

            // Each member gets its own offset position; a rejected position or a failed spawn only
            // skips that member, so spawned can end up below groupSize.
            for (int i = 0; i < groupSize; i++) {
                class_2338 groupSpawnPos = getNearbyAuxiliarySpawnPos(world, spawnPos, random, selected.data().entityType());

                if (groupSpawnPos == null) {
                    continue;
                }

                if (spawnAuxiliaryBondMob(world, groupSpawnPos, selected.data().entityType(), selected.mobClass())) {
                    spawned++;
                }
            }

            if (spawned > 0) {
                logAuxiliarySpawn(selected.data(), selected.mobClass(), spawnPos, true, "success count=" + spawned + " attempt=" + attempt);
                return;
            }

            // Reached when every member failed; the loop moves on to a new class and position.
            lastFailure = "no_collision_or_group_position";
            logAuxiliarySpawn(selected.data(), selected.mobClass(), spawnPos, false, lastFailure);
        }

        logAuxiliarySpawn(null, null, null, false, "all_retries_failed last=" + lastFailure);
    }

    /**
     * One attempt per run, with no retries: candidate, village keep-out, natural-spawn check,
     * ground, boss cap and then collision, and the first failing step ends the run.
     */
    private static void tryAuxiliaryBossSpawn(class_3218 world, class_3222 player, class_5819 random) {
        class_2338 spawnPos = randomSpawnPosAroundPlayer(world, player, random, AUXILIARY_BOSS_MIN_RADIUS, AUXILIARY_BOSS_MAX_RADIUS);
        SelectedAuxiliarySpawn selected = selectAuxiliaryBossSpawn(world, spawnPos, random);

        if (selected == null) {
            logAuxiliaryBossSpawn(null, spawnPos, false, "no_candidate");
            return;
        }

        double startingVillageDistance = getStartingVillageDistance(world, spawnPos);
        // NaN means no starting village is recorded, so that check is skipped; with the center at
        // X 0, Z 0 and the spot at X 96, Z 72 the distance is 120, inside 128, and the spawn is
        // refused.
        if (!Double.isNaN(startingVillageDistance) && startingVillageDistance <= AUXILIARY_BOSS_STARTING_VILLAGE_KEEP_OUT_RADIUS) {
            logAuxiliaryBossSpawn(selected.data(), spawnPos, false, String.format(Locale.ROOT, "near_starting_village distance=%.1f radius=%d", startingVillageDistance, AUXILIARY_BOSS_STARTING_VILLAGE_KEEP_OUT_RADIUS));
            return;
        }

        BondCraftSpawnRules.SpawnCheckResult spawnCheck = BondCraftSpawnRules.checkNaturalSpawn(
                selected.data().entityType(),
                world,
                class_3730.field_16459,
                spawnPos,
                world.field_9229
        );

        if (!spawnCheck.allowed()) {
            logAuxiliaryBossSpawn(selected.data(), spawnPos, false, spawnCheck.reasonText());
            return;
        }

        if (!isValidAuxiliarySpawnGround(world, spawnPos)) {
            logAuxiliaryBossSpawn(selected.data(), spawnPos, false, "invalid_ground");
            return;
        }

        // Counts every entity whose spawn-data entry builds a LARGE_BOSS, whatever its type, so
        // bosses of different kinds share this cap.
        int nearbyBossCount = world.method_8390(
                class_1297.class,
                new class_238(spawnPos).method_1014(AUXILIARY_BOSS_LIMIT_RADIUS),
                entity -> isLargeBossEntity(world, entity)
        ).size();

        if (nearbyBossCount >= AUXILIARY_BOSS_MAX_NEARBY) {
            logAuxiliaryBossSpawn(selected.data(), spawnPos, false, "local_boss_cap");
            return;
        }

        boolean spawned = spawnAuxiliaryBondMob(world, spawnPos, selected.data().entityType(), selected.mobClass());
        logAuxiliaryBossSpawn(selected.data(), spawnPos, spawned, spawned ? "success" : "no_collision");
    }

    /**
     * Returns null when the offset position fails the placement predicate or the ground check, and
     * the caller skips that group member.
     */
    private static class_2338 getNearbyAuxiliarySpawnPos(
            class_3218 world,
            class_2338 origin,
            class_5819 random,
            class_1299<? extends class_1308> entityType
    ) {
        // nextInt(5) - 2 gives -2 to 2, for 25 possible X and Z offsets.
        int offsetX = random.method_43048((AUXILIARY_SPAWN_GROUP_SPREAD * 2) + 1) - AUXILIARY_SPAWN_GROUP_SPREAD;
        int offsetZ = random.method_43048((AUXILIARY_SPAWN_GROUP_SPREAD * 2) + 1) - AUXILIARY_SPAWN_GROUP_SPREAD;

        // The height is looked up again at the offset column, so members stand on that column's
        // surface rather than at the origin's height.
        class_2338 spawnPos = world.method_8598(
                class_2902.class_2903.field_13203,
                origin.method_10069(offsetX, 0, offsetZ)
        );

        if (!isValidAuxiliarySpawnPosition(world, spawnPos, entityType)) {
            return null;
        }

        return spawnPos;
    }

    /**
     * Returns true only when the entity was created, is BondTameable, passed the world's check and
     * was added; only then does the spawn effect play.
     */
    private static boolean spawnAuxiliaryBondMob(
            class_3218 world,
            class_2338 spawnPos,
            class_1299<? extends class_1308> entityType,
            BondMobClass mobClass
    ) {
        class_1308 entity = entityType.method_5883(world);
        if (entity == null || !(entity instanceof BondTameable)) {
            return false;
        }

        // Adding 0.5 centers the entity on X and Z; Y is the block's bottom.
        entity.method_5814(
                spawnPos.method_10263() + 0.5,
                spawnPos.method_10264(),
                spawnPos.method_10260() + 0.5
        );

        // If this check fails the entity is never added and the method returns false; it is what
        // the callers log as a collision failure.
        if (!world.method_17892(entity)) {
            return false;
        }

        world.method_8649(entity);
        BondCraftSpawnEffectHelper.playWildSpawnEffect(world, entity, mobClass);
        return true;
    }

    /**
     * The block under the spawn position must be one of seven fixed block types; any other block,
     * liquids included, rejects the spot.
     */
    private static boolean isValidAuxiliarySpawnGround(class_3218 world, class_2338 spawnPos) {
        class_2680 below = world.method_8320(spawnPos.method_10074());

        return below.method_27852(class_2246.field_10219)
                || below.method_27852(class_2246.field_10566)
                || below.method_27852(class_2246.field_10253)
                || below.method_27852(class_2246.field_10520)
                || below.method_27852(class_2246.field_10102)
                || below.method_27852(class_2246.field_10534)
                || below.method_27852(class_2246.field_9979);
    }

    private static boolean isValidAuxiliarySpawnPosition(
            class_3218 world,
            class_2338 spawnPos,
            class_1299<? extends class_1308> entityType
    ) {
        // Types without spawn data are refused before the placement predicate runs.
        BondCraftSpawnData data = BondCraftSpawnRules.getSpawnData(entityType);
        if (data == null) {
            return false;
        }

        if (!BondCraftSpawnRules.canNaturalSpawn(entityType, world, class_3730.field_16459, spawnPos, world.field_9229)) {
            return false;
        }

        return isValidAuxiliarySpawnGround(world, spawnPos);
    }

    private static SelectedAuxiliarySpawn selectAuxiliarySpawn(
            class_3218 world,
            class_2338 spawnPos,
            BondMobClass selectedClass,
            class_5819 random
    ) {
        java.util.List<SelectedAuxiliarySpawn> candidates = getAuxiliaryCandidates(world, spawnPos, selectedClass);
        return pickWeightedCandidate(candidates, random);
    }

    /**
     * Uses the same filtering as regular spawns, with the class fixed to LARGE_BOSS.
     */
    private static SelectedAuxiliarySpawn selectAuxiliaryBossSpawn(
            class_3218 world,
            class_2338 spawnPos,
            class_5819 random
    ) {
        java.util.List<SelectedAuxiliarySpawn> candidates = getAuxiliaryCandidates(world, spawnPos, BondMobClass.LARGE_BOSS);
        return pickWeightedCandidate(candidates, random);
    }

    /**
     * Weights below 1 count as 1, so every candidate can be chosen; with weights 5 and 0 the total
     * is 6, draws 0 to 4 pick the first and a draw of 5 picks the second.
     */
    private static SelectedAuxiliarySpawn pickWeightedCandidate(java.util.List<SelectedAuxiliarySpawn> candidates, class_5819 random) {
        if (candidates.isEmpty()) {
            return null;
        }

        int totalWeight = 0;
        for (SelectedAuxiliarySpawn candidate : candidates) {
            totalWeight += Math.max(1, candidate.data().spawnWeight());
        }

        int pick = random.method_43048(totalWeight);
        for (SelectedAuxiliarySpawn candidate : candidates) {
            pick -= Math.max(1, candidate.data().spawnWeight());
            if (pick < 0) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * The radius is uniform over min to max inclusive and the angle over a full turn; the given Y
     * of 0 is replaced by the heightmap's top at that column, so the result depends only on X and
     * Z.
     */
    private static class_2338 randomSpawnPosAroundPlayer(class_3218 world, class_3222 player, class_5819 random, int minRadius, int maxRadius) {
        int radius = minRadius + random.method_43048((maxRadius - minRadius) + 1);
        double angle = random.method_43058() * Math.PI * 2.0D;
        int x = (int) Math.floor(player.method_23317() + Math.cos(angle) * radius);
        int z = (int) Math.floor(player.method_23321() + Math.sin(angle) * radius);

        return world.method_8598(class_2902.class_2903.field_13203, new class_2338(x, 0, z));
    }

    /**
     * Keeps the entries that are enabled, match the world's time and the biome at the reference
     * position, build an entity of the requested class and belong to a class allowed here.
     */
    private static java.util.List<SelectedAuxiliarySpawn> getAuxiliaryCandidates(
            class_3218 world,
            class_2338 referencePos,
            BondMobClass selectedClass
    ) {
        java.util.List<SelectedAuxiliarySpawn> candidates = new java.util.ArrayList<>();

        for (BondCraftSpawnData data : BondCraftSpawnRules.allSpawnData()) {
            if (!data.spawnEnabled()) {
                continue;
            }

            if (!BondCraftSpawnRules.matchesTimeCondition(world, data)) {
                continue;
            }

            if (!BondCraftSpawnRules.matchesSpawnBiomeCondition(world, referencePos, data)) {
                continue;
            }

            // The class is read from a newly built entity, so it reflects what that type reports
            // and not the spawn data; types that don't implement BondMobInfo give null and are
            // skipped.
            BondMobClass mobClass = getMobClass(world, data);
            if (mobClass == null || mobClass != selectedClass) {
                continue;
            }

            if (!isAuxiliaryClassAllowed(mobClass)) {
                continue;
            }

            candidates.add(new SelectedAuxiliarySpawn(data, mobClass));
        }

        return candidates;
    }

    /**
     * AWAKENED and RAID mobs never come from either extra-spawn path.
     */
    private static boolean isAuxiliaryClassAllowed(BondMobClass mobClass) {
        return switch (mobClass) {
            case LOWER, MEDIUM, UPPER, MEDIUM_BOSS, LARGE_BOSS -> true;
            case AWAKENED, RAID -> false;
        };
    }

    private static BondMobClass getMobClass(class_3218 world, BondCraftSpawnData data) {
        class_1308 entity = data.entityType().method_5883(world);
        if (entity instanceof BondMobInfo mobInfo) {
            return mobInfo.bondcraft$getMobClass();
        }

        return null;
    }

    /**
     * Splits 0 to 99 into LOWER 50%, MEDIUM 30%, UPPER 15% and MEDIUM_BOSS 5%; LARGE_BOSS is left
     * to the boss handler.
     */
    private static BondMobClass pickAuxiliaryClass(class_5819 random) {
        int pick = random.method_43048(AUXILIARY_CLASS_PICK_TOTAL_WEIGHT);

        if (pick < 50) {
            return BondMobClass.LOWER;
        }
        if (pick < 80) {
            return BondMobClass.MEDIUM;
        }
        if (pick < 95) {
            return BondMobClass.UPPER;
        }
        return BondMobClass.MEDIUM_BOSS;
    }

    private static void logAuxiliarySpawn(BondCraftSpawnData data, BondMobClass mobClass, class_2338 pos, boolean success, String reason) {
        // No-op.
    }

    private static void logAuxiliaryBossSpawn(BondCraftSpawnData data, class_2338 pos, boolean success, String reason) {
        // No-op.
    }

    /**
     * Measures only horizontal distance, with height ignored; the half-block offsets cancel, so
     * this is the distance between block corners.
     */
    private static double getStartingVillageDistance(class_3218 world, class_2338 pos) {
        StartingVillageSavedData data = StartingVillageSavedData.get(world);
        if (!data.isPlaced() || data.getCenterPos() == null) {
            return Double.NaN;
        }

        class_2338 center = data.getCenterPos();
        double dx = (pos.method_10263() + 0.5D) - (center.method_10263() + 0.5D);
        double dz = (pos.method_10260() + 0.5D) - (center.method_10260() + 0.5D);
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Non-mob entities and types without spawn data never count as bosses, so the boss cap ignores
     * players and items.
     */
    private static boolean isLargeBossEntity(class_3218 world, class_1297 entity) {
        if (!(entity instanceof class_1308 mob)) {
            return false;
        }

        BondCraftSpawnData data = BondCraftSpawnRules.getSpawnData(mob.method_5864());
        if (data == null) {
            return false;
        }

        BondMobClass mobClass = getMobClass(world, data);
        return mobClass == BondMobClass.LARGE_BOSS;
    }

    /**
     * Per-class tuning: the ring of spawn distances from the player, and the half-width and
     * maximum of the same-type count around the spawn position.
     */
    private record AuxiliaryClassRule(
            int minSpawnRadius,
            int maxSpawnRadius,
            double localCountRadius,
            int maxLocalCount
    ) {
        private static AuxiliaryClassRule forClass(BondMobClass mobClass) {
            return switch (mobClass) {
                case LOWER -> new AuxiliaryClassRule(18, 48, 30.0D, 4);
                case MEDIUM -> new AuxiliaryClassRule(28, 64, 48.0D, 3);
                case UPPER -> new AuxiliaryClassRule(40, 80, 64.0D, 2);
                case MEDIUM_BOSS -> new AuxiliaryClassRule(64, 96, 128.0D, 1);
                case LARGE_BOSS, AWAKENED, RAID -> null;
            };
        }
    }

    /**
     * Pairs the chosen spawn entry with the class read from its entity, so later steps don't need
     * to build the entity again.
     */
    private record SelectedAuxiliarySpawn(BondCraftSpawnData data, BondMobClass mobClass) {
    }
}
