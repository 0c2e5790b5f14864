/*
 * Defines three behavior modes, each with a lowercase id that serves both for parsing and for its
 * "ui.bondcraft.behavior." translation key. next() cycles through the modes in declaration order,
 * and byId turns stored text back into a mode.
 */
package com.tordetro.bondcraft;

import java.util.Locale;

import net.minecraft.class_2561;

public enum BondBehaviorMode {
    NORMAL("normal"),
    STANDBY("standby"),
    FOLLOW("follow");

    private final String id;

    BondBehaviorMode(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public class_2561 displayName() {
        return class_2561.method_43471("ui.bondcraft.behavior." + this.id);
    }

    public BondBehaviorMode next() {
        BondBehaviorMode[] values = values();
        // Wraps from the last constant to the first, so FOLLOW.next() returns NORMAL.
        return values[(this.ordinal() + 1) % values.length];
    }

    public static BondBehaviorMode byId(String id) {
        if (id == null || id.isEmpty()) {
            return NORMAL;
        }

        String normalized = id.toLowerCase(Locale.ROOT);
        for (BondBehaviorMode mode : values()) {
            if (mode.id.equals(normalized) || mode.name().equalsIgnoreCase(id)) {
                return mode;
            }
        }

        // Unknown ids fall back to NORMAL rather than failing.
        return NORMAL;
    }
}
