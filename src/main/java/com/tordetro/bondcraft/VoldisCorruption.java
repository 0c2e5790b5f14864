/*
 * Raises positive damage by 10% when the target has the corruption effect, so 20 becomes 22. Zero
 * or negative amounts pass through unchanged.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1309;

public final class VoldisCorruption {
    private VoldisCorruption() {
    }

    public static float adjustFinalDamage(class_1309 target, float amount) {
        return amount > 0.0F && target.method_6059(ModEffects.CORRUPTION)
                ? amount * 1.10F
                : amount;
    }
}
