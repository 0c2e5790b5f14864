/*
 * Clears and evens out the land in a disk of radius 128 around the starting village, column by
 * column. build sorts each column into one of three zones by its squared distance from the center:
 * inside 48 only low plants are cleared; up to 96 every column gets tree removal, shallow-water
 * and small-hole filling, top-block replacement and headroom clearing; beyond that, a per-column
 * hash decides whether the column and each of its steps run at all. Each step may move the ground,
 * so the surface is looked up again before the next one. One BuildStats object is shared by all
 * columns, and its set of processed logs keeps a tree from being collected again.
 */
package com.tordetro.bondcraft;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

/**
 * Builds the grassland ring around Bondcraft's starting village.
 *
 * <p>This runtime pass handles gameplay-facing cleanup: clearing village
 * visibility, trees, small holes, shallow water, and broken grass patches.</p>
 */
public final class StartingVillageMeadowRingBuilder {

    /**
     * Radii are compared as squared block distances in the XZ plane; Y is never part of the zone
     * test.
     */
    private static final int SAFE_ZONE_RADIUS = 48;
    private static final int MAIN_RING_RADIUS = 96;
    private static final int BLEND_RING_RADIUS = 128;

    /**
     * Vertical window, relative to the surface, in which clearTreesNearColumn looks for a log to
     * start from.
     */
    private static final int TREE_SCAN_BELOW_SURFACE = 2;
    private static final int TREE_SCAN_ABOVE_SURFACE = 22;
    /**
     * Caps one flood fill, so a large or joined group of trees is cleared only up to this many
     * logs at a time.
     */
    private static final int MAX_TREE_LOG_BLOCKS = 256;
    private static final int MAX_TREE_HORIZONTAL_RADIUS = 10;
    private static final int MAX_TREE_VERTICAL_RADIUS = 32;
    private static final int LEAF_CLEAR_RADIUS = 6;

    /**
     * Number of positions, starting at the surface itself, that clearSmallVegetation checks in
     * each zone.
     */
    private static final int MAIN_MIN_HEADROOM = 3;
    private static final int BLEND_MIN_HEADROOM = 2;
    private static final int MAX_SHALLOW_WATER_DEPTH = 2;
    private static final int MAX_HOLE_FILL_DEPTH = 3;

    private StartingVillageMeadowRingBuilder() {
    }

    /**
     * Walks a 257 by 257 square of offsets and keeps only the disk with distSqr up to 16384. For
     * example, offset (60, 70) has distSqr 8500, which lies between 2304 and 9216, so it goes to
     * the main ring.
     */
    public static void build(class_3218 level, class_2338 center) {
        BuildStats stats = new BuildStats();
        int blendRadiusSqr = BLEND_RING_RADIUS * BLEND_RING_RADIUS;

        for (int dx = -BLEND_RING_RADIUS; dx <= BLEND_RING_RADIUS; dx++) {
            for (int dz = -BLEND_RING_RADIUS; dz <= BLEND_RING_RADIUS; dz++) {
                int distSqr = dx * dx + dz * dz;
                if (distSqr > blendRadiusSqr) {
                    continue;
                }

                // The column keeps the center's Y, but every step looks up its own surface from X
                // and Z only.
                class_2338 column = new class_2338(center.method_10263() + dx, center.method_10264(),
                        center.method_10260() + dz);
                if (distSqr < SAFE_ZONE_RADIUS * SAFE_ZONE_RADIUS) {
                    improveVillageSightline(level, column, stats);
                } else if (distSqr <= MAIN_RING_RADIUS * MAIN_RING_RADIUS) {
                    improveMainGrassland(level, column, stats);
                } else if (shouldBlendColumn(center, column, distSqr)) {
                    improveBlendGrassland(level, column, stats);
                }
            }
        }

    }

    /**
     * Inside the safe zone only the surface position itself is checked for plants; trees, water
     * and ground are left alone.
     */
    private static void improveVillageSightline(class_3218 level, class_2338 column, BuildStats stats) {
        class_2338 surface = getSurfacePos(level, column.method_10263(), column.method_10260());
        if (surface == null) {
            return;
        }

        clearSmallVegetation(level, surface, 1, stats);
    }

    private static void improveMainGrassland(class_3218 level, class_2338 column, BuildStats stats) {
        class_2338 surface = getSurfacePos(level, column.method_10263(), column.method_10260());
        if (surface == null) {
            return;
        }

        // Trees are removed first so that their logs and leaves stop counting as surface before
        // the ground steps run.
        clearTreesNearColumn(level, surface, stats);

        // Looked up again because clearing a tree or filling water changes the column's top block
        // and so the surface height.
        surface = getSurfacePos(level, column.method_10263(), column.method_10260());
        if (surface == null) {
            return;
        }

        fillShallowWater(level, surface, stats);

        surface = getSurfacePos(level, column.method_10263(), column.method_10260());
        if (surface == null) {
            return;
        }

        fillSmallHole(level, surface, stats);

        surface = getSurfacePos(level, column.method_10263(), column.method_10260());
        if (surface == null) {
            return;
        }

        makeGrassSurface(level, surface, stats);
        clearHeadroom(level, surface, MAIN_MIN_HEADROOM, stats);
    }

    private static void improveBlendGrassland(class_3218 level, class_2338 column, BuildStats stats) {
        class_2338 surface = getSurfacePos(level, column.method_10263(), column.method_10260());
        if (surface == null) {
            return;
        }

        // Trees and ground are chosen by two independent hashes, so a blend column may get either
        // step, both or neither.
        if (shouldClearBlendTree(column)) {
            clearTreesNearColumn(level, surface, stats);
            surface = getSurfacePos(level, column.method_10263(), column.method_10260());
            if (surface == null) {
                return;
            }
        }

        if (shouldBlendGround(column)) {
            fillShallowWater(level, surface, stats);
            surface = getSurfacePos(level, column.method_10263(), column.method_10260());
            if (surface == null) {
                return;
            }

            makeGrassSurface(level, surface, stats);
            clearHeadroom(level, surface, BLEND_MIN_HEADROOM, stats);
        }
    }

    /**
     * Any log found in the window starts a whole-tree clear, so one column can remove a tree whose
     * trunk stands in a neighboring column.
     */
    private static void clearTreesNearColumn(class_3218 level, class_2338 surface, BuildStats stats) {
        for (int y = -TREE_SCAN_BELOW_SURFACE; y <= TREE_SCAN_ABOVE_SURFACE; y++) {
            class_2338 pos = surface.method_10069(0, y, 0);
            if (isLog(level, pos) && !stats.processedTreeLogs.contains(pos)) {
                clearConnectedTree(level, pos, stats);
            }
        }
    }

    /**
     * Leaves near the logs are collected before any block is changed, and the logs are then
     * recorded in the shared set so that later columns skip them.
     */
    private static void clearConnectedTree(class_3218 level, class_2338 root, BuildStats stats) {
        Set<class_2338> logs = collectConnectedLogs(level, root);
        if (logs.isEmpty()) {
            return;
        }

        Set<class_2338> leaves = collectNearbyLeaves(level, logs);

        for (class_2338 leaf : leaves) {
            level.method_8652(leaf, class_2246.field_10124.method_9564(), 3);
            stats.clearedTreeBlocks++;
        }

        for (class_2338 log : logs) {
            level.method_8652(log, class_2246.field_10124.method_9564(), 3);
            stats.processedTreeLogs.add(log);
            stats.clearedTreeBlocks++;
        }
    }

    /**
     * Breadth-first search over all 26 neighbors, diagonals included, so branches joined only at
     * edges or corners still count as one tree. Neighbors are queued without being checked; each
     * one is tested when it is dequeued, and duplicates are skipped there. The search stays within
     * a box of 10 blocks horizontally and 32 blocks vertically around the root, and it stops once
     * it has 256 logs.
     */
    private static Set<class_2338> collectConnectedLogs(class_3218 level, class_2338 root) {
        Set<class_2338> logs = new HashSet<>();
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        queue.add(root.method_10062());

        while (!queue.isEmpty() && logs.size() < MAX_TREE_LOG_BLOCKS) {
            class_2338 current = queue.removeFirst();
            if (logs.contains(current) || !isLog(level, current) || !isInsideTreeSearchBounds(root, current)) {
                continue;
            }

            logs.add(current.method_10062());

            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }

                        class_2338 next = current.method_10069(dx, dy, dz);
                        if (!logs.contains(next) && isInsideTreeSearchBounds(root, next)) {
                            queue.add(next.method_10062());
                        }
                    }
                }
            }
        }

        return logs;
    }

    /**
     * Takes every leaf within a sphere of radius 6 around each log (dx²+dy²+dz² ≤ 36). Leaves that
     * belong to a nearby tree which is not being cleared are taken as well.
     */
    private static Set<class_2338> collectNearbyLeaves(class_3218 level, Set<class_2338> logs) {
        Set<class_2338> leaves = new HashSet<>();

        for (class_2338 log : logs) {
            for (int dx = -LEAF_CLEAR_RADIUS; dx <= LEAF_CLEAR_RADIUS; dx++) {
                for (int dy = -LEAF_CLEAR_RADIUS; dy <= LEAF_CLEAR_RADIUS; dy++) {
                    for (int dz = -LEAF_CLEAR_RADIUS; dz <= LEAF_CLEAR_RADIUS; dz++) {
                        if (dx * dx + dy * dy + dz * dz > LEAF_CLEAR_RADIUS * LEAF_CLEAR_RADIUS) {
                            continue;
                        }

                        class_2338 candidate = log.method_10069(dx, dy, dz);
                        if (isLeaf(level, candidate)) {
                            leaves.add(candidate.method_10062());
                        }
                    }
                }
            }
        }

        return leaves;
    }

    private static boolean isInsideTreeSearchBounds(class_2338 root, class_2338 pos) {
        return Math.abs(pos.method_10263() - root.method_10263()) <= MAX_TREE_HORIZONTAL_RADIUS
                && Math.abs(pos.method_10260() - root.method_10260()) <= MAX_TREE_HORIZONTAL_RADIUS
                && Math.abs(pos.method_10264() - root.method_10264()) <= MAX_TREE_VERTICAL_RADIUS;
    }

    private static boolean isLog(class_3218 level, class_2338 pos) {
        return level.method_8320(pos).method_26164(class_3481.field_15475);
    }

    private static boolean isLeaf(class_3218 level, class_2338 pos) {
        return level.method_8320(pos).method_26164(class_3481.field_15503);
    }

    /**
     * Water is treated as shallow when getWaterDepth counts at most 2; deeper water is left as it
     * is.
     */
    private static void fillShallowWater(class_3218 level, class_2338 surface, BuildStats stats) {
        if (!isWaterBlocked(level, surface)) {
            return;
        }

        int depth = getWaterDepth(level, surface);
        if (depth > MAX_SHALLOW_WATER_DEPTH) {
            return;
        }

        // Replaces up to 3 positions downward from the block under the surface. The top one gets
        // field_10219 and the ones below get field_10566. It stops at the first position that
        // fails method_51176 and whose fluid passes method_15769, so solid ground ends the fill.
        class_2338 ground = surface.method_10074();
        for (int y = 0; y <= MAX_SHALLOW_WATER_DEPTH; y++) {
            class_2338 pos = ground.method_10087(y);
            if (!level.method_8320(pos).method_51176() && level.method_8316(pos).method_15769()) {
                break;
            }
            level.method_8652(pos, y == 0 ? class_2246.field_10219.method_9564()
                    : class_2246.field_10566.method_9564(), 3);
            stats.filledWater++;
        }
    }

    /**
     * Fills only when the nearby level lies 1 to 3 blocks above the surface. Example: surface Y 62
     * and target 65 fill Y 61 to 64, with 64 as field_10219 and the rest as field_10566. Columns
     * that are higher than their neighbors, or level with them, are never lowered.
     */
    private static void fillSmallHole(class_3218 level, class_2338 surface, BuildStats stats) {
        int targetY = getNearbyReasonableY(level, surface);
        if (targetY <= surface.method_10264() || targetY - surface.method_10264() > MAX_HOLE_FILL_DEPTH) {
            return;
        }

        for (int y = surface.method_10264() - 1; y < targetY; y++) {
            class_2338 pos = new class_2338(surface.method_10263(), y, surface.method_10260());
            level.method_8652(pos, y == targetY - 1 ? class_2246.field_10219.method_9564()
                    : class_2246.field_10566.method_9564(), 3);
            stats.filledHoles++;
        }
    }

    /**
     * Samples the surface 4 blocks away in the four axis directions and keeps only samples within
     * 3 blocks of this column's height. Example: 65, 65 and 70 around a surface at 62 keep the two
     * 65s and average to 65. With fewer than two usable samples it returns the column's own Y,
     * which makes fillSmallHole do nothing.
     */
    private static int getNearbyReasonableY(class_3218 level, class_2338 surface) {
        int total = 0;
        int samples = 0;
        int[][] offsets = {{4, 0}, {-4, 0}, {0, 4}, {0, -4}};

        for (int[] offset : offsets) {
            class_2338 sample = getSurfacePos(level, surface.method_10263() + offset[0],
                    surface.method_10260() + offset[1]);
            if (sample != null && Math.abs(sample.method_10264() - surface.method_10264()) <= 3) {
                total += sample.method_10264();
                samples++;
            }
        }

        return samples >= 2 ? Math.round((float) total / samples) : surface.method_10264();
    }

    /**
     * Only the six listed ground blocks are swapped for field_10219; any other block under the
     * surface is left in place.
     */
    private static void makeGrassSurface(class_3218 level, class_2338 surface, BuildStats stats) {
        class_2338 ground = surface.method_10074();
        class_2680 state = level.method_8320(ground);
        if (state.method_27852(class_2246.field_10566) || state.method_27852(class_2246.field_10253)
                || state.method_27852(class_2246.field_10520) || state.method_27852(class_2246.field_10402)
                || state.method_27852(class_2246.field_28685) || state.method_27852(class_2246.field_37576)) {
            level.method_8652(ground, class_2246.field_10219.method_9564(), 3);
            stats.grassBlocks++;
        }
    }

    private static void clearHeadroom(class_3218 level, class_2338 surface, int height, BuildStats stats) {
        clearSmallVegetation(level, surface, height, stats);
    }

    /**
     * Starts at the surface position and goes upward. Positions that pass method_26215 are
     * skipped, and so are positions holding a fluid, so waterlogged plants are not removed. Other
     * blocks are removed only if they pass method_45474 or are one of the four listed blocks.
     */
    private static void clearSmallVegetation(class_3218 level, class_2338 surface, int height, BuildStats stats) {
        for (int y = 0; y < height; y++) {
            class_2338 pos = surface.method_10086(y);
            class_2680 state = level.method_8320(pos);
            if (state.method_26215() || !level.method_8316(pos).method_15769()) {
                continue;
            }

            if (state.method_45474() || state.method_27852(class_2246.field_10479)
                    || state.method_27852(class_2246.field_10214) || state.method_27852(class_2246.field_10112)
                    || state.method_27852(class_2246.field_10313)) {
                level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                stats.clearedPlants++;
            }
        }
    }

    /**
     * Returns null for columns within 1 of the world's minimum Y or within 8 of its maximum Y, and
     * every caller then skips the column.
     */
    private static class_2338 getSurfacePos(class_3218 level, int x, int z) {
        int y = level.method_8624(class_2902.class_2903.field_13203, x, z);
        if (y <= level.method_31607() + 1 || y >= level.method_31600() - 8) {
            return null;
        }

        return new class_2338(x, y, z);
    }

    private static boolean isWaterBlocked(class_3218 level, class_2338 surface) {
        return level.method_8316(surface).method_15771()
                || level.method_8316(surface.method_10074()).method_15771()
                || level.method_8320(surface.method_10074()).method_51176();
    }

    /**
     * Counts at most 4 positions, from the surface downward. A stopping position at the surface
     * itself is skipped rather than ending the count, so water that starts one block lower is
     * still measured.
     */
    private static int getWaterDepth(class_3218 level, class_2338 surface) {
        int waterBlocks = 0;
        for (int y = 0; y <= MAX_HOLE_FILL_DEPTH; y++) {
            class_2338 pos = surface.method_10087(y);
            if (!level.method_8320(pos).method_51176() && level.method_8316(pos).method_15769()) {
                if (y == 0) {
                    continue;
                }
                break;
            }
            waterBlocks++;
        }

        return waterBlocks;
    }

    /**
     * The distance is truncated to whole blocks, and the pass chance falls by 2 percent per block
     * past 96, with a floor of 15 percent. Example: distSqr 10000 gives distance 100 and chance
     * 72. At 128 the chance is max(15, 16), which is 16.
     */
    private static boolean shouldBlendColumn(class_2338 center, class_2338 column, int distSqr) {
        int distance = (int) Math.sqrt(distSqr);
        int chance = Math.max(15, 80 - (distance - MAIN_RING_RADIUS) * 2);
        return positiveHash(center, column) % 100 < chance;
    }

    /**
     * The second position is a fixed offset of the first, so the result depends only on the
     * column's X and Z and comes out the same on every run.
     */
    private static boolean shouldClearBlendTree(class_2338 column) {
        return positiveHash(column, column.method_10069(17, 0, -31)) % 100 < 55;
    }

    private static boolean shouldBlendGround(class_2338 column) {
        return positiveHash(column, column.method_10069(-11, 0, 23)) % 100 < 45;
    }

    /**
     * Mixes only X and Z of both positions, using xor-then-multiply on a 64-bit value, and then
     * masks the result to a non-negative int so that % 100 gives a value from 0 to 99.
     */
    private static int positiveHash(class_2338 first, class_2338 second) {
        long hash = 1469598103934665603L;
        hash = (hash ^ first.method_10263()) * 1099511628211L;
        hash = (hash ^ first.method_10260()) * 1099511628211L;
        hash = (hash ^ second.method_10263()) * 1099511628211L;
        hash = (hash ^ second.method_10260()) * 1099511628211L;
        return (int) (hash & Integer.MAX_VALUE);
    }

    private static String formatPos(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    private static final class BuildStats {
        private final Set<class_2338> processedTreeLogs = new HashSet<>();
        private int clearedTreeBlocks;
        private int grassBlocks;
        private int filledHoles;
        private int filledWater;
        private int clearedPlants;
    }
}
