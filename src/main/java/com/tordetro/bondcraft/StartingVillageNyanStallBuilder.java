/*
 * Builds a small stall at a fixed offset west and north of the village center and reports the
 * Nyan's home spot inside it. build clears a box, lays a floor overlaid with a pattern of a second
 * block, raises corner posts, adds a roof and places single fixture blocks. getHomePos derives the
 * home from the center alone, so the spawner and the builder agree on it without reading the
 * world.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3708;
import net.minecraft.class_3749;

public final class StartingVillageNyanStallBuilder {

    /**
     * The home sits 3 blocks further along +Z, at (-16,0,-3) from the center.
     */
    public static final class_2338 STALL_ORIGIN_OFFSET = new class_2338(-16, 0, -6);
    public static final class_2338 STALL_HOME_OFFSET = STALL_ORIGIN_OFFSET.method_10069(0, 0, 3);

    private StartingVillageNyanStallBuilder() {
    }

    /**
     * The origin takes the center's Y. Example: center (100,70,50) gives origin (84,70,44). It
     * clears x 83..86, y 70..73, z 43..47, floors y 69 over the same X and Z, then overwrites
     * seven of those floor cells.
     */
    public static void build(class_3218 level, class_2338 villageCenter) {
        int baseY = villageCenter.method_10264() - 1;
        class_2338 origin = new class_2338(villageCenter.method_10263() + STALL_ORIGIN_OFFSET.method_10263(), baseY + 1, villageCenter.method_10260() + STALL_ORIGIN_OFFSET.method_10260());

        clear(level, origin.method_10069(-1, 0, -1), origin.method_10069(2, 3, 3));
        fill(level, origin.method_10069(-1, -1, -1), origin.method_10069(2, -1, 3), class_2246.field_10253.method_9564());
        set(level, origin.method_10069(0, -1, 0), class_2246.field_10194.method_9564());
        set(level, origin.method_10069(1, -1, 0), class_2246.field_10194.method_9564());
        set(level, origin.method_10069(0, -1, 1), class_2246.field_10194.method_9564());
        set(level, origin.method_10069(0, -1, 2), class_2246.field_10194.method_9564());
        set(level, origin.method_10069(1, -1, 2), class_2246.field_10194.method_9564());
        set(level, origin.method_10069(0, -1, 3), class_2246.field_10194.method_9564());
        set(level, origin.method_10069(1, -1, 3), class_2246.field_10194.method_9564());

        set(level, origin.method_10069(-1, 0, -1), class_2246.field_10620.method_9564());
        set(level, origin.method_10069(2, 0, -1), class_2246.field_10620.method_9564());
        set(level, origin.method_10069(-1, 1, -1), class_2246.field_10620.method_9564());
        set(level, origin.method_10069(2, 1, -1), class_2246.field_10620.method_9564());
        set(level, origin.method_10069(-1, 2, -1), class_2246.field_10620.method_9564());
        set(level, origin.method_10069(2, 2, -1), class_2246.field_10620.method_9564());

        class_2680 roof = class_2246.field_9975.method_9564();
        // The roof spans Z offsets -1 to 2 only, so the row at offset 3, where the home is, stays
        // open above.
        fill(level, origin.method_10069(-1, 3, -1), origin.method_10069(2, 3, 2), roof);

        set(level, origin.method_10069(2, 0, 1), class_2246.field_16328.method_9564().method_11657(class_3708.field_16320, class_2350.field_11036));
        set(level, origin.method_10069(-1, 0, 1), class_2246.field_10034.method_9564().method_11657(class_2383.field_11177, class_2350.field_11034));
        set(level, origin.method_10069(2, 1, 0), class_2246.field_10137.method_9564());
        set(level, origin.method_10069(-1, 0, 0), class_2246.field_10161.method_9564());
        set(level, origin.method_10069(-1, 1, 0), class_2246.field_10495.method_9564());
        set(level, origin.method_10069(-1, 2, 2), class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
    }

    /**
     * Depends only on the center, so it gives the same spot whether or not the stall exists. For
     * center (100,70,50) it returns (84,70,47), above the floor row at origin Z offset 3.
     */
    public static class_2338 getHomePos(class_3218 level, class_2338 villageCenter) {
        return new class_2338(villageCenter.method_10263() + STALL_HOME_OFFSET.method_10263(), villageCenter.method_10264(), villageCenter.method_10260() + STALL_HOME_OFFSET.method_10260());
    }

    private static void clear(class_3218 level, class_2338 from, class_2338 to) {
        fill(level, from, to, class_2246.field_10124.method_9564());
    }

    /**
     * Inclusive on both corners in any order; (83,69,43) to (86,69,47) sets 4 × 1 × 5 = 20 blocks.
     */
    private static void fill(class_3218 level, class_2338 from, class_2338 to, class_2680 state) {
        int minX = Math.min(from.method_10263(), to.method_10263());
        int minY = Math.min(from.method_10264(), to.method_10264());
        int minZ = Math.min(from.method_10260(), to.method_10260());
        int maxX = Math.max(from.method_10263(), to.method_10263());
        int maxY = Math.max(from.method_10264(), to.method_10264());
        int maxZ = Math.max(from.method_10260(), to.method_10260());

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    set(level, new class_2338(x, y, z), state);
                }
            }
        }
    }

    private static void set(class_3218 level, class_2338 pos, class_2680 state) {
        // Every placement, clearing included, goes through this one call with flag 3.
        level.method_8652(pos, state, 3);
    }
}
