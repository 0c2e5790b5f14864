/*
 * An immutable value that pairs a tick with damage multiplier, knockback and reach values.
 */
package com.tordetro.bondcraft;

public record HitFrame(
        int tick,
        float damageMultiplier,
        double knockback,
        double verticalKnockback,
        double reachBonus
) {
}
