/*
 * Creates the corruption status effect and registers it as bondcraft:corruption in
 * class_7923.field_41174 when the class first loads; registerModEffects then marks it curse-like
 * through BondStatusEffectHelper.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1291;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4081;
import net.minecraft.class_7923;

public final class ModEffects {
    /**
     * Registration runs in the static initializer, so the first call to registerModEffects loads
     * the class and registers the effect before the helper sees it.
     */
    public static final class_1291 CORRUPTION = class_2378.method_10230(
        class_7923.field_41174,
        new class_2960("bondcraft", "corruption"),
        new CorruptionEffect()
    );

    private ModEffects() {
    }

    public static void registerModEffects() {
        BondStatusEffectHelper.registerCurseLike(CORRUPTION);
    }

    private static final class CorruptionEffect extends class_1291 {
        private CorruptionEffect() {
            // Uses category field_18272 and a fixed colour integer, and adds no behaviour.
            super(class_4081.field_18272, 0x521078);
        }
    }
}
