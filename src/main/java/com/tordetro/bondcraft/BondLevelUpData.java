/*
 * Carries a level-up notice, a name plus old and new levels, through a packet buffer.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2540;
import net.minecraft.class_2561;

public record BondLevelUpData(class_2561 mobName, int oldLevel, int newLevel) {
    /**
     * Writes the name first and then the two levels. read must consume them in this same order,
     * and Java evaluates its constructor arguments left to right.
     */
    public void write(class_2540 buf) {
        buf.method_10805(mobName);
        buf.method_10804(oldLevel);
        buf.method_10804(newLevel);
    }

    public static BondLevelUpData read(class_2540 buf) {
        return new BondLevelUpData(
                buf.method_10808(),
                buf.method_10816(),
                buf.method_10816()
        );
    }
}
