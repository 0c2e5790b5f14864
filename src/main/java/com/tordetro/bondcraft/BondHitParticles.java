/*
 * Spawns a small burst of two particle types on the server at the target's position, raised by
 * 0.60 times its method_17682 value. It acts only when the attacker is a tamed BondTameable with
 * an owner UUID and its level is a class_3218. Six particles of the first type and two of the
 * second are sent, each with its own random offset and velocity drawn from the attacker's random
 * source.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1309;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

public final class BondHitParticles {
    private static final int CRIT_PARTICLE_COUNT = 6;
    private static final int DAMAGE_INDICATOR_PARTICLE_COUNT = 2;

    private BondHitParticles() {
    }

    public static void spawnAttackPatternHit(class_1309 attacker, class_1309 target) {
        if (!(attacker instanceof BondTameable tameable)
                || !tameable.bondcraft$isTamed()
                || tameable.bondcraft$getOwnerUuid() == null
                || !(attacker.method_37908() instanceof class_3218 serverLevel)) {
            return;
        }

        double x = target.method_23317();
        double y = target.method_23318() + target.method_17682() * 0.60d;
        double z = target.method_23321();
        class_5819 random = attacker.method_6051();

        for (int i = 0; i < CRIT_PARTICLE_COUNT; i++) {
            spawnParticle(serverLevel, random, class_2398.field_11205, x, y, z);
        }

        for (int i = 0; i < DAMAGE_INDICATOR_PARTICLE_COUNT; i++) {
            spawnParticle(serverLevel, random, class_2398.field_11209, x, y, z);
        }
    }

    private static void spawnParticle(class_3218 level, class_5819 random, class_2400 particleType, double x, double y, double z) {
        // For a random value r, each horizontal offset is (r - 0.5) * 0.25, so r = 0.9 gives 0.1.
        // Vertical velocity is 0.05 + r * 0.05, which keeps it above zero for any r of zero or
        // more.
        double offsetX = (random.method_43058() - 0.5d) * 0.25d;
        double offsetY = (random.method_43058() - 0.5d) * 0.12d;
        double offsetZ = (random.method_43058() - 0.5d) * 0.25d;

        double velocityX = (random.method_43058() - 0.5d) * 0.20d;
        double velocityY = 0.05d + random.method_43058() * 0.05d;
        double velocityZ = (random.method_43058() - 0.5d) * 0.20d;

        level.method_14199(particleType, x + offsetX, y + offsetY, z + offsetZ, 0, velocityX, velocityY, velocityZ, 1.0d);
    }
}
