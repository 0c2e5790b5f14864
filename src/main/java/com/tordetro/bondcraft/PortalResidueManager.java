/*
 * Decides, chunk by chunk, whether to generate a portal residue in the dimension whose key is
 * class_1937.field_25179, and also offers a forced placement entry. Chunk-load events queue chunk
 * keys into pendingChunks. Once a starting village is registered as protected, each end-of-world
 * tick drains up to four of them. tryPlaceInLoadedChunk then applies per-session dedup, village
 * distance, a seeded chance roll and up to eight candidate searches. Placements are stored in
 * PortalResidueSavedData, which later spacing checks read. All state is static and is reset when a
 * server starts, so the testing setters only last for that server run.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

public final class PortalResidueManager {
    private static final int DEFAULT_CHUNK_CHANCE = 32;
    /**
     * The property is clamped to at least 1 because it becomes the bound of random.method_43048 in
     * the chance roll, which the logs print as 1/N, so the default 32 reads as 1/32.
     */
    private static final int INITIAL_CHUNK_CHANCE = Math.max(1, Integer.getInteger("bondcraft.portal_residue.chunk_chance", DEFAULT_CHUNK_CHANCE));
    /**
     * This is not final because setDebugLogsForTesting and resetRuntimeSettings both overwrite it.
     */
    private static boolean debugLogs = Boolean.getBoolean("bondcraft.portal_residue.debug");
    private static final int MIN_DISTANCE_FROM_STARTING_VILLAGE = 128;
    private static final int MIN_DISTANCE_BETWEEN_NATURAL_RESIDUES = 192;
    private static final int MAX_CHUNKS_PER_TICK = 4;
    private static final int CANDIDATES_PER_CHANCE_HIT = 8;
    private static final int CANDIDATE_SEARCH_RADIUS = 32;
    /**
     * This holds packed chunk keys from method_8324 that are waiting for a tick. Being a set, a
     * chunk loaded several times before it is processed is queued only once.
     */
    private static final Set<Long> pendingChunks = new HashSet<>();
    /**
     * This holds the keys of chunks already rolled during this server run, so repeat loads of a
     * chunk never roll it again. It is cleared only by resetRuntimeSettings.
     */
    private static final Set<Long> checkedChunksThisSession = new HashSet<>();
    private static int chunkChance = INITIAL_CHUNK_CHANCE;
    /**
     * These counters only feed debug log lines and are zeroed on server start.
     */
    private static long chunkLoadCount;
    private static long attemptCount;
    private static long chanceMissCount;
    private static long waitingTickCount;

    private PortalResidueManager() {
    }

    public static void register() {
        BondCraft.LOGGER.info("PortalResidue registered: chunk_load/end_world_tick handlers, chunkChance=1/{}, debugLogs={}", chunkChance, debugLogs);
        // Statics outlive a single server in the same JVM, so every server start begins with fresh
        // queues and the configured defaults.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> resetRuntimeSettings());

        ServerChunkEvents.CHUNK_LOAD.register((level, chunk) -> {
            if (level.method_27983() == class_1937.field_25179) {
                pendingChunks.add(chunk.method_12004().method_8324());
                chunkLoadCount++;
                // Logs on every 64th qualifying load instead of every load, to limit log volume.
                if (debugLogs && chunkLoadCount % 64L == 0L) {
                    BondCraft.LOGGER.info("PortalResidue chunk_load count={} pending={}", chunkLoadCount, pendingChunks.size());
                }
            }
        });

        ServerTickEvents.END_WORLD_TICK.register(level -> {
            if (level.method_27983() == class_1937.field_25179) {
                processPendingChunks(level);
            }
        });
    }

    private static void processPendingChunks(class_3218 level) {
        if (!BondStructureProtectionRegistry.hasProtectedStructure(level, BondStructureType.STARTING_VILLAGE)) {
            // Queued chunks are kept, not dropped, while waiting. The post-increment logs on the
            // first waiting tick and then on every 80th.
            if (debugLogs && !pendingChunks.isEmpty() && waitingTickCount++ % 80L == 0L) {
                BondCraft.LOGGER.info("PortalResidue reject reason=waiting_for_starting_village pending={}", pendingChunks.size());
            }
            return;
        }

        // Keys are copied out first because removing from a HashSet while iterating it throws
        // ConcurrentModificationException. The HashSet order decides which four are taken.
        List<Long> chunkKeys = new ArrayList<>(MAX_CHUNKS_PER_TICK);
        for (long chunkKey : pendingChunks) {
            chunkKeys.add(chunkKey);
            if (chunkKeys.size() >= MAX_CHUNKS_PER_TICK) {
                break;
            }
        }

        for (long chunkKey : chunkKeys) {
            // The key is removed before the check, so a chunk failing it is not retried unless a
            // later load queues it again. It is not yet in checkedChunksThisSession, so that later
            // try can still roll.
            pendingChunks.remove(chunkKey);
            class_1923 chunkPos = new class_1923(chunkKey);
            if (!level.method_14178().method_12123(chunkPos.field_9181, chunkPos.field_9180)) {
                continue;
            }
            tryPlaceInLoadedChunk(level, chunkPos);
        }
    }

    private static void tryPlaceInLoadedChunk(class_3218 level, class_1923 chunkPos) {
        // Repeats the dimension filter so any caller other than the tick handler gets the same
        // restriction.
        if (level.method_27983() != class_1937.field_25179) {
            return;
        }
        // Set.add returns false for a key already present, so each chunk rolls at most once per
        // session, even when all eight candidates fail.
        if (!checkedChunksThisSession.add(chunkPos.method_8324())) {
            return;
        }
        attemptCount++;
        if (debugLogs) {
            BondCraft.LOGGER.info("PortalResidue attempt count={} chunk={} stage=chunk chance=1/{}", attemptCount, formatChunk(chunkPos), chunkChance);
        }
        PortalResidueSavedData data = PortalResidueSavedData.get(level);
        if (data.hasCenterInChunk(chunkPos)) {
            logReject(chunkPos, null, "already_placed_in_chunk");
            return;
        }

        // Only x and z of this position matter, because both distance helpers ignore y. The y
        // comes from level.method_43126().
        class_2338 chunkCenter = new class_2338(chunkPos.method_33940(), level.method_43126().method_10264(), chunkPos.method_33942());
        StartingVillageSavedData startingVillage = StartingVillageSavedData.get(level);
        // If no village is placed or its center is null, the distance rule is skipped entirely.
        if (startingVillage.isPlaced()
                && startingVillage.getCenterPos() != null
                && isInsideHorizontalRadius(chunkCenter, startingVillage.getCenterPos(), MIN_DISTANCE_FROM_STARTING_VILLAGE)) {
            logReject(chunkPos, chunkCenter, "too_close_to_starting_village distance=" + horizontalDistance(chunkCenter, startingVillage.getCenterPos()));
            return;
        }

        // Seeded from world seed and chunk, so each chunk rolls the same way every time
        class_5819 random = class_5819.method_43049(level.method_8412() ^ chunkPos.method_8324() ^ 0x5D4A11B0C7A1E13L);
        // After the roll, the same random goes on to supply candidate offsets and is handed to the
        // placer, so those draws follow on from the seeded sequence.
        if (random.method_43048(chunkChance) != 0) {
            chanceMissCount++;
            logReject(chunkPos, chunkCenter, "chance_miss count=" + chanceMissCount);
            return;
        }
        for (int candidateAttempt = 1; candidateAttempt <= CANDIDATES_PER_CHANCE_HIT; candidateAttempt++) {
            // The offset is 3 plus a draw bounded by 10. For example, a chunk base of 160 and a
            // draw of 4 gives x = 167.
            int x = chunkPos.method_8326() + 3 + random.method_43048(10);
            int z = chunkPos.method_8328() + 3 + random.method_43048(10);
            // The y of 0 passed in is replaced by the height that method_8598 reports for
            // heightmap type field_13194.
            class_2338 rawCandidate = level.method_8598(class_2902.class_2903.field_13194, new class_2338(x, 0, z));
            PortalResiduePlacer.PlacementSearchResult search = PortalResiduePlacer.findPlaceableNearDetailed(
                    level,
                    rawCandidate,
                    CANDIDATE_SEARCH_RADIUS,
                    false
            );
            class_2338 center = search.center();
            // When the search finds nothing, the raw heightmap position is logged instead, so the
            // biome lookup always has a position.
            class_2338 loggedCandidate = center == null ? rawCandidate : center;
            if (debugLogs) {
                BondCraft.LOGGER.info(
                        "PortalResidue attempt count={} chunk={} stage=candidate candidateAttempt={} candidate={} biome={} checkedCandidates={} priorRejects={}",
                        attemptCount,
                        formatChunk(chunkPos),
                        candidateAttempt,
                        formatPos(loggedCandidate),
                        level.method_23753(loggedCandidate).method_40230().map(key -> key.method_29177().toString()).orElse("unknown"),
                        search.checkedCandidates(),
                        search.rejectSummary()
                );
            }
            if (center == null) {
                logReject(chunkPos, rawCandidate, "no_placeable_position_near_candidate primary=" + search.rejectReason() + " summary=" + search.rejectSummary());
                continue;
            }
            // Spacing is checked against every recorded center, including forced ones, using a
            // 192-block limit.
            if (data.hasCenterNear(center, MIN_DISTANCE_BETWEEN_NATURAL_RESIDUES)) {
                logReject(chunkPos, center, "too_close_to_other_portal_residue minDistance=" + MIN_DISTANCE_BETWEEN_NATURAL_RESIDUES);
                continue;
            }

            PortalResiduePlacer.PlacementResult result = PortalResiduePlacer.place(level, center, random, false);
            if (result.placed()) {
                // The center is recorded before returning, so later chunks see it in hasCenterNear
                // and hasCenterInChunk. The return ends the candidate loop after the first
                // success.
                data.addCenter(result.center());
                BondCraft.LOGGER.info("PortalResidue success pos={} attempts={} biome={}", formatPos(result.center()), attemptCount, level.method_23753(result.center()).method_40230().map(key -> key.method_29177().toString()).orElse("unknown"));
                return;
            }
            // A placer rejection moves on to the next candidate. After eight failures the chunk is
            // finished for this session.
            logReject(chunkPos, center, "placer_" + result.rejectReason());
        }
    }

    public static int getChunkChance() {
        return chunkChance;
    }

    /**
     * The clamp mirrors INITIAL_CHUNK_CHANCE, keeping the bound at 1 or more. The value holds
     * until the next server start resets it.
     */
    public static void setChunkChanceForTesting(int chance) {
        chunkChance = Math.max(1, chance);
        BondCraft.LOGGER.info("PortalResidue test setting changed: chunkChance=1/{}", chunkChance);
    }

    public static boolean isDebugLogsEnabled() {
        return debugLogs;
    }

    public static void setDebugLogsForTesting(boolean enabled) {
        debugLogs = enabled;
        BondCraft.LOGGER.info("PortalResidue test setting changed: debugLogs={}", debugLogs);
    }

    /**
     * Skips the village wait, chance roll, session dedup and spacing check. It searches radius 128
     * with the flag true, and if nothing is found it falls back to forcePlaceForDebug at origin's
     * heightmap position. Both paths use level.field_9229 rather than a seeded random, record a
     * successful center and return the result to the caller.
     */
    public static PortalResiduePlacer.PlacementResult forcePlaceNear(class_3218 level, class_2338 origin) {
        class_2338 center = PortalResiduePlacer.findPlaceableNear(level, origin, 128, true);
        if (center == null) {
            class_2338 fallback = level.method_8598(class_2902.class_2903.field_13194, origin);
            PortalResiduePlacer.PlacementResult fallbackResult = PortalResiduePlacer.forcePlaceForDebug(
                    level,
                    fallback,
                    level.field_9229
            );
            if (fallbackResult.placed()) {
                PortalResidueSavedData.get(level).addCenter(fallbackResult.center());
                BondCraft.LOGGER.info("PortalResidue success pos={} origin={} biome={} mode=debug_force reason=no_safe_placeable_position",
                        formatPos(fallbackResult.center()),
                        formatPos(origin),
                        level.method_23753(fallbackResult.center()).method_40230().map(key -> key.method_29177().toString()).orElse("unknown"));
            } else {
                BondCraft.LOGGER.info("PortalResidue reject candidate={} reason=force_{}", formatPos(fallback), fallbackResult.rejectReason());
            }
            return fallbackResult;
        }

        PortalResiduePlacer.PlacementResult result = PortalResiduePlacer.place(level, center, level.field_9229, true);
        if (result.placed()) {
            PortalResidueSavedData.get(level).addCenter(result.center());
            BondCraft.LOGGER.info("PortalResidue success pos={} origin={} biome={} mode=force_safe",
                    formatPos(result.center()),
                    formatPos(origin),
                    level.method_23753(result.center()).method_40230().map(key -> key.method_29177().toString()).orElse("unknown"));
        } else {
            BondCraft.LOGGER.info("PortalResidue reject candidate={} reason=force_{}", formatPos(center), result.rejectReason());
        }
        return result;
    }

    private static void logReject(class_1923 chunkPos, class_2338 center, String reason) {
        if (!debugLogs) {
            return;
        }
        // A null center is printed as n/a, which is how the already_placed_in_chunk rejection logs
        // before any position exists.
        BondCraft.LOGGER.info("PortalResidue reject attempt={} chunk={} candidate={} reason={}", attemptCount, formatChunk(chunkPos), center == null ? "n/a" : formatPos(center), reason);
    }

    private static String formatChunk(class_1923 chunkPos) {
        return chunkPos.field_9181 + "," + chunkPos.field_9180;
    }

    private static String formatPos(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    /**
     * Compares squared distances, so no square root is needed, and the +0.5 terms cancel out. For
     * example, dx 100 and dz 80 give 16400, which exceeds 128 squared (16384), so the point counts
     * as outside.
     */
    private static boolean isInsideHorizontalRadius(class_2338 pos, class_2338 center, int radius) {
        double dx = pos.method_10263() + 0.5D - (center.method_10263() + 0.5D);
        double dz = pos.method_10260() + 0.5D - (center.method_10260() + 0.5D);
        return dx * dx + dz * dz <= radius * radius;
    }

    private static int horizontalDistance(class_2338 pos, class_2338 center) {
        double dx = pos.method_10263() + 0.5D - (center.method_10263() + 0.5D);
        double dz = pos.method_10260() + 0.5D - (center.method_10260() + 0.5D);
        // Rounds to the nearest whole block for logging. For example, dx 3 and dz 4 give 5.
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    private static void resetRuntimeSettings() {
        chunkChance = INITIAL_CHUNK_CHANCE;
        // Re-reads the system property, so an override from setDebugLogsForTesting does not carry
        // over to the next server.
        debugLogs = Boolean.getBoolean("bondcraft.portal_residue.debug");
        pendingChunks.clear();
        checkedChunksThisSession.clear();
        chunkLoadCount = 0L;
        attemptCount = 0L;
        chanceMissCount = 0L;
        waitingTickCount = 0L;
        BondCraft.LOGGER.info("PortalResidue runtime reset: chunkChance=1/{}, debugLogs={}", chunkChance, debugLogs);
    }
}
