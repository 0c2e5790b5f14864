/*
 * Decides whether a 9-by-9 block of columns around a position may take a small surface "residue",
 * and if so rewrites ground and surface blocks there with random patches, a center mark and
 * scattered pieces. Every public placement path except the debug one runs canPlace first. canPlace
 * is a chain of checks that stops at the first failure and reports a RejectReason, and only after
 * it passes does build change the level. findPlaceableNearDetailed walks square rings of grid
 * candidates around an origin and runs the same checks on each column's surface. It keeps the
 * closest accepted candidate and counts the rejections for a summary string.
 */
package com.tordetro.bondcraft;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_2397;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

public final class PortalResiduePlacer {
    public static final int PROTECTION_RADIUS = 28;
    /**
     * Half-width of the footprint: dx and dz each run from -4 to 4, giving 81 columns that are
     * both checked and rewritten.
     */
    private static final int FOOTPRINT_RADIUS = 4;
    /**
     * Same span as FOOTPRINT_RADIUS but kept separate, so changing one does not widen the other
     * scan.
     */
    private static final int ARTIFICIAL_BLOCK_SCAN_RADIUS = 4;
    /**
     * Extra distance handed to the structure registry when canPlace looks for protected structures
     * nearby.
     */
    private static final int STRUCTURE_KEEP_OUT_EXTRA_RADIUS = 16;
    /**
     * Largest allowed gap between the highest and lowest Y seen in canPlace; for example, surfaces
     * from 64 to 66 pass, while 64 to 67 are rejected as STEEP.
     */
    private static final int MAX_SLOPE = 2;

    private PortalResiduePlacer() {
    }

    /**
     * Boolean shortcut that always applies structure protection and discards the reason.
     */
    public static boolean place(class_3218 level, class_2338 center, class_5819 random) {
        return place(level, center, random, false).placed();
    }

    /**
     * center is used as given and is not moved to the surface, so callers must already pass a
     * surface position (findPlaceableNearDetailed does). The flag only skips the registry lookup;
     * every other check still runs.
     */
    public static PlacementResult place(class_3218 level, class_2338 center, class_5819 random,
                                        boolean ignoreStructureProtection) {
        PlacementCheck check = canPlace(level, center, ignoreStructureProtection);
        if (!check.allowed()) {
            return PlacementResult.rejected(center, check.reason());
        }

        build(level, center, random);
        return PlacementResult.placed(center);
    }

    /**
     * Skips the biome, structure, sky, ground, slope and artificial-block checks. Unlike place, it
     * first moves center to its column's surface and tests fluid only in that one column; the
     * result reports the moved position.
     */
    public static PlacementResult forcePlaceForDebug(class_3218 level, class_2338 center, class_5819 random) {
        if (center == null) {
            return PlacementResult.rejected(center, RejectReason.NULL_CENTER);
        }
        if (level.method_27983() != class_1937.field_25179) {
            return PlacementResult.rejected(center, RejectReason.NOT_OVERWORLD);
        }

        class_2338 surface = getSurfacePos(level, center.method_10263(), center.method_10260());
        if (surface == null) {
            return PlacementResult.rejected(center, RejectReason.INVALID_SURFACE);
        }

        if (isFluidBlocked(level, surface)) {
            return PlacementResult.rejected(surface, RejectReason.FLUID);
        }

        build(level, surface, random);
        return PlacementResult.placed(surface);
    }

    public static PlacementCheck checkPlacement(class_3218 level, class_2338 center) {
        return canPlace(level, center, false);
    }

    public static PlacementCheck checkPlacementIgnoringStructureProtection(class_3218 level, class_2338 center) {
        return canPlace(level, center, true);
    }

    private static void build(class_3218 level, class_2338 center, class_5819 random) {
        // Patch radius is 2 plus a random value below 3, so it is 2, 3 or 4, and it is chosen once
        // per build.
        int radius = 2 + random.method_43048(3);
        for (int dx = -FOOTPRINT_RADIUS; dx <= FOOTPRINT_RADIUS; dx++) {
            for (int dz = -FOOTPRINT_RADIUS; dz <= FOOTPRINT_RADIUS; dz++) {
                class_2338 surface = getSurfacePos(level, center.method_10263() + dx, center.method_10260() + dz);
                if (surface == null) {
                    continue;
                }

                // Straight-line distance from the center column. Columns farther than radius +
                // 0.75 are skipped: with radius 2, corner (2,2) at about 2.83 drops out while
                // (2,1) at about 2.24 stays in.
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance > radius + 0.75) {
                    continue;
                }

                class_2338 groundPos = surface.method_10074();
                // Inner fill reaches only up to radius - 0.75, which is 1.25 for radius 2, so
                // (1,1) at 1.41 is left out. Each qualifying column has a 64% chance to change,
                // and then picks the first state 72% of the time.
                if (distance <= radius - 0.75 && random.method_43057() < 0.64F) {
                    level.method_8652(groundPos, random.method_43057() < 0.72F
                            ? class_2246.field_10253.method_9564()
                            : class_2246.field_10566.method_9564(), 3);
                }
                // The rim band, from radius - 1.15 to radius + 0.55, overlaps the inner area. With
                // radius 3, (2,0) at distance 2 lies in both, and because this write comes second
                // it replaces any inner fill.
                if (distance >= radius - 1.15 && distance <= radius + 0.55 && random.method_43057() < 0.44F) {
                    level.method_8652(groundPos, random.method_43057() < 0.8F
                            ? class_2246.field_22423.method_9564()
                            : class_2246.field_10540.method_9564(), 3);
                }

                // Runs for every column kept by the distance test, even where the ground was not
                // changed, clearing decoration in the three blocks from the surface upward.
                clearReplaceable(level, surface);
            }
        }

        // These run after the loop, so they see the cleared columns; they look up surface heights
        // again because the ground writes may have changed them.
        placeCenterTrace(level, center, random);
        placeShards(level, center, random);
    }

    /**
     * Checks run in a fixed order with the dimension, biome and structure tests first, and the
     * first failure is returned. The reported reason is therefore the earliest test that failed,
     * even if later tests would fail too.
     */
    private static PlacementCheck canPlace(class_3218 level, class_2338 center, boolean ignoreStructureProtection) {
        if (center == null) {
            return PlacementCheck.rejected(RejectReason.NULL_CENTER);
        }
        if (level.method_27983() != class_1937.field_25179) {
            return PlacementCheck.rejected(RejectReason.NOT_OVERWORLD);
        }
        if (!isPlainsLike(level, center)) {
            return PlacementCheck.rejected(RejectReason.WRONG_BIOME);
        }
        if (!ignoreStructureProtection
                && BondStructureProtectionRegistry.isNearAnyProtectedStructure(level, center,
                STRUCTURE_KEEP_OUT_EXTRA_RADIUS, BondStructureType.PORTAL_RESIDUE)) {
            return PlacementCheck.rejected(RejectReason.PROTECTED_STRUCTURE);
        }

        // The bounds start at center's own Y, so a center well above or below the real surface
        // fails as STEEP; for example, a center at Y 100 over ground at 64 gives a gap of 36.
        int minY = center.method_10264();
        int maxY = center.method_10264();
        // Per column, the surface must exist, see the sky, stand on natural ground and be free of
        // fluid; the first failure returns right away.
        for (int dx = -FOOTPRINT_RADIUS; dx <= FOOTPRINT_RADIUS; dx++) {
            for (int dz = -FOOTPRINT_RADIUS; dz <= FOOTPRINT_RADIUS; dz++) {
                class_2338 surface = getSurfacePos(level, center.method_10263() + dx, center.method_10260() + dz);
                if (surface == null) {
                    return PlacementCheck.rejected(RejectReason.INVALID_SURFACE);
                }
                if (!level.method_8311(surface)) {
                    return PlacementCheck.rejected(RejectReason.NO_SKY);
                }

                class_2680 ground = level.method_8320(surface.method_10074());
                if (!isNaturalGround(ground)) {
                    return PlacementCheck.rejected(RejectReason.BAD_GROUND);
                }

                if (isFluidBlocked(level, surface)) {
                    return PlacementCheck.rejected(RejectReason.FLUID);
                }

                minY = Math.min(minY, surface.method_10264());
                maxY = Math.max(maxY, surface.method_10264());
            }
        }

        if (maxY - minY > MAX_SLOPE) {
            return PlacementCheck.rejected(RejectReason.STEEP);
        }

        // A second pass over the same square that also checks the three blocks from each surface
        // upward.
        if (hasArtificialBlocksInArea(level, center)) {
            return PlacementCheck.rejected(RejectReason.ARTIFICIAL_BLOCKS);
        }

        return PlacementCheck.accepted();
    }

    private static boolean canPlace(class_3218 level, class_2338 center) {
        return canPlace(level, center, false).allowed();
    }

    /**
     * Returns null when no candidate passes.
     */
    public static class_2338 findPlaceableNear(class_3218 level, class_2338 origin, int radius,
                                               boolean ignoreStructureProtection) {
        return findPlaceableNearDetailed(level, origin, radius, ignoreStructureProtection).center();
    }

    /**
     * Checks rings at r = 0, 4, 8 and so on up to radius, with candidates 4 apart along each
     * ring's edges. r = 0 checks only the origin, and r = 4 checks 8 candidates. A radius of 10
     * gives rings 0, 4 and 8. A negative radius checks nothing and returns INVALID_SURFACE with
     * the summary "none".
     */
    public static PlacementSearchResult findPlaceableNearDetailed(class_3218 level, class_2338 origin, int radius,
                                                                 boolean ignoreStructureProtection) {
        if (origin == null) {
            // Written in the same "REASON=count" form that summarizeRejects produces.
            return PlacementSearchResult.rejected(null, RejectReason.NULL_CENTER, 0, "NULL_CENTER=1");
        }

        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        EnumMap<RejectReason, Integer> rejectCounts = new EnumMap<>(RejectReason.class);
        int checkedCandidates = 0;
        for (int r = 0; r <= radius; r += FOOTPRINT_RADIUS) {
            for (int dx = -r; dx <= r; dx += FOOTPRINT_RADIUS) {
                CandidateCheck northCheck = checkPlaceableCandidate(level, origin.method_10263() + dx, origin.method_10260() - r, ignoreStructureProtection);
                checkedCandidates++;
                addReject(rejectCounts, northCheck.rejectReason());
                class_2338 north = northCheck.center();
                if (north != null) {
                    double d = north.method_10262(origin);
                    if (d < bestDistance) {
                        best = north;
                        bestDistance = d;
                    }
                }
                // This guard stops the r = 0 pass from checking the origin twice.
                if (r > 0) {
                    CandidateCheck southCheck = checkPlaceableCandidate(level, origin.method_10263() + dx, origin.method_10260() + r, ignoreStructureProtection);
                    checkedCandidates++;
                    addReject(rejectCounts, southCheck.rejectReason());
                    class_2338 south = southCheck.center();
                    if (south != null) {
                        double d = south.method_10262(origin);
                        if (d < bestDistance) {
                            best = south;
                            bestDistance = d;
                        }
                    }
                }
            }
            // Starts and ends one step in from each corner, because the north and south rows
            // already covered the corners.
            for (int dz = -r + FOOTPRINT_RADIUS; dz <= r - FOOTPRINT_RADIUS; dz += FOOTPRINT_RADIUS) {
                CandidateCheck westCheck = checkPlaceableCandidate(level, origin.method_10263() - r, origin.method_10260() + dz, ignoreStructureProtection);
                checkedCandidates++;
                addReject(rejectCounts, westCheck.rejectReason());
                class_2338 west = westCheck.center();
                if (west != null) {
                    double d = west.method_10262(origin);
                    if (d < bestDistance) {
                        best = west;
                        bestDistance = d;
                    }
                }
                if (r > 0) {
                    CandidateCheck eastCheck = checkPlaceableCandidate(level, origin.method_10263() + r, origin.method_10260() + dz, ignoreStructureProtection);
                    checkedCandidates++;
                    addReject(rejectCounts, eastCheck.rejectReason());
                    class_2338 east = eastCheck.center();
                    if (east != null) {
                        double d = east.method_10262(origin);
                        if (d < bestDistance) {
                            best = east;
                            bestDistance = d;
                        }
                    }
                }
            }
            // Tested only after a whole ring, so a closer candidate later on the same ring can
            // still win; outer rings are never checked once one is found.
            if (best != null) {
                return PlacementSearchResult.found(best, checkedCandidates, summarizeRejects(rejectCounts));
            }
        }
        return PlacementSearchResult.rejected(null, primaryReject(rejectCounts), checkedCandidates, summarizeRejects(rejectCounts));
    }

    /**
     * A column with no valid surface passes null to canPlace, so it is counted as NULL_CENTER
     * rather than INVALID_SURFACE.
     */
    private static CandidateCheck checkPlaceableCandidate(class_3218 level, int x, int z, boolean ignoreStructureProtection) {
        class_2338 surface = getSurfacePos(level, x, z);
        PlacementCheck check = canPlace(level, surface, ignoreStructureProtection);
        return check.allowed() ? CandidateCheck.accepted(surface) : CandidateCheck.rejected(check.reason());
    }

    /**
     * Accepted candidates carry a null reason and are not counted.
     */
    private static void addReject(EnumMap<RejectReason, Integer> rejectCounts, RejectReason reason) {
        if (reason != null) {
            rejectCounts.merge(reason, 1, Integer::sum);
        }
    }

    /**
     * Picks the most frequent reason. An EnumMap iterates in declaration order and only a strictly
     * higher count replaces the current pick, so ties go to the earlier constant. An empty map
     * yields INVALID_SURFACE.
     */
    private static RejectReason primaryReject(EnumMap<RejectReason, Integer> rejectCounts) {
        RejectReason primary = RejectReason.INVALID_SURFACE;
        int highest = -1;
        for (Map.Entry<RejectReason, Integer> entry : rejectCounts.entrySet()) {
            if (entry.getValue() > highest) {
                primary = entry.getKey();
                highest = entry.getValue();
            }
        }
        return primary;
    }

    /**
     * Produces entries in declaration order, for example "WRONG_BIOME=3,STEEP=5".
     */
    private static String summarizeRejects(EnumMap<RejectReason, Integer> rejectCounts) {
        if (rejectCounts.isEmpty()) {
            return "none";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<RejectReason, Integer> entry : rejectCounts.entrySet()) {
            if (!builder.isEmpty()) {
                builder.append(',');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    private static boolean isPlainsLike(class_3218 level, class_2338 pos) {
        return BondBiomeRules.isPlainsLike(level, pos);
    }

    /**
     * Uses the column's heightmap height and rejects columns within 1 of the minimum build height
     * or within 4 of the top.
     */
    private static class_2338 getSurfacePos(class_3218 level, int x, int z) {
        int y = level.method_8624(class_2902.class_2903.field_13203, x, z);
        if (y <= level.method_31607() + 1 || y >= level.method_31600() - 4) {
            return null;
        }
        return new class_2338(x, y, z);
    }

    /**
     * Only these ten blocks count. Neither the block placeCenterTrace writes under the center nor
     * the one it may set on top is among them.
     */
    private static boolean isNaturalGround(class_2680 state) {
        return state.method_27852(class_2246.field_10219)
                || state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10253)
                || state.method_27852(class_2246.field_10520)
                || state.method_27852(class_2246.field_28685)
                || state.method_27852(class_2246.field_10340)
                || state.method_27852(class_2246.field_10115)
                || state.method_27852(class_2246.field_10508)
                || state.method_27852(class_2246.field_10474)
                || state.method_27852(class_2246.field_10255);
    }

    /**
     * Any one of the three tests, on the surface block and the block below it, blocks placement.
     */
    private static boolean isFluidBlocked(class_3218 level, class_2338 surface) {
        return level.method_8316(surface).method_15771()
                || level.method_8316(surface.method_10074()).method_15771()
                || level.method_8320(surface.method_10074()).method_51176();
    }

    /**
     * True as soon as any column has no valid surface, has ground outside the natural list, or
     * holds something other than air or decoration in the three blocks from its surface up.
     */
    private static boolean hasArtificialBlocksInArea(class_3218 level, class_2338 center) {
        for (int dx = -ARTIFICIAL_BLOCK_SCAN_RADIUS; dx <= ARTIFICIAL_BLOCK_SCAN_RADIUS; dx++) {
            for (int dz = -ARTIFICIAL_BLOCK_SCAN_RADIUS; dz <= ARTIFICIAL_BLOCK_SCAN_RADIUS; dz++) {
                class_2338 surface = getSurfacePos(level, center.method_10263() + dx, center.method_10260() + dz);
                if (surface == null) {
                    return true;
                }
                if (!isNaturalGround(level.method_8320(surface.method_10074()))) {
                    return true;
                }
                for (int y = 0; y <= 2; y++) {
                    class_2680 state = level.method_8320(surface.method_10086(y));
                    if (!state.method_26215() && !isReplaceableDecoration(state)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isReplaceableDecoration(class_2680 state) {
        class_2248 block = state.method_26204();
        return block instanceof class_2261
                || block instanceof class_2397
                || state.method_27852(class_2246.field_10477);
    }

    /**
     * Only decoration is replaced; any other block is left alone.
     */
    private static void clearReplaceable(class_3218 level, class_2338 surface) {
        for (int y = 0; y <= 2; y++) {
            class_2338 pos = surface.method_10086(y);
            if (isReplaceableDecoration(level.method_8320(pos))) {
                level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
            }
        }
    }

    private static void placeCenterTrace(class_3218 level, class_2338 center, class_5819 random) {
        class_2338 surface = getSurfacePos(level, center.method_10263(), center.method_10260());
        if (surface == null) {
            return;
        }
        // Always written under the center; the block on top is placed only if that space is air.
        level.method_8652(surface.method_10074(), class_2246.field_22423.method_9564(), 3);
        if (level.method_8320(surface).method_26215()) {
            level.method_8652(surface, class_2246.field_27161.method_9564(), 3);
        }

        // Five tries within -2..2 of the center. Repeated offsets or occupied spots mean fewer
        // than five may be placed.
        for (int i = 0; i < 5; i++) {
            int dx = random.method_43048(5) - 2;
            int dz = random.method_43048(5) - 2;
            class_2338 trace = getSurfacePos(level, center.method_10263() + dx, center.method_10260() + dz);
            if (trace != null && level.method_8320(trace).method_26215()) {
                level.method_8652(trace, class_2246.field_10510.method_9564(), 3);
            }
        }
    }

    private static void placeShards(class_3218 level, class_2338 center, class_5819 random) {
        // Places 2 to 4 shards within -3..3 of the center. As with the traces, a repeated or
        // occupied spot is skipped and not retried.
        int shardCount = 2 + random.method_43048(3);
        for (int i = 0; i < shardCount; i++) {
            int dx = random.method_43048(7) - 3;
            int dz = random.method_43048(7) - 3;
            class_2338 surface = getSurfacePos(level, center.method_10263() + dx, center.method_10260() + dz);
            if (surface != null && level.method_8320(surface).method_26215()) {
                level.method_8652(surface, random.method_43056()
                        ? class_2246.field_27164.method_9564()
                        : class_2246.field_27163.method_9564(), 3);
            }
        }
    }

    public enum RejectReason {
        NULL_CENTER,
        NOT_OVERWORLD,
        WRONG_BIOME,
        PROTECTED_STRUCTURE,
        INVALID_SURFACE,
        NO_SKY,
        BAD_GROUND,
        FLUID,
        STEEP,
        ARTIFICIAL_BLOCKS
    }

    /**
     * reason is null exactly when allowed is true.
     */
    public record PlacementCheck(boolean allowed, RejectReason reason) {
        public static PlacementCheck accepted() {
            return new PlacementCheck(true, null);
        }

        public static PlacementCheck rejected(RejectReason reason) {
            return new PlacementCheck(false, reason);
        }
    }

    /**
     * center can be null on the NULL_CENTER path; rejectReason is null when placed.
     */
    public record PlacementResult(boolean placed, class_2338 center, RejectReason rejectReason) {
        public static PlacementResult placed(class_2338 center) {
            return new PlacementResult(true, center, null);
        }

        public static PlacementResult rejected(class_2338 center, RejectReason rejectReason) {
            return new PlacementResult(false, center, rejectReason);
        }
    }

    /**
     * center is null and rejectReason is set when nothing was found, and the reverse when a
     * candidate was found.
     */
    public record PlacementSearchResult(class_2338 center, RejectReason rejectReason,
                                        int checkedCandidates, String rejectSummary) {
        public static PlacementSearchResult found(class_2338 center, int checkedCandidates, String rejectSummary) {
            return new PlacementSearchResult(center, null, checkedCandidates, rejectSummary);
        }

        public static PlacementSearchResult rejected(class_2338 center, RejectReason rejectReason,
                                                     int checkedCandidates, String rejectSummary) {
            return new PlacementSearchResult(center, rejectReason, checkedCandidates, rejectSummary);
        }
    }

    private record CandidateCheck(class_2338 center, RejectReason rejectReason) {
        public static CandidateCheck accepted(class_2338 center) {
            return new CandidateCheck(center, null);
        }

        public static CandidateCheck rejected(RejectReason rejectReason) {
            return new CandidateCheck(null, rejectReason);
        }
    }
}
