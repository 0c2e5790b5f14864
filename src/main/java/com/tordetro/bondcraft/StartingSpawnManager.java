/*
 * Picks and remembers one overworld starting spawn, preferring plains-like biomes whose
 * surroundings score well for flatness, grass, low tree cover and little water. The search is
 * spread across ticks: each call of ensureInitialSpawn runs at most one ring search with a growing
 * radius, and the attempt counter and due tick live in static fields that every settle or reset
 * clears. The chosen spot is saved through StartingSpawnSavedData, which getStartSpawn and the
 * command handlers then read. Separately, the join handler tags an eligible first player as
 * pending, and tryTeleportInitialPlayerAfterVillage later moves that player next to a village
 * center, sets the world and player respawn there, and records in saved data that the one-time
 * teleport happened.
 */
package com.tordetro.bondcraft;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_3481;
import net.minecraft.class_5321;
import net.minecraft.class_6880;

/**
 * All members are static; the private constructor keeps the class from being instantiated.
 */
public final class StartingSpawnManager {
    /**
     * Set on a player once they have been moved to the village start; a player with this tag is
     * never moved again.
     */
    private static final String START_SPAWNED_PLAYER_TAG = "bondcraft.start_spawned";
    /**
     * Set at join on a player who qualifies for the first-start teleport; it keeps them qualifying
     * later even if the statistic checked in shouldTeleportInitialPlayer has risen above zero.
     */
    private static final String START_SPAWN_PENDING_PLAYER_TAG = "bondcraft.start_spawn_pending";
    /**
     * Radius in blocks for each successive search attempt, so attempt n uses entry n-1.
     */
    private static final int[] PLAINS_SEARCH_RADII = new int[]{2048, 4096, 8192};
    /**
     * Entry i is the tick wait after attempt i+1 fails, and the last entry is also the wait before
     * the fallback. If called every tick from T with no success: attempts at T, T+20 and T+60,
     * fallback at T+100.
     */
    private static final int[] PLAINS_SEARCH_RETRY_DELAYS = new int[]{20, 40, 40};
    /**
     * Ring spacing of the wide search in findBestBiomeSpawn, and also the radius of the
     * last-resort search around a village center.
     */
    private static final int SEARCH_STEP = 32;
    /**
     * Half-width of the 5-spaced grid that isSafeStartSurface checks for fluid and height spread.
     */
    private static final int SAFETY_SAMPLE_RADIUS = 10;
    /**
     * Largest allowed height spread across the 25 safety samples, compared as max minus min.
     */
    private static final int MAX_SAFE_SLOPE = 10;
    /**
     * Looser check used when a saved spawn is re-validated: each of five nearby samples must lie
     * within this many blocks of the saved height.
     */
    private static final int MAX_RELAXED_SLOPE = 6;
    /**
     * getSurfacePos treats any column whose surface is above this Y as having no usable surface.
     */
    private static final int MAX_START_Y = 180;
    /**
     * Openness is sampled on an 11 by 11 grid (-20 to 20 in steps of 4), giving 121 columns.
     */
    private static final int OPENNESS_SAMPLE_RADIUS = 20;
    private static final int OPENNESS_SAMPLE_STEP = 4;
    private static final int TREE_SAMPLE_STEP = 4;
    /**
     * Tree scan covers 12 blocks per column, from one below the surface to ten above it.
     */
    private static final int TREE_SCAN_BELOW_SURFACE = 1;
    private static final int TREE_SCAN_ABOVE_SURFACE = 10;
    /**
     * How far findBestOpenSurfaceNear rings out from the biome hit returned by the biome locate
     * call.
     */
    private static final int OPENNESS_LOCAL_SEARCH_RADIUS = 384;
    /**
     * Scores below this are never accepted; at or above GREAT_START_SCORE a search stops early.
     */
    private static final int MIN_START_SCORE = 45;
    private static final int GREAT_START_SCORE = 82;
    /**
     * Meadow candidates need this higher score and at most MAX_MEADOW_TREE_BLOCKS leaf and log
     * blocks.
     */
    private static final int MIN_MEADOW_SCORE = 58;
    private static final int MAX_MEADOW_TREE_BLOCKS = 8;
    /**
     * A slope above this both costs 40 points and rejects the candidate outright.
     */
    private static final int MAX_REJECTED_SLOPE = 14;
    /**
     * The list order matters: findNearestOpenBiomeSpawn locates biomes in this order, and
     * getPreferredBiomeKey returns the first entry that matches.
     */
    private static final List<class_5321<class_1959>> PREFERRED_BIOMES = BondBiomeRules.PLAINS_LIKE_BIOMES;
    /**
     * The search state is static, so it belongs to the running process rather than to the saved
     * level. A value of -1 means the timer is not armed yet. resetPlainsSearchState() restores
     * both fields whenever a spawn is settled or cleared, and at each server start.
     */
    private static int plainsSearchAttemptIndex;
    /**
     * Game tick at or after which the next attempt may run; armed to the current tick on the first
     * call after a reset.
     */
    private static long nextPlainsSearchTick = -1L;

    private StartingSpawnManager() {
    }

    /**
     * Must be called once at mod setup so that the per-process search state resets on each server
     * start and joins can start the search.
     */
    public static void registerEvents() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> resetPlainsSearchState());
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            class_3218 level = server.method_3847(class_1937.field_25179);
            // A player outside the overworld instance neither advances the search nor gets queued.
            if (level == null || player.method_51469() != level) {
                return;
            }

            // Each join advances the tick-gated search by at most one step; its result is ignored
            // here, so progress also depends on whatever else calls ensureInitialSpawn.
            ensureInitialSpawn(level);

            StartingSpawnSavedData data = StartingSpawnSavedData.get(level);
            // The pending tag is added only when the player passes shouldQueueInitialPlayer, which
            // also requires that the tag is not already present, so repeated joins add it once.
            if (shouldQueueInitialPlayer(player, data)) {
                player.method_5780(START_SPAWN_PENDING_PLAYER_TAG);
            }
        });
    }

    /**
     * Returns NOT_OVERWORLD for other levels, PROCESSED once a spawn is stored, and WAITING while
     * a retry delay runs or after a failed attempt, so callers must keep calling until PROCESSED.
     */
    public static StartSpawnEnsureResult ensureInitialSpawn(class_3218 level) {
        if (level.method_27983() != class_1937.field_25179) {
            return StartSpawnEnsureResult.NOT_OVERWORLD;
        }

        StartingSpawnSavedData spawnData = StartingSpawnSavedData.get(level);
        if (spawnData.isProcessed()) {
            // A processed record without a position, or a saved position that no longer passes
            // isStandableStartSurface (for example after terrain was built over), is cleared so
            // the search runs again.
            if (spawnData.getSpawnPos() == null) {
                BondCraft.LOGGER.info("Saved BondCraft start spawn is marked processed but has no position. Recomputing start spawn.");
                spawnData.reset();
            } else if (isValidSavedStartSpawn(level, spawnData.getSpawnPos())) {
                resetPlainsSearchState();
                return StartSpawnEnsureResult.PROCESSED;
            } else {
                spawnData.reset();
            }
        }
        if (StartingSpawnSavedData.get(level).isProcessed()) {
            resetPlainsSearchState();
            return StartSpawnEnsureResult.PROCESSED;
        }

        long gameTime = level.method_8510();
        // A value of -1 means unarmed, so the first call after a reset runs an attempt at once
        // instead of waiting.
        if (nextPlainsSearchTick < 0L) {
            nextPlainsSearchTick = gameTime;
        }
        if (gameTime < nextPlainsSearchTick) {
            return StartSpawnEnsureResult.WAITING;
        }

        if (plainsSearchAttemptIndex < PLAINS_SEARCH_RADII.length) {
            int attemptNumber = plainsSearchAttemptIndex + 1;
            int radius = PLAINS_SEARCH_RADII[plainsSearchAttemptIndex];
            BondCraft.LOGGER.info("BondCraft start plains search attempt {} radius={}", attemptNumber, radius);

            // Passing false leaves the initial-player flag untouched, so the first player can
            // still be moved to the village start.
            SpawnSearchResult found = findStartSpawn(level, radius);
            if (found != null) {
                setStartSpawn(level, found.pos(), false);
                resetPlainsSearchState();
                BondCraft.LOGGER.info("BondCraft start plains found at {} biome={}", formatPos(found.pos()), getBiomeLogName(level, found.pos()));
                return StartSpawnEnsureResult.PROCESSED;
            }

            // On failure the counter moves on; while attempts remain, the delay indexed by the
            // failed attempt is scheduled, and after the last failure the final delay is waited
            // before the fallback branch runs.
            plainsSearchAttemptIndex++;
            if (plainsSearchAttemptIndex < PLAINS_SEARCH_RADII.length) {
                nextPlainsSearchTick = gameTime + PLAINS_SEARCH_RETRY_DELAYS[plainsSearchAttemptIndex - 1];
                return StartSpawnEnsureResult.WAITING;
            }

            nextPlainsSearchTick = gameTime + PLAINS_SEARCH_RETRY_DELAYS[PLAINS_SEARCH_RETRY_DELAYS.length - 1];
            return StartSpawnEnsureResult.WAITING;
        }

        // Fallback once every radius has failed: the nearest safe surface within 16 blocks of the
        // level's shared spawn, or that spawn position itself if none qualifies. It is saved as
        // processed, so later calls stop searching.
        class_2338 fallback = findSafeSurfaceNear(level, level.method_43126());
        if (fallback == null) {
            fallback = level.method_43126();
        }
        StartingSpawnSavedData.get(level).markProcessed(fallback);
        resetPlainsSearchState();
        BondCraft.LOGGER.info("BondCraft start plains not found. Using fallback village position.");
        return StartSpawnEnsureResult.PROCESSED;
    }

    /**
     * Command handler: returns 1 and shows the coordinates when a spawn is stored, otherwise 0
     * with a not-set message.
     */
    public static int locateStartSpawn(class_2168 source) {
        class_3218 level = source.method_9225();
        StartingSpawnSavedData data = StartingSpawnSavedData.get(level);
        if (!data.isProcessed() || data.getSpawnPos() == null) {
            source.method_9226(() -> class_2561.method_43471("message.bondcraft.start_spawn.not_set")
                .method_27692(class_124.field_1054), false);
            return 0;
        }

        source.method_9226(() -> class_2561.method_43469("message.bondcraft.start_spawn.located", formatPos(data.getSpawnPos()))
            .method_27692(class_124.field_1060), false);
        return 1;
    }

    /**
     * Clears the saved record and the search counters, so the next ensureInitialSpawn call starts
     * again from the smallest radius at once.
     */
    public static int resetStartSpawn(class_2168 source) {
        class_3218 level = source.method_9225();
        StartingSpawnSavedData.get(level).reset();
        resetPlainsSearchState();

        source.method_9226(() -> class_2561.method_43471("message.bondcraft.start_spawn.reset")
            .method_27692(class_124.field_1054), false);
        return 1;
    }

    /**
     * Saves the nearest safe surface within 16 blocks of the player, and also marks the
     * initial-player teleport as done, so no automatic village teleport follows a manual set.
     */
    public static int setStartSpawnHere(class_3222 player) {
        class_3218 level = player.method_51469();
        if (level.method_27983() != class_1937.field_25179) {
            player.method_43496(class_2561.method_43471("message.bondcraft.start_spawn.overworld_only")
                .method_27692(class_124.field_1061));
            return 0;
        }

        class_2338 pos = findSafeSurfaceNear(level, player.method_24515());
        if (pos == null) {
            player.method_43496(class_2561.method_43471("message.bondcraft.start_spawn.no_safe_surface")
                .method_27692(class_124.field_1061));
            return 0;
        }

        setStartSpawn(level, pos, true);
        resetPlainsSearchState();
        player.method_43496(class_2561.method_43469("message.bondcraft.start_spawn.set", formatPos(pos))
            .method_27692(class_124.field_1060));
        return 1;
    }

    /**
     * Returns null until a search, fallback or manual set has stored a position.
     */
    public static class_2338 getStartSpawn(class_3218 level) {
        StartingSpawnSavedData data = StartingSpawnSavedData.get(level);
        return data.isProcessed() ? data.getSpawnPos() : null;
    }

    /**
     * Teleports only while saved data has a position and shouldTeleportInitialPlayer holds;
     * returns false, leaving the player where they are, if no safe surface is found near the
     * village.
     */
    public static boolean tryTeleportInitialPlayerAfterVillage(class_3222 player, class_3218 level, class_2338 villageCenter) {
        if (villageCenter == null || player.method_51469() != level) {
            return false;
        }

        StartingSpawnSavedData data = StartingSpawnSavedData.get(level);
        if (!data.isProcessed() || data.getSpawnPos() == null || !shouldTeleportInitialPlayer(player, data)) {
            return false;
        }

        // The target comes from the village center, not from the saved start spawn; the saved
        // spawn only has to exist.
        class_2338 spawnPos = findVillageStartSurface(level, villageCenter);
        if (spawnPos == null) {
            BondCraft.LOGGER.warn("Could not find a safe player start near generated starting village at {}. Leaving player at vanilla spawn.", formatPos(villageCenter));
            return false;
        }

        // Only the very first player uses this path, so make their respawn match
        // the generated village start instead of the original chunk spawn.
        setStartingVillageRespawn(level, player, spawnPos);

        // The tags and the saved flag are set only after the teleport, so a failed lookup above
        // leaves the player still eligible for a later call.
        teleportPlayerToStartSpawn(player, level, spawnPos);
        player.method_5780(START_SPAWNED_PLAYER_TAG);
        player.method_5738(START_SPAWN_PENDING_PLAYER_TAG);
        // Once saved data records the teleport, both shouldTeleportInitialPlayer and
        // shouldQueueInitialPlayer fail for every later player.
        data.markInitialPlayerTeleported();
        BondCraft.LOGGER.info("Teleported initial player to generated starting village at {}.", formatPos(spawnPos));
        return true;
    }

    /**
     * Moves the level's shared spawn to a safe surface near the village with angle 0; returns
     * false for null input, a non-overworld level, or when no safe surface is found.
     */
    public static boolean ensureStartingVillageWorldSpawn(class_3218 level, class_2338 villageCenter) {
        if (level == null || villageCenter == null || level.method_27983() != class_1937.field_25179) {
            return false;
        }

        class_2338 spawnPos = findVillageStartSurface(level, villageCenter);
        if (spawnPos == null) {
            BondCraft.LOGGER.warn("Could not find a safe world spawn near generated starting village at {}.", formatPos(villageCenter));
            return false;
        }

        level.method_8554(spawnPos, 0.0f);
        return true;
    }

    public static boolean setStartingVillageRespawn(class_3218 level, class_3222 player, class_2338 spawnPos) {
        if (level == null || player == null || spawnPos == null || level.method_27983() != class_1937.field_25179) {
            return false;
        }

        // The shared spawn and the player's own respawn point are set to the same position, and
        // both use the angle read from the player through method_36454.
        level.method_8554(spawnPos, player.method_36454());
        player.method_26284(class_1937.field_25179, spawnPos, player.method_36454(), true, false);
        return true;
    }

    /**
     * Stores the position as processed; markTeleported also sets the flag that blocks any later
     * initial-player teleport.
     */
    private static void setStartSpawn(class_3218 level, class_2338 pos, boolean markTeleported) {
        StartingSpawnSavedData data = StartingSpawnSavedData.get(level);
        data.markProcessed(pos);
        if (markTeleported) {
            data.markInitialPlayerTeleported();
        }
    }

    private static void teleportPlayerToStartSpawn(class_3222 player, class_3218 level, class_2338 spawnPos) {
        // Adding 0.5 to x and z places the player in the middle of the block rather than on its
        // corner.
        player.method_14251(level, spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, player.method_36454(), player.method_36455());
    }

    /**
     * Same test as shouldQueueInitialPlayer except that a pending tag counts instead of a zero
     * statistic, so a player queued at join still qualifies after that statistic has grown.
     */
    private static boolean shouldTeleportInitialPlayer(class_3222 player, StartingSpawnSavedData data) {
        return player.method_51469().method_27983() == class_1937.field_25179
            && !data.isInitialPlayerTeleported()
            && !player.method_5752().contains(START_SPAWNED_PLAYER_TAG)
            && player.method_26280() == null
            && (player.method_5752().contains(START_SPAWN_PENDING_PLAYER_TAG)
                || player.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15417)) <= 0);
    }

    /**
     * Requires an overworld player with no teleport recorded, neither tag, a null result from
     * method_26280, and a statistic value of zero or less.
     */
    private static boolean shouldQueueInitialPlayer(class_3222 player, StartingSpawnSavedData data) {
        return player.method_51469().method_27983() == class_1937.field_25179
            && !data.isInitialPlayerTeleported()
            && !player.method_5752().contains(START_SPAWNED_PLAYER_TAG)
            && !player.method_5752().contains(START_SPAWN_PENDING_PLAYER_TAG)
            && player.method_26280() == null
            && player.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15417)) <= 0;
    }

    private static class_2338 findVillageStartSurface(class_3218 level, class_2338 villageCenter) {
        // Offsets from the village center tried in this order; each gets a safe-surface search of
        // radius 10, and the first hit wins.
        class_2338[] preferredPositions = new class_2338[]{
            villageCenter.method_10069(0, 0, 10),
            villageCenter.method_10069(4, 0, 8),
            villageCenter.method_10069(-4, 0, 8),
            villageCenter.method_10069(8, 0, 0),
            villageCenter.method_10069(-8, 0, 0),
            villageCenter
        };

        for (class_2338 preferred : preferredPositions) {
            class_2338 surface = findSafeSurfaceNear(level, preferred, null, SAFETY_SAMPLE_RADIUS);
            if (surface != null) {
                return surface;
            }
        }

        // If all six spots fail, a last wider search of radius 32 around the center itself.
        return findSafeSurfaceNear(level, villageCenter, null, SEARCH_STEP);
    }

    /**
     * First tries the nearest hit of each preferred biome and its local area; only if that yields
     * nothing or falls short of GREAT_START_SCORE does the wide ring search run, seeded with that
     * candidate so it replaces it only with a strictly higher score.
     */
    private static SpawnSearchResult findStartSpawn(class_3218 level, int searchRadius) {
        class_2338 vanillaSpawn = level.method_43126();

        CandidateScore preferred = findNearestOpenBiomeSpawn(level, vanillaSpawn, searchRadius);
        if (preferred == null || preferred.score() < GREAT_START_SCORE) {
            CandidateScore searched = findBestBiomeSpawn(level, vanillaSpawn, searchRadius, preferred);
            if (searched != null) {
                preferred = searched;
            }
        }

        if (preferred != null) {
            return new SpawnSearchResult(preferred.pos(), "open plains biome");
        }

        return null;
    }

    /**
     * Saved spawns get only the relaxed standability check, not the full openness scoring, so a
     * spot accepted earlier is not dropped for small changes around it.
     */
    private static boolean isValidSavedStartSpawn(class_3218 level, class_2338 pos) {
        return isStandableStartSurface(level, pos);
    }

    /**
     * For each preferred biome in list order, locates its nearest position within the radius and
     * scores the best open surface within 384 blocks of it. Returns early only for a great
     * candidate in the biome getBiomeLogName reports as plains; otherwise the best over all
     * biomes, or null below MIN_START_SCORE.
     */
    private static CandidateScore findNearestOpenBiomeSpawn(class_3218 level, class_2338 origin, int searchRadius) {
        CandidateScore best = null;

        for (class_5321<class_1959> biome : PREFERRED_BIOMES) {
            Pair<class_2338, class_6880<class_1959>> closest = level.method_42108(
                entry -> entry.method_40225(biome),
                origin,
                searchRadius,
                32,
                64
            );

            // A biome with no hit inside the radius is skipped.
            if (closest == null) {
                continue;
            }

            CandidateScore candidate = findBestOpenSurfaceNear(level, closest.getFirst(), biome, OPENNESS_LOCAL_SEARCH_RADIUS);
            best = betterCandidate(best, candidate);
            if (best != null && best.score() >= GREAT_START_SCORE && best.biome().equals(class_1972.field_9451)) {
                return best;
            }
        }

        return best != null && best.score() >= MIN_START_SCORE ? best : null;
    }

    /**
     * Walks square rings outward from origin and keeps the highest-scoring candidate that is in
     * requiredBiome, stopping at the first ring whose best reaches GREAT_START_SCORE.
     */
    private static CandidateScore findBestOpenSurfaceNear(class_3218 level, class_2338 origin, class_5321<class_1959> requiredBiome, int maxRadius) {
        CandidateScore best = null;

        for (int radius = 0; radius <= maxRadius; radius += OPENNESS_SAMPLE_STEP) {
            // Rings advance by 4 blocks; from radius 64 on, points along each ring are 8 apart,
            // which halves the samples on large rings. Up to radius 384 that is 97 rings.
            int step = radius < 64 ? OPENNESS_SAMPLE_STEP : OPENNESS_SAMPLE_STEP * 2;
            for (int dx = -radius; dx <= radius; dx += step) {
                // Top and bottom edges include the corners; the radius > 0 guard keeps the single
                // centre point at radius 0 from being scored twice.
                best = betterCandidate(best, evaluateCandidate(level, origin.method_10263() + dx, origin.method_10260() - radius, requiredBiome));
                if (radius > 0) {
                    best = betterCandidate(best, evaluateCandidate(level, origin.method_10263() + dx, origin.method_10260() + radius, requiredBiome));
                }
            }
            // Side edges start one step in from each corner, because the corners were already
            // scored on the top and bottom edges.
            for (int dz = -radius + step; dz <= radius - step; dz += step) {
                best = betterCandidate(best, evaluateCandidate(level, origin.method_10263() - radius, origin.method_10260() + dz, requiredBiome));
                if (radius > 0) {
                    best = betterCandidate(best, evaluateCandidate(level, origin.method_10263() + radius, origin.method_10260() + dz, requiredBiome));
                }
            }

            if (best != null && best.score() >= GREAT_START_SCORE) {
                return best;
            }
        }

        return best;
    }

    /**
     * Same ring walk as findBestOpenSurfaceNear but with a 32-block spacing out to searchRadius,
     * any preferred biome allowed; 2048 gives 65 rings, counting radius 0. The MIN_START_SCORE
     * check at the end also applies to the seeded candidate.
     */
    private static CandidateScore findBestBiomeSpawn(class_3218 level, class_2338 origin, int searchRadius, CandidateScore initialBest) {
        CandidateScore best = initialBest;

        for (int radius = 0; radius <= searchRadius; radius += SEARCH_STEP) {
            for (int dx = -radius; dx <= radius; dx += SEARCH_STEP) {
                best = betterCandidate(best, evaluateCandidate(level, origin.method_10263() + dx, origin.method_10260() - radius, null));
                if (radius > 0) {
                    best = betterCandidate(best, evaluateCandidate(level, origin.method_10263() + dx, origin.method_10260() + radius, null));
                }
            }
            for (int dz = -radius + SEARCH_STEP; dz <= radius - SEARCH_STEP; dz += SEARCH_STEP) {
                best = betterCandidate(best, evaluateCandidate(level, origin.method_10263() - radius, origin.method_10260() + dz, null));
                if (radius > 0) {
                    best = betterCandidate(best, evaluateCandidate(level, origin.method_10263() + radius, origin.method_10260() + dz, null));
                }
            }

            if (best != null && best.score() >= GREAT_START_SCORE) {
                return best;
            }
        }

        return best != null && best.score() >= MIN_START_SCORE ? best : null;
    }

    /**
     * Keeps current on ties, so of equal scores the one seen first, on an inner ring, wins.
     */
    private static CandidateScore betterCandidate(CandidateScore current, CandidateScore candidate) {
        if (candidate == null) {
            return current;
        }
        if (current == null || candidate.score() > current.score()) {
            return candidate;
        }
        return current;
    }

    /**
     * Rejects a column with no usable surface, outside the preferred biomes, in the wrong biome
     * when one is required, or failing isSafeStartSurface, before the costlier openness
     * measurement runs.
     */
    private static CandidateScore evaluateCandidate(class_3218 level, int x, int z, class_5321<class_1959> requiredBiome) {
        class_2338 surface = getSurfacePos(level, x, z);
        if (surface == null || !matchesBiome(level, surface, PREFERRED_BIOMES)) {
            return null;
        }

        class_6880<class_1959> holder = level.method_23753(surface);
        class_5321<class_1959> biome = getPreferredBiomeKey(holder);
        if (biome == null || (requiredBiome != null && !holder.method_40225(requiredBiome))) {
            return null;
        }
        if (!isSafeStartSurface(level, surface)) {
            return null;
        }

        OpennessStats stats = measureOpenness(level, surface);
        // Score adds biome base, up to 24 for low slope and up to 12 for grass share, minus tree,
        // water and off-biome samples. Example: plains 58, slope 2 gives +16, 121 of 121 grass
        // gives +12, 3 leaf blocks -6, total 80, accepted but below 82.
        int score = biomeBaseScore(biome);
        score += Math.max(0, 24 - stats.slope() * 4);
        // Integer arithmetic: 60 grass of 121 surface samples gives 720 / 121 = 5 points; Math.max
        // guards against dividing by zero when no sample had a surface.
        score += Math.min(12, stats.grassSamples() * 12 / Math.max(1, stats.surfaceSamples()));
        score -= stats.leafBlocks() * 2;
        score -= stats.logBlocks() * 5;
        score -= stats.waterSamples() * 8;
        score -= stats.offPreferredBiomeSamples() * 3;
        if (stats.slope() > MAX_REJECTED_SLOPE) {
            score -= 40;
        }
        // Meadow pays an extra 2 points per block of slope; for example slope 4 there gives 30 + 8
        // + 12 - 8 = 42 before tree or water penalties, too low to pass.
        if (biome.equals(class_1972.field_34470)) {
            score -= stats.slope() * 2;
        }

        int treeBlocks = stats.leafBlocks() + stats.logBlocks();
        // Acceptance needs the score threshold, at most 2 water samples and a slope within
        // MAX_REJECTED_SLOPE; meadow also needs at least MIN_MEADOW_SCORE and at most 8 leaf and
        // log blocks.
        boolean accepted = score >= MIN_START_SCORE
            && stats.waterSamples() <= 2
            && stats.slope() <= MAX_REJECTED_SLOPE
            && (!biome.equals(class_1972.field_34470) || score >= MIN_MEADOW_SCORE && treeBlocks <= MAX_MEADOW_TREE_BLOCKS);
        logCandidate(level, surface, biome, score, treeBlocks, stats.waterSamples(), accepted);
        return accepted ? new CandidateScore(surface, biome, score, treeBlocks, stats.waterSamples(), stats.slope()) : null;
    }

    /**
     * Two passes over the same 121-column grid: the first gathers height range, grass, water and
     * off-biome counts; the second counts leaf and log blocks near each surface.
     */
    private static OpennessStats measureOpenness(class_3218 level, class_2338 center) {
        int minY = center.method_10264();
        int maxY = center.method_10264();
        int surfaceSamples = 0;
        int grassSamples = 0;
        int waterSamples = 0;
        int offPreferredBiomeSamples = 0;
        int leafBlocks = 0;
        int logBlocks = 0;

        for (int dx = -OPENNESS_SAMPLE_RADIUS; dx <= OPENNESS_SAMPLE_RADIUS; dx += OPENNESS_SAMPLE_STEP) {
            for (int dz = -OPENNESS_SAMPLE_RADIUS; dz <= OPENNESS_SAMPLE_RADIUS; dz += OPENNESS_SAMPLE_STEP) {
                class_2338 sample = getSurfacePos(level, center.method_10263() + dx, center.method_10260() + dz);
                // A column with no usable surface counts as water and is left out of the height
                // range and grass share.
                if (sample == null) {
                    waterSamples++;
                    continue;
                }

                surfaceSamples++;
                minY = Math.min(minY, sample.method_10264());
                maxY = Math.max(maxY, sample.method_10264());
                // A sample can add to surfaceSamples and waterSamples at once, so the two counts
                // overlap.
                if (isFluidBlocked(level, sample)) {
                    waterSamples++;
                }
                // Grass is read from the block under the surface position, which is the first open
                // block.
                if (level.method_8320(sample.method_10074()).method_27852(class_2246.field_10219)) {
                    grassSamples++;
                }
                if (!matchesBiome(level, sample, PREFERRED_BIOMES)) {
                    offPreferredBiomeSamples++;
                }
            }
        }

        for (int dx = -OPENNESS_SAMPLE_RADIUS; dx <= OPENNESS_SAMPLE_RADIUS; dx += TREE_SAMPLE_STEP) {
            for (int dz = -OPENNESS_SAMPLE_RADIUS; dz <= OPENNESS_SAMPLE_RADIUS; dz += TREE_SAMPLE_STEP) {
                class_2338 sample = getSurfacePos(level, center.method_10263() + dx, center.method_10260() + dz);
                if (sample == null) {
                    continue;
                }

                // Each column is scanned over 12 heights; a block matching the leaf tag is not
                // also counted as a log.
                for (int dy = -TREE_SCAN_BELOW_SURFACE; dy <= TREE_SCAN_ABOVE_SURFACE; dy++) {
                    class_2680 state = level.method_8320(sample.method_10069(0, dy, 0));
                    if (state.method_26164(class_3481.field_15503)) {
                        leafBlocks++;
                    } else if (state.method_26164(class_3481.field_15475)) {
                        logBlocks++;
                    }
                }
            }
        }

        // Slope is the spread between the highest and lowest sampled surface, including the
        // center's own height.
        return new OpennessStats(surfaceSamples, grassSamples, waterSamples, offPreferredBiomeSamples, leafBlocks, logBlocks, maxY - minY);
    }

    /**
     * Base scores for the biomes getBiomeLogName reports as plains, sunflower_plains and meadow;
     * any other preferred biome starts from 0.
     */
    private static int biomeBaseScore(class_5321<class_1959> biome) {
        if (biome.equals(class_1972.field_9451)) {
            return 58;
        }
        if (biome.equals(class_1972.field_9455)) {
            return 48;
        }
        if (biome.equals(class_1972.field_34470)) {
            return 30;
        }
        return 0;
    }

    /**
     * Returns the first list entry that the holder matches, or null when none does.
     */
    private static class_5321<class_1959> getPreferredBiomeKey(class_6880<class_1959> holder) {
        for (class_5321<class_1959> biome : PREFERRED_BIOMES) {
            if (holder.method_40225(biome)) {
                return biome;
            }
        }
        return null;
    }

    private static void logCandidate(class_3218 level, class_2338 pos, class_5321<class_1959> biome, int score, int treeBlocks, int waterSamples, boolean accepted) {
    }

    private static boolean matchesBiome(class_3218 level, class_2338 pos, List<class_5321<class_1959>> biomes) {
        for (class_5321<class_1959> biome : biomes) {
            if (level.method_23753(pos).method_40225(biome)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holder-based variant: a null list matches any biome.
     */
    private static boolean matchesBiome(class_6880<class_1959> holder, List<class_5321<class_1959>> biomes) {
        if (biomes == null) {
            return true;
        }

        for (class_5321<class_1959> biome : biomes) {
            if (holder.method_40225(biome)) {
                return true;
            }
        }
        return false;
    }

    private static class_2338 findSafeSurfaceNear(class_3218 level, class_2338 origin) {
        return findSafeSurfaceNear(level, origin, null);
    }

    private static class_2338 findSafeSurfaceNear(class_3218 level, class_2338 origin, List<class_5321<class_1959>> requiredBiomes) {
        return findSafeSurfaceNear(level, origin, requiredBiomes, 16);
    }

    /**
     * Checks square rings of radius 0 up to maxRadius, one block apart, and returns the first
     * column that passes, so a hit on an inner ring always beats one further out.
     */
    private static class_2338 findSafeSurfaceNear(class_3218 level, class_2338 origin, List<class_5321<class_1959>> requiredBiomes, int maxRadius) {
        for (int radius = 0; radius <= maxRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skips interior cells so each ring visits only its perimeter; at radius 0 the
                    // single cell is the origin.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }

                    class_2338 surface = getSurfacePos(level, origin.method_10263() + dx, origin.method_10260() + dz);
                    if (surface != null
                        && (requiredBiomes == null || matchesBiome(level, surface, requiredBiomes))
                        && isSafeStartSurface(level, surface)) {
                        return surface;
                    }
                }
            }
        }

        return null;
    }

    private static class_2338 getSurfacePos(class_3218 level, int x, int z) {
        // Returns the first open position above the column, so the ground is the block below the
        // returned position.
        int y = level.method_8624(class_2902.class_2903.field_13203, x, z);
        // Null for columns whose surface lies within one block of the bottom limit, within eight
        // of the top limit, or above MAX_START_Y.
        if (y <= level.method_31607() + 1 || y >= level.method_31600() - 8 || y > MAX_START_Y) {
            return null;
        }
        return new class_2338(x, y, z);
    }

    /**
     * Beyond the headroom and ground checks that hasOpenSkyAndHeadroom also makes, samples a 5 by
     * 5 grid spaced 5 apart around the spot; any unusable or fluid-blocked sample rejects it, as
     * does a height spread over 10.
     */
    private static boolean isSafeStartSurface(class_3218 level, class_2338 pos) {
        if (!level.method_8311(pos) || isFluidBlocked(level, pos)) {
            return false;
        }

        class_2680 ground = level.method_8320(pos.method_10074());
        // Rejects ground that is air, matches the method_51176 check, or is either of the two
        // block types named here.
        if (ground.method_26215() || ground.method_51176() || ground.method_27852(class_2246.field_10491) || ground.method_27852(class_2246.field_27879)) {
            return false;
        }
        // The position and the block above it must both be air, giving two blocks of headroom.
        if (!level.method_8320(pos).method_26215() || !level.method_8320(pos.method_10084()).method_26215()) {
            return false;
        }

        int minY = pos.method_10264();
        int maxY = pos.method_10264();
        for (int dx = -SAFETY_SAMPLE_RADIUS; dx <= SAFETY_SAMPLE_RADIUS; dx += 5) {
            for (int dz = -SAFETY_SAMPLE_RADIUS; dz <= SAFETY_SAMPLE_RADIUS; dz += 5) {
                class_2338 sample = getSurfacePos(level, pos.method_10263() + dx, pos.method_10260() + dz);
                if (sample == null || isFluidBlocked(level, sample)) {
                    return false;
                }
                minY = Math.min(minY, sample.method_10264());
                maxY = Math.max(maxY, sample.method_10264());
            }
        }

        return maxY - minY <= MAX_SAFE_SLOPE;
    }

    /**
     * Lighter check used only for saved spawns: the spot and four columns two blocks away must
     * pass hasOpenSkyAndHeadroom, and each must lie within six blocks of the saved height.
     */
    private static boolean isStandableStartSurface(class_3218 level, class_2338 pos) {
        if (!hasOpenSkyAndHeadroom(level, pos)) {
            return false;
        }

        // The {0, 0} entry re-reads the surface at the saved column, so building above the saved
        // spot shifts that sample's height and can fail the slope test.
        int[][] offsets = new int[][]{
            {0, 0},
            {2, 0},
            {-2, 0},
            {0, 2},
            {0, -2}
        };

        for (int[] offset : offsets) {
            class_2338 sample = getSurfacePos(level, pos.method_10263() + offset[0], pos.method_10260() + offset[1]);
            if (sample == null || !hasOpenSkyAndHeadroom(level, sample)) {
                return false;
            }
            if (Math.abs(sample.method_10264() - pos.method_10264()) > MAX_RELAXED_SLOPE) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same first three tests as isSafeStartSurface, without the surrounding 25-sample check.
     */
    private static boolean hasOpenSkyAndHeadroom(class_3218 level, class_2338 pos) {
        if (!level.method_8311(pos) || isFluidBlocked(level, pos)) {
            return false;
        }

        class_2680 ground = level.method_8320(pos.method_10074());
        if (ground.method_26215() || ground.method_51176() || ground.method_27852(class_2246.field_10491) || ground.method_27852(class_2246.field_27879)) {
            return false;
        }

        return level.method_8320(pos).method_26215() && level.method_8320(pos.method_10084()).method_26215();
    }

    /**
     * True when there is fluid at the position or below it, or when the block below matches the
     * method_51176 check.
     */
    private static boolean isFluidBlocked(class_3218 level, class_2338 pos) {
        return level.method_8316(pos).method_15771() || level.method_8316(pos.method_10074()).method_15771() || level.method_8320(pos.method_10074()).method_51176();
    }

    /**
     * Formats as "x y z", the form used in log lines and the command messages.
     */
    private static String formatPos(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    private static String getBiomeLogName(class_3218 level, class_2338 pos) {
        class_6880<class_1959> biome = level.method_23753(pos);
        if (biome.method_40225(class_1972.field_9451)) {
            return "plains";
        }
        if (biome.method_40225(class_1972.field_9455)) {
            return "sunflower_plains";
        }
        if (biome.method_40225(class_1972.field_34470)) {
            return "meadow";
        }
        return "unknown";
    }

    /**
     * Falls back to reading the biome at pos when the given key is none of the three named ones.
     */
    private static String getBiomeLogName(class_3218 level, class_2338 pos, class_5321<class_1959> biome) {
        if (biome.equals(class_1972.field_9451)) {
            return "plains";
        }
        if (biome.equals(class_1972.field_9455)) {
            return "sunflower_plains";
        }
        if (biome.equals(class_1972.field_34470)) {
            return "meadow";
        }
        return getBiomeLogName(level, pos);
    }

    /**
     * Restores the unarmed state, so the next ensureInitialSpawn call runs attempt 1 at the
     * smallest radius without waiting.
     */
    private static void resetPlainsSearchState() {
        plainsSearchAttemptIndex = 0;
        nextPlainsSearchTick = -1L;
    }

    /**
     * PROCESSED means a position is stored, WAITING means call again later, and NOT_OVERWORLD
     * means the level is never searched.
     */
    public enum StartSpawnEnsureResult {
        PROCESSED,
        WAITING,
        NOT_OVERWORLD
    }

    private record SpawnSearchResult(class_2338 pos, String kind) {
    }

    /**
     * A scored, accepted candidate; treeBlocks, waterSamples and slope are kept alongside the
     * score, which alone decides between candidates.
     */
    private record CandidateScore(class_2338 pos, class_5321<class_1959> biome, int score, int treeBlocks, int waterSamples, int slope) {
    }

    /**
     * Raw counts from measureOpenness; slope is the max minus min surface height over the sampled
     * grid.
     */
    private record OpennessStats(int surfaceSamples, int grassSamples, int waterSamples, int offPreferredBiomeSamples,
        int leafBlocks, int logBlocks, int slope) {
    }
}
