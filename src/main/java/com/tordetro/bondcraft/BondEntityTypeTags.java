/*
 * Declares the entity-type tag bondcraft:smile_robot_series against class_7924.field_41266, so
 * entity types can be grouped and checked through one shared tag.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public final class BondEntityTypeTags {
    public static final class_6862<class_1299<?>> SMILE_ROBOT_SERIES = class_6862.method_40092(
            class_7924.field_41266,
            new class_2960("bondcraft", "smile_robot_series")
    );

    private BondEntityTypeTags() {
    }
}
