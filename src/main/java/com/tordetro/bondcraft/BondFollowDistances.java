/*
 * Works out how close a follower stops to its owner and where it should stand. stopDistance scales
 * with entity width, with floors of 2 and, for wide mobs, 4; followDistance adds a buffer of at
 * least 0.75. followPosition places the point that far from the owner, horizontally, at the
 * owner's height.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;

public final class BondFollowDistances {
    private static final double MIN_STOP_DISTANCE = 2.0D;
    private static final double LARGE_MOB_MIN_STOP_DISTANCE = 4.0D;
    private static final double LARGE_MOB_WIDTH = 1.8D;
    private static final double FOLLOW_DISTANCE_BUFFER = 0.75D;

    private BondFollowDistances() {
    }

    public static double followDistance(class_1309 entity) {
        return stopDistance(entity) + Math.max(FOLLOW_DISTANCE_BUFFER, entity.method_17681() * 0.5D);
    }

    public static double stopDistance(class_1309 entity) {
        double width = entity.method_17681();
        // Width 0.6 gives max(2, 1 + 1.08) = 2.08, and follow distance 2.08 + max(0.75, 0.3) =
        // 2.83. Width 2.0 gives 4.6 stop and 4.6 + 1.0 = 5.6 follow.
        double stopDistance = Math.max(MIN_STOP_DISTANCE, 1.0D + width * 1.8D);
        if (width >= LARGE_MOB_WIDTH) {
            stopDistance = Math.max(stopDistance, LARGE_MOB_MIN_STOP_DISTANCE);
        }
        return stopDistance;
    }

    public static class_243 followPosition(class_1309 entity, class_1657 owner) {
        double followDistance = followDistance(entity);
        class_243 awayFromOwner = entity.method_19538().method_1020(owner.method_19538());
        class_243 horizontal = new class_243(awayFromOwner.field_1352, 0.0D, awayFromOwner.field_1350);
        // If the mob stands directly above or below the owner, the owner's reverse look direction
        // is used; if that is flat too, +x is used.
        if (horizontal.method_1027() <= 0.0001D) {
            class_243 look = owner.method_5720();
            horizontal = new class_243(-look.field_1352, 0.0D, -look.field_1350);
        }
        if (horizontal.method_1027() <= 0.0001D) {
            horizontal = new class_243(1.0D, 0.0D, 0.0D);
        }

        // Normalised before scaling, so the result sits exactly followDistance away horizontally,
        // on the side where the mob already is.
        class_243 offset = horizontal.method_1029().method_1021(followDistance);
        return new class_243(owner.method_23317() + offset.field_1352,
                owner.method_23318(),
                owner.method_23321() + offset.field_1350);
    }

    public static void logFollowDistance(class_1309 entity, class_1657 owner, double distanceSqr) {
    }
}
