/*
 * Tracks on the server whether each owner is in combat, using two timers keyed by owner UUID that
 * hold the world tick of the last combat mark. The mark methods write the current tick into the
 * owner map or the party map, and isInCombat reads both back against COMBAT_TIMEOUT_TICKS. The
 * party timer alone is not enough: it counts only while some active, targetable mob of the owner
 * still has a live target in its own world. register must be called so the static maps, which
 * every caller shares, are emptied when the server stops.
 */
package com.tordetro.bondcraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class BondPartyCombatManager {
    /**
     * A mark counts for 200 ticks. The check is inclusive, so a mark at tick 1000 still counts at
     * tick 1200 and has expired by tick 1201.
     */
    private static final int COMBAT_TIMEOUT_TICKS = 200;
    /**
     * Both timer maps are keyed by owner UUID and hold the tick of the last mark. Entries are
     * removed when isTimerActive finds them expired, and all at once when the server stops.
     */
    private static final Map<UUID, Long> LAST_OWNER_COMBAT_TICK = new HashMap<>();
    private static final Map<UUID, Long> LAST_PARTY_COMBAT_TICK = new HashMap<>();
    private static final Map<UUID, Boolean> LAST_LOGGED_STATE = new HashMap<>();

    private BondPartyCombatManager() {
    }

    public static void register() {
        // The timers hold ticks of the stopped server, which mean nothing to the next world.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            LAST_OWNER_COMBAT_TICK.clear();
            LAST_PARTY_COMBAT_TICK.clear();
        });
    }

    public static void markOwnerCombat(class_3222 owner) {
        if (owner == null) {
            return;
        }
        markOwnerCombatTimer(owner.method_51469(), owner.method_5667());
    }

    public static void markOwnerCombat(class_3218 level, UUID ownerUuid) {
        if (level == null || ownerUuid == null) {
            return;
        }
        markOwnerCombatTimer(level, ownerUuid);
    }

    public static void markPartyCombat(class_3218 level, UUID ownerUuid) {
        if (level == null || ownerUuid == null) {
            return;
        }
        LAST_PARTY_COMBAT_TICK.put(ownerUuid, level.method_8510());
        logStateIfChanged(ownerUuid, true);
    }

    public static void markAllyCombat(class_1309 ally) {
        // A mob refreshes its owner's party timer only if it is in a server world, is a tamed bond
        // mob with an owner, is an active party member, and can still be targeted. Any other mob
        // returns without a mark.
        if (!(ally.method_37908() instanceof class_3218 serverLevel)
                || !(ally instanceof BondTameable tameable)
                || !tameable.bondcraft$isTamed()
                || tameable.bondcraft$getOwnerUuid() == null
                || !BondPartyManager.isActivePartyEntity(ally)
                || BondDownedTargeting.isTargetingDisabledForBondMob(ally)) {
            return;
        }
        LAST_PARTY_COMBAT_TICK.put(tameable.bondcraft$getOwnerUuid(), serverLevel.method_8510());
        logStateIfChanged(tameable.bondcraft$getOwnerUuid(), true);
    }

    public static void markAttackerCombat(class_1309 attacker) {
        // Attackers that are not bond mobs are ignored here, and markAllyCombat applies the
        // remaining checks.
        if (attacker instanceof BondTameable) {
            markAllyCombat(attacker);
        }
    }

    public static boolean isInCombat(class_3222 owner) {
        if (owner == null) {
            return false;
        }
        boolean ownerCombat = isTimerActive(LAST_OWNER_COMBAT_TICK, owner.method_51469(), owner.method_5667());
        // The && short-circuits, so the scan over owned mobs runs only while the party timer has
        // not yet expired.
        boolean partyCombat = isTimerActive(LAST_PARTY_COMBAT_TICK, owner.method_51469(), owner.method_5667())
                && hasActivePartyTargets(owner);
        boolean inCombat = ownerCombat || partyCombat;
        logStateIfChanged(owner.method_5667(), inCombat);
        return inCombat;
    }

    private static void markOwnerCombatTimer(class_3218 level, UUID ownerUuid) {
        LAST_OWNER_COMBAT_TICK.put(ownerUuid, level.method_8510());
        logStateIfChanged(ownerUuid, true);
    }

    private static boolean isTimerActive(Map<UUID, Long> timerMap, class_3218 level, UUID ownerUuid) {
        Long lastTick = timerMap.get(ownerUuid);
        if (lastTick == null) {
            return false;
        }
        if (level.method_8510() <= lastTick + COMBAT_TIMEOUT_TICKS) {
            return true;
        }
        timerMap.remove(ownerUuid);
        return false;
    }

    private static boolean hasActivePartyTargets(class_3222 owner) {
        // Returns at the first mob that qualifies. A mob qualifies if it is an active, targetable
        // party member whose target is alive and in the same world as the mob.
        for (class_1309 ally : BondPartyManager.collectOwnedBondMobs(owner.method_51469(), owner.method_5667())) {
            if (ally instanceof class_1308 mob
                    && BondPartyManager.isActivePartyEntity(ally)
                    && !BondDownedTargeting.isTargetingDisabledForBondMob(ally)) {
                class_1309 target = mob.method_5968();
                if (target != null && target.method_5805() && target.method_37908() == ally.method_37908()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void logStateIfChanged(UUID ownerUuid, boolean inCombat) {
    }
}
