/*
 * Distance helpers between entities and axis-aligned boxes, measuring gaps to box surfaces rather
 * than to centers.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1297;
import net.minecraft.class_238;

public final class VoldisRangeHelper {
    private VoldisRangeHelper() {
    }

    /**
     * Clamps the target's x and z into the box footprint to find the closest point. For a box
     * spanning x 0..2, a target at x = 5 is 3 away; a target above or inside the footprint is 0
     * away.
     */
    public static double horizontalDistanceToBox(class_1297 target, class_238 box) {
        double x = Math.max(box.field_1323, Math.min(target.method_23317(), box.field_1320));
        double z = Math.max(box.field_1321, Math.min(target.method_23321(), box.field_1324));
        double dx = target.method_23317() - x;
        double dz = target.method_23321() - z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    public static boolean withinExpandedBox(class_1297 target, class_238 box, double range) {
        // True when the target's box overlaps the given box grown by range on every side.
        return target.method_5829().method_994(box.method_1014(range));
    }

    public static double distanceBetweenBoxesSqr(class_238 first, class_238 second) {
        // On each axis the gap is the larger one-sided separation, or 0 when the boxes overlap;
        // boxes 0..1 and 3..4 give 2. The squared sum is returned.
        double dx = Math.max(0.0D, Math.max(first.field_1323 - second.field_1320, second.field_1323 - first.field_1320));
        double dy = Math.max(0.0D, Math.max(first.field_1322 - second.field_1325, second.field_1322 - first.field_1325));
        double dz = Math.max(0.0D, Math.max(first.field_1321 - second.field_1324, second.field_1321 - first.field_1324));
        return dx * dx + dy * dy + dz * dz;
    }
}
