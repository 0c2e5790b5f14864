/*
 * Cleans user-supplied ally names and moves them between strings, text components, entities and
 * NBT. Every read and write goes through sanitizeCustomName. Names come out trimmed, without
 * disallowed code points and capped at MAX_CUSTOM_NAME_LENGTH code points, and an empty string
 * means no custom name.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1309;
import net.minecraft.class_2487;
import net.minecraft.class_2561;

public final class BondAllyNames {
    public static final int MAX_CUSTOM_NAME_LENGTH = 24;
    private static final String ENTITY_CUSTOM_NAME_KEY = "CustomName";
    private static final String ENTITY_CUSTOM_NAME_VISIBLE_KEY = "CustomNameVisible";

    private BondAllyNames() {
    }

    public static String sanitizeCustomName(String input) {
        if (input == null) {
            return "";
        }

        String normalized = input.trim();
        if (normalized.isEmpty()) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        // Filtering runs before limit, so the 24 counted code points are allowed ones, and a
        // paired emoji counts as one. The final trim removes a space left at the cut: 30 letters
        // with a space at position 24 keep 23 letters.
        normalized.codePoints()
            .filter(BondAllyNames::isAllowedNameCodePoint)
            .limit(MAX_CUSTOM_NAME_LENGTH)
            .forEach(result::appendCodePoint);
        return result.toString().trim();
    }

    public static class_2561 displayName(class_2561 fallback, String customName) {
        String sanitized = sanitizeCustomName(customName);
        // A name that sanitizes to empty falls back to the supplied component.
        return sanitized.isEmpty() ? fallback : class_2561.method_43470(sanitized);
    }

    public static String getCustomName(class_2487 allyTag) {
        // A null tag or a missing CustomName key yields an empty string.
        return allyTag != null && allyTag.method_10545("CustomName")
            ? sanitizeCustomName(allyTag.method_10558("CustomName"))
            : "";
    }

    public static String getCustomName(class_1309 entity) {
        return entity.method_5797() == null
            ? ""
            : sanitizeCustomName(entity.method_5797().getString());
    }

    public static void applyCustomName(class_1309 entity, String customName) {
        String sanitized = sanitizeCustomName(customName);
        // An empty sanitized name passes null to method_5665; method_5880(false) is called in
        // either case.
        entity.method_5665(sanitized.isEmpty() ? null : class_2561.method_43470(sanitized));
        entity.method_5880(false);
    }

    public static void clearEntityNbtCustomName(class_2487 entityNbt) {
        entityNbt.method_10551(ENTITY_CUSTOM_NAME_KEY);
        entityNbt.method_10551(ENTITY_CUSTOM_NAME_VISIBLE_KEY);
    }

    private static boolean isAllowedNameCodePoint(int codePoint) {
        // ISO control characters such as tab or newline are rejected even in the middle of a name,
        // where trim would not reach them.
        if (Character.isISOControl(codePoint)) {
            return false;
        }

        int type = Character.getType(codePoint);
        // codePoints yields a surrogate on its own only when it is unpaired, so that case is the
        // only one rejected as SURROGATE.
        return type != Character.UNASSIGNED
            && type != Character.SURROGATE
            && type != Character.PRIVATE_USE;
    }
}
