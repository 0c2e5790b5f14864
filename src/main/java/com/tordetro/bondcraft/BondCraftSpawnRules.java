/*
 * Decides whether BondCraft mobs may spawn naturally at a position, and whether they may despawn,
 * using a fixed table of per-mob spawn data. checkNaturalSpawn runs its checks in a fixed order:
 * spawn reason, starting-village protection radius, enabled flag, biome or starting grassland
 * ring, ground shape, time condition, player distance and local count. It returns the first
 * failure as a SpawnCheckResult carrying a reason string, and canNaturalSpawn reduces that result
 * to a boolean. The village rules read StartingVillageSavedData, so they only take effect on a
 * server level where that village has been placed.
 */
package com.tordetro.bondcraft;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5425;
import net.minecraft.class_5819;

/**
 * Global natural spawn rules.
 */
public final class BondCraftSpawnRules {
    /**
     * Compile-time switch read by log and logSpawnRules; while it is false, both return before
     * building any message.
     */
    public static final boolean DEBUG_SPAWN_CHECK_LOGS = false;
    /**
     * Horizontal distance in blocks from the starting village center within which every natural
     * spawn of a tabled mob is refused; the check uses <=, so exactly 48.0 is refused.
     */
    public static final int STARTING_VILLAGE_SPAWN_PROTECTION_RADIUS = 48;
    /**
     * Outer edge, inclusive, of the ring around the starting village where default-biome mobs may
     * spawn regardless of biome.
     */
    private static final int STARTING_VILLAGE_GRASSLAND_RADIUS = 128;
    /**
     * Inside the grassland ring, mobs of class MEDIUM_BOSS need at least this distance, so they
     * may only spawn from 96 to 128 blocks out.
     */
    private static final int STARTING_VILLAGE_BOSS_GRASSLAND_MIN_RADIUS = 96;

    /**
     * Arguments run mobId, entity type, spawn weight, min and max group size, min player distance,
     * max local count, local count radius, despawn flag, enabled flag, then an optional time
     * condition and optional egg colors. For example, smile_robot_type1 has weight 8 and groups of
     * 1 to 2, refuses spawns within 24 blocks of a player, and stops once 6 of its type are within
     * 64 blocks. getSpawnData returns the first entry whose entity type matches, so each entity
     * type should appear only once. List.of makes the table unmodifiable.
     */
    private static final List<BondCraftSpawnData> SPAWN_DATA = List.of(
            desertEggData("dominus_voldis", ModEntities.DOMINUS_VOLDIS, 1, 1, 1, 96.0D, 1, 192.0D, true, true, BondCraftSpawnData.TimeCondition.DAY, 1444640, 8003768),
            eggData("smile_robot_type1", ModEntities.SMILE_ROBOT_TYPE1, 8, 1, 2, 24.0D, 6, 64.0D, true, true, 65280, 0),
            eggData("smile_robot_type_g", ModEntities.SMILE_ROBOT_TYPE_G, 8, 1, 2, 32.0D, 3, 96.0D, true, true, 4016725, 13774382),
            desertEggData("smile_robot_type_c", ModEntities.SMILE_ROBOT_TYPE_C, 8, 1, 2, 32.0D, 3, 96.0D, true, true, BondCraftSpawnData.TimeCondition.ANY, 14205288, 5613528),
            desertEggData("lost_boy_noel", ModEntities.LOST_BOY_NOEL, 2, 1, 1, 48.0D, 1, 96.0D, true, true, BondCraftSpawnData.TimeCondition.ANY, 14200938, 3042257),
            eggData("lithragon", ModEntities.LITHRAGON, 8, 1, 2, 24.0D, 6, 64.0D, true, true, 9080207, 10135784),
            eggData("moldy", ModEntities.MOLDY, 8, 1, 2, 24.0D, 6, 64.0D, true, true, 3407667, 0),
            data("molgal", ModEntities.MOLGAL, 4, 1, 2, 48.0D, 3, 96.0D, true, true),
            eggData("voodol", ModEntities.VOODOL, 8, 1, 2, 32.0D, 3, 96.0D, true, true, BondCraftSpawnData.TimeCondition.NIGHT, 9071150, 2762532),
            eggData("scarva", ModEntities.SCARVA, 8, 1, 2, 32.0D, 3, 96.0D, true, true, BondCraftSpawnData.TimeCondition.NIGHT, 3878436, 8196646),
            allBiomeEggData("rift_wisp", ModEntities.RIFT_WISP, 4, 1, 1, 24.0D, 2, 64.0D, true, true, 8012504, 1053226),
            allBiomeEggData("rift_remnant", ModEntities.RIFT_REMNANT, 4, 1, 1, 32.0D, 2, 96.0D, true, true, 8008408, 2363460),
            eggData("sylphora", ModEntities.SYLPHORA, 6, 1, 2, 32.0D, 3, 96.0D, true, true, 8186738, 14548735),
            data("sylphora_bloom", ModEntities.SYLPHORA_BLOOM, 4, 1, 2, 40.0D, 2, 96.0D, true, true),
            eggData("grail_arbiter", ModEntities.GRAIL_ARBITER, 2, 1, 1, 64.0D, 1, 128.0D, true, true, 14267199, 9056047),
            eggData("soul_rider_kharon", ModEntities.SOUL_RIDER_KHARON, 2, 1, 1, 64.0D, 1, 128.0D, true, true, BondCraftSpawnData.TimeCondition.NIGHT, 5363967, 3026995),
            eggData("dizimp", ModEntities.DIZIMP, 2, 1, 2, 24.0D, 4, 64.0D, true, true, 11033124, 15911244),
            eggData("spindra", ModEntities.SPINDRA, 4, 1, 2, 40.0D, 2, 96.0D, true, true, 4951103, 10566184),
            eggData("inferno_imp", ModEntities.INFERNO_IMP, 8, 1, 2, 32.0D, 3, 96.0D, true, true, 15759896, 7999504),
            eggData("stone_bastion", ModEntities.STONE_BASTION, 4, 1, 2, 48.0D, 2, 96.0D, true, true, 7829367, 2105376),
            eggData("iron_crusher", ModEntities.IRON_CRUSHER, 2, 1, 1, 64.0D, 1, 128.0D, true, true, 10856618, 11019300),
            eggData("dominus_graelion", ModEntities.DOMINUS_GRAELION, 1, 1, 1, 80.0D, 1, 160.0D, true, true, 7303026, 6960568),
            eggData("smile_robot_type_s", ModEntities.SMILE_ROBOT_TYPE_S, 8, 1, 2, 32.0D, 3, 96.0D, true, true, 16777215, 5560575),
            eggData("creeater", ModEntities.CREEATER, 4, 1, 2, 48.0D, 2, 96.0D, true, true, BondCraftSpawnData.TimeCondition.NIGHT, 2054692, 10937946),
            data("carvas", ModEntities.CARVAS, 2, 1, 1, 64.0D, 1, 128.0D, true, true, BondCraftSpawnData.TimeCondition.NIGHT),
            eggData("lunaris", ModEntities.LUNARIS, 1, 1, 1, 80.0D, 1, 160.0D, true, true, BondCraftSpawnData.TimeCondition.NIGHT, 14282826, 1708840),
            eggData("raiz", ModEntities.RAIZ, 8, 1, 2, 24.0D, 6, 64.0D, true, true, BondCraftSpawnData.TimeCondition.RAIN, 12056575, 3956443),
            eggData("break_gear", ModEntities.BREAK_GEAR, 4, 1, 2, 40.0D, 2, 96.0D, true, true, 7037528, 12005670),
            eggData("malidix", ModEntities.MALIDIX, 8, 1, 2, 28.0D, 3, 96.0D, true, true, BondCraftSpawnData.TimeCondition.NIGHT, 723727, 5902988),
            eggData("rain_golem", ModEntities.RAIN_GOLEM, 2, 1, 1, 64.0D, 1, 128.0D, true, true, BondCraftSpawnData.TimeCondition.RAIN, 6545407, 1989288),
            eggData("praying_one_seraphim", ModEntities.PRAYING_ONE_SERAPHIM, 1, 1, 1, 96.0D, 1, 192.0D, true, true, BondCraftSpawnData.TimeCondition.ANY, 1052688, 16177226),
            desertEggData("bandit_male", ModEntities.BANDIT_MALE, 8, 2, 3, 24.0D, 5, 64.0D, true, true, BondCraftSpawnData.TimeCondition.ANY, 11805727, 3112250),
            desertEggData("sand_slime", ModEntities.SAND_SLIME, 8, 2, 4, 24.0D, 8, 64.0D, true, true, BondCraftSpawnData.TimeCondition.ANY, 15124058, 9072421),
            desertData("sand_slime_dune", ModEntities.SAND_SLIME_DUNE, 8, 1, 1, 32.0D, 2, 96.0D, true, true, BondCraftSpawnData.TimeCondition.ANY),
            desertData("sand_slime_oasis", ModEntities.SAND_SLIME_OASIS, 4, 1, 1, 48.0D, 2, 96.0D, true, true, BondCraftSpawnData.TimeCondition.ANY),
            desertEggData("arcane_armament_aegis", ModEntities.ARCANE_ARMAMENT_AEGIS, 4, 1, 1, 32.0D, 2, 96.0D, true, true, BondCraftSpawnData.TimeCondition.ANY, 7830915, 2055628),
            desertEggData("arcane_armament_gladius", ModEntities.ARCANE_ARMAMENT_GLADIUS, 4, 1, 1, 32.0D, 2, 96.0D, true, true, BondCraftSpawnData.TimeCondition.NIGHT, 328965, 12589080),
            desertEggData("nightgrizz", ModEntities.NIGHTGRIZZ, 4, 1, 2, 48.0D, 2, 96.0D, true, true, BondCraftSpawnData.TimeCondition.NIGHT, 1511967, 7228062),
            data("lithragon_prime", ModEntities.LITHRAGON_PRIME, 6, 1, 2, 48.0D, 3, 96.0D, true, true),
            data("lithragon_colossus", ModEntities.LITHRAGON_COLOSSUS, 4, 1, 1, 64.0D, 2, 128.0D, true, true),
            data("lithragon_tyrant", ModEntities.LITHRAGON_TYRANT, 2, 1, 1, 64.0D, 1, 160.0D, true, true)
    );

    /**
     * Holds only static rules and is never instantiated.
     */
    private BondCraftSpawnRules() {
    }

    /**
     * Returns the shared unmodifiable table, so callers cannot add or remove entries through it.
     */
    public static List<BondCraftSpawnData> allSpawnData() {
        return SPAWN_DATA;
    }

    /**
     * The cast binds the call to the class_1936 overload rather than back to this method.
     */
    public static boolean canNaturalSpawn(class_1299<? extends class_1308> entityType, class_5425 level, class_3730 spawnType, class_2338 pos, class_5819 random) {
        return canNaturalSpawn(entityType, (class_1936) level, spawnType, pos, random);
    }

    /**
     * Discards the reason and the measured values and keeps only the allow flag.
     */
    public static boolean canNaturalSpawn(class_1299<? extends class_1308> entityType, class_1936 level, class_3730 spawnType, class_2338 pos, class_5819 random) {
        return checkNaturalSpawn(entityType, level, spawnType, pos, random).allowed();
    }

    /**
     * Each early return reports its failure reason, and the non-failure reasons are also logged,
     * so the reason string shows which stage decided the result.
     */
    public static SpawnCheckResult checkNaturalSpawn(class_1299<? extends class_1308> entityType, class_1936 level, class_3730 spawnType, class_2338 pos, class_5819 random) {
        BondCraftSpawnData data = getSpawnData(entityType);
        // Entities not in SPAWN_DATA get only the ground check and are not logged, because log
        // reads data.mobId().
        if (data == null) {
            boolean result = isValidGroundSpawnPosition(level, pos);
            return new SpawnCheckResult(result, result ? "non_bondcraft_basic_allow" : "invalid_ground", Double.NaN, 0);
        }

        // Spawn reasons other than the two natural ones skip every BondCraft rule, including the
        // village protection radius, and need only valid ground.
        if (!isNaturalSpawn(spawnType)) {
            boolean result = isValidGroundSpawnPosition(level, pos);
            log(data, spawnType, pos, Double.NaN, 0, result, result ? "non_natural_basic_allow" : "invalid_ground");
            return new SpawnCheckResult(result, result ? "non_natural_basic_allow" : "invalid_ground", Double.NaN, 0);
        }

        // NaN means no village distance applies (wrong level or dimension, or no village placed),
        // and NaN fails the <= comparison, so protection is skipped in that case.
        double startingVillageDistance = getStartingVillageDistance(level, pos);
        if (!Double.isNaN(startingVillageDistance) && startingVillageDistance <= STARTING_VILLAGE_SPAWN_PROTECTION_RADIUS) {
            String reason = String.format(Locale.ROOT, "starting_village_spawn_protection distance=%.1f radius=%d", startingVillageDistance, STARTING_VILLAGE_SPAWN_PROTECTION_RADIUS);
            logSpawnRules("rejected by village safe radius distance=" + String.format(Locale.ROOT, "%.1f", startingVillageDistance));
            log(data, spawnType, pos, Double.NaN, 0, false, reason);
            return new SpawnCheckResult(false, reason, Double.NaN, 0);
        }

        // Runs after the village check, so a disabled mob standing within 48 blocks of the village
        // is reported with the protection reason instead of spawn_disabled.
        if (!data.spawnEnabled()) {
            log(data, spawnType, pos, Double.NaN, 0, false, "spawn_disabled");
            return new SpawnCheckResult(false, "spawn_disabled", Double.NaN, 0);
        }

        // Computed once and reused both as a fallback for the biome test and to pick the allow
        // reason at the end.
        boolean allowedByStartingGrassland = isAllowedByStartingGrasslandArea(level, pos, data, startingVillageDistance);
        // Either condition lets the spawn continue. For example, a default-biome mob 100 blocks
        // from the village on valid ground passes here even outside a plains-like biome.
        if (!matchesSpawnBiomeCondition(level, pos, data) && !allowedByStartingGrassland) {
            log(data, spawnType, pos, Double.NaN, 0, false, "wrong_biome");
            return new SpawnCheckResult(false, "wrong_biome", Double.NaN, 0);
        }

        if (!isValidGroundSpawnPosition(level, pos)) {
            log(data, spawnType, pos, Double.NaN, 0, false, "invalid_ground");
            return new SpawnCheckResult(false, "invalid_ground", Double.NaN, 0);
        }

        // Every time-condition failure, the rain condition included, is reported with the same
        // reason string.
        if (!matchesTimeCondition(level, data)) {
            log(data, spawnType, pos, Double.NaN, 0, false, "daytime");
            return new SpawnCheckResult(false, "daytime", Double.NaN, 0);
        }

        // NaN (not a full level, or no living players) fails the < comparison, so the
        // player-distance rule is skipped rather than refused.
        double nearestPlayerDistance = getNearestPlayerDistance(level, pos);
        if (!Double.isNaN(nearestPlayerDistance) && nearestPlayerDistance < data.minPlayerDistance()) {
            log(data, spawnType, pos, nearestPlayerDistance, 0, false, "too_close_to_player");
            return new SpawnCheckResult(false, "too_close_to_player", nearestPlayerDistance, 0);
        }

        // Counts existing entities of the same type in the box, and spawning is allowed only while
        // the count stays strictly below the cap. With maxLocalCount 6, a count of 5 allows and a
        // count of 6 refuses with local_count_limit.
        int localCount = getLocalCount(level, entityType, pos, data.localCountRadius());
        boolean result = localCount < data.maxLocalCount();
        // Records whether the grassland ring, rather than the biome itself, made this spawn
        // possible.
        String allowReason = allowedByStartingGrassland ? "allow_starting_grassland_area" : "allow";
        if (result && allowedByStartingGrassland) {
            logSpawnRules("allowed by starting grassland area");
        }
        log(data, spawnType, pos, nearestPlayerDistance, localCount, result, result ? allowReason : "local_count_limit");
        return new SpawnCheckResult(result, result ? allowReason : "local_count_limit", nearestPlayerDistance, localCount);
    }

    public static boolean canDespawnNaturally(class_1308 mob) {
        // Mobs whose type is missing from the table never despawn through this rule.
        BondCraftSpawnData data = getSpawnData(mob.method_5864());
        if (data == null || !data.canDespawnNaturally()) {
            return false;
        }

        // A true method_5947 result keeps the mob.
        if (mob.method_5947()) {
            return false;
        }

        // Tamed mobs and mobs in reserve mode are kept even when their data allows despawning.
        if (mob instanceof BondTameable tameable && tameable.bondcraft$isTamed()) {
            return false;
        }

        if (mob instanceof BondReserveMode reserveMode && reserveMode.bondcraft$isReserveMode()) {
            return false;
        }

        return true;
    }

    /**
     * Shorthand for the default-biome factory with TimeCondition.ANY and no egg colors.
     */
    private static BondCraftSpawnData data(String mobId, class_1299<? extends class_1308> entityType, int spawnWeight, int minGroupSize, int maxGroupSize, double minPlayerDistance, int maxLocalCount, double localCountRadius, boolean canDespawnNaturally, boolean spawnEnabled) {
        return data(mobId, entityType, spawnWeight, minGroupSize, maxGroupSize, minPlayerDistance, maxLocalCount, localCountRadius, canDespawnNaturally, spawnEnabled, BondCraftSpawnData.TimeCondition.ANY);
    }

    /**
     * Shorthand for the egg factory below with TimeCondition.ANY.
     */
    private static BondCraftSpawnData eggData(String mobId, class_1299<? extends class_1308> entityType, int spawnWeight, int minGroupSize, int maxGroupSize, double minPlayerDistance, int maxLocalCount, double localCountRadius, boolean canDespawnNaturally, boolean spawnEnabled, int spawnEggPrimaryColor, int spawnEggSecondaryColor) {
        return eggData(mobId, entityType, spawnWeight, minGroupSize, maxGroupSize, minPlayerDistance, maxLocalCount, localCountRadius, canDespawnNaturally, spawnEnabled, BondCraftSpawnData.TimeCondition.ANY, spawnEggPrimaryColor, spawnEggSecondaryColor);
    }

    /**
     * Uses class_1972.field_9451 as the biome key; matchesSpawnBiomeCondition and
     * isAllowedByStartingGrasslandArea give that key special handling.
     */
    private static BondCraftSpawnData data(String mobId, class_1299<? extends class_1308> entityType, int spawnWeight, int minGroupSize, int maxGroupSize, double minPlayerDistance, int maxLocalCount, double localCountRadius, boolean canDespawnNaturally, boolean spawnEnabled, BondCraftSpawnData.TimeCondition timeCondition) {
        return new BondCraftSpawnData(new class_2960("bondcraft", mobId), entityType, class_1972.field_9451, spawnWeight, minGroupSize, maxGroupSize, minPlayerDistance, maxLocalCount, localCountRadius, canDespawnNaturally, spawnEnabled, timeCondition);
    }

    /**
     * Passes false for the flag after the time condition, which the all-biome factories set to
     * true, plus the two spawn egg colors.
     */
    private static BondCraftSpawnData eggData(String mobId, class_1299<? extends class_1308> entityType, int spawnWeight, int minGroupSize, int maxGroupSize, double minPlayerDistance, int maxLocalCount, double localCountRadius, boolean canDespawnNaturally, boolean spawnEnabled, BondCraftSpawnData.TimeCondition timeCondition, int spawnEggPrimaryColor, int spawnEggSecondaryColor) {
        return new BondCraftSpawnData(new class_2960("bondcraft", mobId), entityType, class_1972.field_9451, spawnWeight, minGroupSize, maxGroupSize, minPlayerDistance, maxLocalCount, localCountRadius, canDespawnNaturally, spawnEnabled, timeCondition, false, true, spawnEggPrimaryColor, spawnEggSecondaryColor);
    }

    /**
     * Sets the flag after the time condition to true, which makes data.allBiomes() short-circuit
     * the biome test; the biome key it passes is therefore never compared.
     */
    private static BondCraftSpawnData allBiomeData(String mobId, class_1299<? extends class_1308> entityType, int spawnWeight, int minGroupSize, int maxGroupSize, double minPlayerDistance, int maxLocalCount, double localCountRadius, boolean canDespawnNaturally, boolean spawnEnabled) {
        return new BondCraftSpawnData(new class_2960("bondcraft", mobId), entityType, class_1972.field_9451, spawnWeight, minGroupSize, maxGroupSize, minPlayerDistance, maxLocalCount, localCountRadius, canDespawnNaturally, spawnEnabled, BondCraftSpawnData.TimeCondition.ANY, true);
    }

    /**
     * Like allBiomeData but also carries spawn egg colors; the time condition is always ANY.
     */
    private static BondCraftSpawnData allBiomeEggData(String mobId, class_1299<? extends class_1308> entityType, int spawnWeight, int minGroupSize, int maxGroupSize, double minPlayerDistance, int maxLocalCount, double localCountRadius, boolean canDespawnNaturally, boolean spawnEnabled, int spawnEggPrimaryColor, int spawnEggSecondaryColor) {
        return new BondCraftSpawnData(new class_2960("bondcraft", mobId), entityType, class_1972.field_9451, spawnWeight, minGroupSize, maxGroupSize, minPlayerDistance, maxLocalCount, localCountRadius, canDespawnNaturally, spawnEnabled, BondCraftSpawnData.TimeCondition.ANY, true, true, spawnEggPrimaryColor, spawnEggSecondaryColor);
    }

    /**
     * Uses class_1972.field_9424, which matchesSpawnBiomeCondition compares exactly against the
     * biome at the position. Desert entries are also excluded from the grassland ring.
     */
    private static BondCraftSpawnData desertEggData(String mobId, class_1299<? extends class_1308> entityType, int spawnWeight, int minGroupSize, int maxGroupSize, double minPlayerDistance, int maxLocalCount, double localCountRadius, boolean canDespawnNaturally, boolean spawnEnabled, BondCraftSpawnData.TimeCondition timeCondition, int spawnEggPrimaryColor, int spawnEggSecondaryColor) {
        return new BondCraftSpawnData(new class_2960("bondcraft", mobId), entityType, class_1972.field_9424, spawnWeight, minGroupSize, maxGroupSize, minPlayerDistance, maxLocalCount, localCountRadius, canDespawnNaturally, spawnEnabled, timeCondition, false, true, spawnEggPrimaryColor, spawnEggSecondaryColor);
    }

    /**
     * Desert-biome variant with no egg colors and an explicit time condition.
     */
    private static BondCraftSpawnData desertData(String mobId, class_1299<? extends class_1308> entityType, int spawnWeight, int minGroupSize, int maxGroupSize, double minPlayerDistance, int maxLocalCount, double localCountRadius, boolean canDespawnNaturally, boolean spawnEnabled, BondCraftSpawnData.TimeCondition timeCondition) {
        return new BondCraftSpawnData(new class_2960("bondcraft", mobId), entityType, class_1972.field_9424, spawnWeight, minGroupSize, maxGroupSize, minPlayerDistance, maxLocalCount, localCountRadius, canDespawnNaturally, spawnEnabled, timeCondition);
    }

    /**
     * Linear scan by reference equality on the entity type. A null result means the type is not a
     * BondCraft table mob, and every caller handles that case first.
     */
    public static BondCraftSpawnData getSpawnData(class_1299<?> entityType) {
        for (BondCraftSpawnData data : SPAWN_DATA) {
            if (data.entityType() == entityType) {
                return data;
            }
        }

        return null;
    }

    /**
     * Only these two spawn reasons count as natural; any other reason gets only the ground check
     * in checkNaturalSpawn.
     */
    private static boolean isNaturalSpawn(class_3730 spawnType) {
        return spawnType == class_3730.field_16459 || spawnType == class_3730.field_16472;
    }

    /**
     * Uses the time within a 24000-tick cycle, so night covers 13000 to 23000 inclusive. For
     * example, 37000 % 24000 = 13000, which counts as night.
     */
    private static boolean isNight(class_1936 level) {
        long time = level.method_30271() % 24000L;
        return time >= 13000L && time <= 23000L;
    }

    /**
     * A switch expression over the enum must cover every constant, so adding a TimeCondition value
     * fails to compile until it is handled here.
     */
    public static boolean matchesTimeCondition(class_1936 level, BondCraftSpawnData data) {
        return switch (data.timeCondition()) {
            case ANY -> true;
            case DAY -> !isNight(level);
            case NIGHT -> isNight(level);
            case RAIN -> isRaining(level);
        };
    }

    /**
     * A class_1937 instance is tested first. Other accessors reach their server level through
     * method_8410, and any other accessor counts as not raining, which fails RAIN-conditioned
     * mobs.
     */
    private static boolean isRaining(class_1936 level) {
        if (level instanceof class_1937 actualLevel) {
            return actualLevel.method_8419() || actualLevel.method_8546();
        }

        if (level instanceof class_5425 serverLevelAccessor) {
            class_3218 serverLevel = serverLevelAccessor.method_8410();
            return serverLevel.method_8419() || serverLevel.method_8546();
        }

        return false;
    }

    /**
     * All-biome entries always match. Entries with the default key match a plains-like biome or
     * the grassland ring around the village, and all other entries need the biome at the position
     * to be exactly their key.
     */
    public static boolean matchesSpawnBiomeCondition(class_1936 level, class_2338 pos, BondCraftSpawnData data) {
        if (data.allBiomes()) {
            return true;
        }

        if (data.biome() == class_1972.field_9451) {
            // Recomputes the village distance because this public method can be called without
            // checkNaturalSpawn's precomputed value.
            return BondBiomeRules.isPlainsLike(level, pos) || isAllowedByStartingGrasslandArea(level, pos, data, getStartingVillageDistance(level, pos));
        }

        return level.method_23753(pos).method_40225(data.biome());
    }

    /**
     * Only default-key, non-all-biome data can use the ring, and only when a village distance
     * exists. For example, a MEDIUM_BOSS at 70 blocks is refused, while one at 100 blocks on valid
     * ground without fluid is allowed.
     */
    private static boolean isAllowedByStartingGrasslandArea(class_1936 level, class_2338 pos, BondCraftSpawnData data, double startingVillageDistance) {
        if (data.allBiomes() || data.biome() != class_1972.field_9451 || Double.isNaN(startingVillageDistance)) {
            return false;
        }

        // The ring starts just outside the protection radius, so a distance of 48.0 is excluded
        // here, while 48.1 up to 128.0 passes.
        if (startingVillageDistance <= STARTING_VILLAGE_SPAWN_PROTECTION_RADIUS
                || startingVillageDistance > STARTING_VILLAGE_GRASSLAND_RADIUS) {
            return false;
        }

        // The ring demands the same ground rule as normal spawns, and additionally no fluid at or
        // below the position.
        if (!isValidGroundSpawnPosition(level, pos) || isFluidBlocked(level, pos)) {
            return false;
        }

        // A null class (not a server level, or an entity without BondMobInfo) passes both checks
        // below and is allowed.
        BondMobClass mobClass = getMobClass(level, data);
        if (mobClass == BondMobClass.LARGE_BOSS
                || mobClass == BondMobClass.AWAKENED
                || mobClass == BondMobClass.RAID) {
            return false;
        }

        if (mobClass == BondMobClass.MEDIUM_BOSS
                && startingVillageDistance < STARTING_VILLAGE_BOSS_GRASSLAND_MIN_RADIUS) {
            return false;
        }

        return true;
    }

    /**
     * Asks a newly constructed entity of the type for its class, because the class is known only
     * through the entity's BondMobInfo implementation. Returns null outside a server level or when
     * creation yields no BondMobInfo.
     */
    private static BondMobClass getMobClass(class_1936 level, BondCraftSpawnData data) {
        if (level instanceof class_3218 serverLevel) {
            class_1308 entity = data.entityType().method_5883(serverLevel);
            if (entity instanceof BondMobInfo mobInfo) {
                return mobInfo.bondcraft$getMobClass();
            }
        }

        return null;
    }

    /**
     * Measured only on a server level whose dimension key is class_1937.field_25179, and only
     * after the village is placed with a center. The value is horizontal: the +0.5 offsets cancel
     * and height is ignored, so a position at x=30, z=40 from a center at 0, 0 gives 50.0.
     */
    private static double getStartingVillageDistance(class_1936 level, class_2338 pos) {
        if (!(level instanceof class_3218 serverLevel) || serverLevel.method_27983() != class_1937.field_25179) {
            return Double.NaN;
        }

        StartingVillageSavedData data = StartingVillageSavedData.get(serverLevel);
        if (!data.isPlaced() || data.getCenterPos() == null) {
            return Double.NaN;
        }

        class_2338 center = data.getCenterPos();
        double dx = pos.method_10263() + 0.5D - (center.method_10263() + 0.5D);
        double dz = pos.method_10260() + 0.5D - (center.method_10260() + 0.5D);
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * True when method_15771 holds for the fluid at the position or the block below it, or
     * method_51176 holds for the block state below; any true result removes the grassland
     * allowance.
     */
    private static boolean isFluidBlocked(class_1936 level, class_2338 pos) {
        return level.method_8316(pos).method_15771()
                || level.method_8316(pos.method_10074()).method_15771()
                || level.method_8320(pos.method_10074()).method_51176();
    }

    /**
     * The block below must be one of the seven listed blocks, and both the spawn block and the one
     * above must satisfy method_26215, giving a two-block-tall clear column.
     */
    private static boolean isValidGroundSpawnPosition(class_1936 level, class_2338 pos) {
        class_2680 blockBelow = level.method_8320(pos.method_10074());
        return (blockBelow.method_27852(class_2246.field_10219)
                || blockBelow.method_27852(class_2246.field_10566)
                || blockBelow.method_27852(class_2246.field_10253)
                || blockBelow.method_27852(class_2246.field_10520)
                || blockBelow.method_27852(class_2246.field_10102)
                || blockBelow.method_27852(class_2246.field_10534)
                || blockBelow.method_27852(class_2246.field_9979))
                && level.method_8320(pos).method_26215()
                && level.method_8320(pos.method_10084()).method_26215();
    }

    /**
     * Compares squared distances from each living player to the block center and takes a single
     * square root at the end. With no qualifying players the sentinel stays Double.MAX_VALUE and
     * NaN is returned.
     */
    private static double getNearestPlayerDistance(class_1936 level, class_2338 pos) {
        if (!(level instanceof class_1937 actualLevel)) {
            return Double.NaN;
        }

        double closestDistanceSqr = Double.MAX_VALUE;
        for (class_1657 player : actualLevel.method_18456()) {
            if (!player.method_5805()) {
                continue;
            }

            double distanceSqr = player.method_5649(pos.method_10263() + 0.5D, pos.method_10264() + 0.5D, pos.method_10260() + 0.5D);
            if (distanceSqr < closestDistanceSqr) {
                closestDistanceSqr = distanceSqr;
            }
        }

        return closestDistanceSqr == Double.MAX_VALUE ? Double.NaN : Math.sqrt(closestDistanceSqr);
    }

    /**
     * The box is the position's one-block box grown by radius on every side, so a radius of 64
     * spans 129 blocks per axis. Only the exact entity type is counted. Accessors that are not a
     * class_1937 report 0, which stays under any positive cap.
     */
    private static int getLocalCount(class_1936 level, class_1299<? extends class_1308> entityType, class_2338 pos, double radius) {
        if (!(level instanceof class_1937 actualLevel)) {
            return 0;
        }

        class_238 area = new class_238(pos).method_1014(radius);
        return actualLevel.method_8390(class_1297.class, area, entity -> entity.method_5864() == entityType).size();
    }

    /**
     * A NaN distance prints as none. data.mobId() is read here, so this must only be called with a
     * table entry.
     */
    private static void log(BondCraftSpawnData data, class_3730 spawnType, class_2338 pos, double nearestPlayerDistance, int localCount, boolean result, String reasonText) {
        if (!DEBUG_SPAWN_CHECK_LOGS) {
            return;
        }

        String distanceText = Double.isNaN(nearestPlayerDistance) ? "none" : String.format(Locale.ROOT, "%.1f", nearestPlayerDistance);
        BondCraft.LOGGER.info(
                "BondCraft spawn check: mob={}, spawnType={}, pos=({}, {}, {}), nearestPlayerDistance={}, localCount={}, result={}, reasonText={}",
                data.mobId(),
                spawnType,
                pos.method_10263(),
                pos.method_10264(),
                pos.method_10260(),
                distanceText,
                localCount,
                result,
                reasonText
        );
    }

    /**
     * Free-form debug messages for the village and grassland decisions, gated by the same flag as
     * log.
     */
    private static void logSpawnRules(String message) {
        if (!DEBUG_SPAWN_CHECK_LOGS) {
            return;
        }

        BondCraft.LOGGER.info("BondCraft spawn rules: {}", message);
    }

    /**
     * nearestPlayerDistance is NaN and localCount is 0 whenever the check ended before measuring
     * them.
     */
    public record SpawnCheckResult(boolean allowed, String reasonText, double nearestPlayerDistance, int localCount) {
    }
}
