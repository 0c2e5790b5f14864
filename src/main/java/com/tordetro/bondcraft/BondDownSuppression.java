/*
 * Tracks which entities should not be put into the downed state, keyed two ways in static maps
 * shared by every caller. SUPPRESSED_REASONS is keyed by the entity's method_5667 UUID and lasts
 * until clear. SUPPRESSED_ALLY_IDS is keyed by ally id and expires DEFAULT_SUPPRESS_TICKS after
 * suppress. isSuppressed checks the entity key first, then the ally entry against the current game
 * time, and drops expired ally entries as it reads them.
 */
package com.tordetro.bondcraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1309;

public final class BondDownSuppression {
    private static final Map<UUID, String> SUPPRESSED_REASONS = new HashMap<>();
    private static final Map<UUID, SuppressionEntry> SUPPRESSED_ALLY_IDS = new HashMap<>();
    private static final int DEFAULT_SUPPRESS_TICKS = 40;

    private BondDownSuppression() {
    }

    /**
     * Calling again overwrites the reason and restarts the ally window; e.g. at game time 1000 the
     * ally entry expires at 1040.
     */
    public static void suppress(class_1309 entity, String reason) {
        SUPPRESSED_REASONS.put(entity.method_5667(), reason);

        UUID allyId = getAllyId(entity);

        if (allyId != null) {
            SUPPRESSED_ALLY_IDS.put(allyId, new SuppressionEntry(
                    reason,
                    entity.method_37908().method_8510() + DEFAULT_SUPPRESS_TICKS
            ));
        }
    }

    /**
     * Removes only the UUID entry; an ally entry stays until its expiry tick is reached.
     */
    public static void clear(class_1309 entity) {
        SUPPRESSED_REASONS.remove(entity.method_5667());
    }

    public static boolean isSuppressed(class_1309 entity) {
        if (SUPPRESSED_REASONS.containsKey(entity.method_5667())) {
            return true;
        }

        return isAllySuppressed(getAllyId(entity), entity.method_37908().method_8510());
    }

    public static boolean isSuppressed(UUID allyId, long gameTime) {
        return isAllySuppressed(allyId, gameTime);
    }

    public static String getReason(class_1309 entity) {
        String entityReason = SUPPRESSED_REASONS.get(entity.method_5667());

        if (entityReason != null) {
            return entityReason;
        }

        UUID allyId = getAllyId(entity);
        SuppressionEntry entry = allyId == null ? null : SUPPRESSED_ALLY_IDS.get(allyId);

        // Returns an empty string when neither map holds a reason.
        return entry == null ? "" : entry.reason();
    }

    public static String getReason(UUID allyId, long gameTime) {
        if (!isAllySuppressed(allyId, gameTime)) {
            return "";
        }

        SuppressionEntry entry = SUPPRESSED_ALLY_IDS.get(allyId);

        return entry == null ? "" : entry.reason();
    }

    private static boolean isAllySuppressed(UUID allyId, long gameTime) {
        if (allyId == null) {
            return false;
        }

        SuppressionEntry entry = SUPPRESSED_ALLY_IDS.get(allyId);

        if (entry == null) {
            return false;
        }

        // An entry ending at 1040 still counts at 1039 and is removed on the first check at or
        // after 1040.
        if (entry.expireTick() <= gameTime) {
            SUPPRESSED_ALLY_IDS.remove(allyId);
            return false;
        }

        return true;
    }

    private static UUID getAllyId(class_1309 entity) {
        return entity instanceof BondAllyIdentity allyIdentity
                ? allyIdentity.bondcraft$getAllyId()
                : null;
    }

    private record SuppressionEntry(String reason, long expireTick) {
    }
}
