/*
 * Tests whether the biome at a block position is in a fixed list of three biome keys. Both
 * isPlainsLike overloads accept different level types and delegate to isAny.
 */
package com.tordetro.bondcraft;

import java.util.List;

import net.minecraft.class_1936;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_6880;

public final class BondBiomeRules {
    public static final List<class_5321<class_1959>> PLAINS_LIKE_BIOMES = List.of(
            class_1972.field_9451,
            class_1972.field_9455,
            class_1972.field_34470
    );

    private BondBiomeRules() {
    }

    public static boolean isPlainsLike(class_3218 level, class_2338 pos) {
        return isAny(level.method_23753(pos), PLAINS_LIKE_BIOMES);
    }

    public static boolean isPlainsLike(class_1936 level, class_2338 pos) {
        return isAny(level.method_23753(pos), PLAINS_LIKE_BIOMES);
    }

    /**
     * Returns true on the first key the holder matches, so an empty list always yields false.
     */
    public static boolean isAny(class_6880<class_1959> holder, List<class_5321<class_1959>> biomes) {
        for (class_5321<class_1959> biome : biomes) {
            if (holder.method_40225(biome)) {
                return true;
            }
        }

        return false;
    }
}
