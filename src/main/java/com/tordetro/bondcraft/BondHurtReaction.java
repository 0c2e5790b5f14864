/*
 * Entry point for starting a hurt stun on entities that implement BondHurtReactionEntity, plus a
 * helper that scales horizontal velocity. The stun itself is handled by each entity's own
 * implementation.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;

public final class BondHurtReaction {
    public static final int DEFAULT_STUN_TICKS = 4;
    public static final int HEAVY_STUN_TICKS = 6;

    private static final double MOVEMENT_DAMPING = 0.55d;

    private BondHurtReaction() {
    }

    public static void start(class_1309 entity, class_1297 source, int stunTicks) {
        // Does nothing when field_9236 is set or when stunTicks is zero or negative. Entities
        // without the interface are skipped silently.
        if (entity.method_37908().field_9236 || stunTicks <= 0) {
            return;
        }

        if (entity instanceof BondHurtReactionEntity hurtReactionEntity) {
            hurtReactionEntity.bondcraft$startHurtReaction(source, stunTicks);
        }
    }

    public static void dampMovement(class_1309 entity) {
        // Only X and Z are multiplied by 0.55: a velocity of (1, -0.4, 0.2) becomes (0.55, -0.4,
        // 0.11).
        class_243 movement = entity.method_18798();
        entity.method_18800(
                movement.field_1352 * MOVEMENT_DAMPING,
                movement.field_1351,
                movement.field_1350 * MOVEMENT_DAMPING
        );
    }

    public static void log(class_1309 entity, class_1297 source, int stunTicks) {
    }
}
