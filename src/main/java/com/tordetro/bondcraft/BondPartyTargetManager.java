/*
 * Spreads one combat target across an owner's party mobs. The three share methods turn an owner
 * attack, damage to the owner, or damage to an in-party ally into a shareTarget call. shareTarget
 * marks owner or party combat in BondPartyCombatManager, then sets the target on each owned mob
 * that passes canReceiveSharedTarget. That eligibility test reads party membership from
 * BondPartySavedData and the mob's reserve, stay and downed states.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

public final class BondPartyTargetManager {
    /**
     * Squared distance, so the share radius is 16 blocks. A mob exactly 16 blocks away still
     * qualifies, because the test only rejects distances greater than this.
     */
    private static final double SHARE_TARGET_RANGE_SQR = 256.0;

    private BondPartyTargetManager() {
    }

    public enum SourceReason {
        OWNER_ATTACKED_TARGET,
        OWNER_DAMAGED_BY_TARGET,
        ALLY_DAMAGED_BY_TARGET
    }

    public static void shareTarget(UUID ownerUuid, class_1309 target, SourceReason sourceReason) {
        if (ownerUuid == null || !isValidTarget(ownerUuid, target)) {
            return;
        }

        // The cast follows isValidTarget, which has already rejected targets whose level has
        // field_9236 set.
        class_3218 level = (class_3218) target.method_37908();
        if (sourceReason == SourceReason.ALLY_DAMAGED_BY_TARGET) {
            BondPartyCombatManager.markPartyCombat(level, ownerUuid);
        } else {
            BondPartyCombatManager.markOwnerCombat(level, ownerUuid);
        }

        BondPartySavedData savedData = BondPartySavedData.get(level);
        int appliedCount = 0;
        for (class_1309 ally : BondPartyManager.collectOwnedBondMobs(level, ownerUuid)) {
            if (!canReceiveSharedTarget(savedData, ownerUuid, ally, target)) {
                continue;
            }

            class_1308 mob = (class_1308) ally;
            // Mobs already on this target are skipped, so repeated hits do not set it again.
            if (mob.method_5968() == target) {
                continue;
            }
            mob.method_5980(target);
            appliedCount++;
        }
    }

    public static void shareOwnerAttackedTarget(class_1297 owner, class_1297 target) {
        // Both owner and target must be living, and the owner's level must not have field_9236
        // set.
        if (!(owner instanceof class_1309) || !(target instanceof class_1309 livingTarget) || owner.method_37908().field_9236) {
            return;
        }
        shareTarget(owner.method_5667(), livingTarget, SourceReason.OWNER_ATTACKED_TARGET);
    }

    public static void shareOwnerDamagedByTarget(class_1309 owner, class_1297 attacker) {
        if (!(attacker instanceof class_1309 livingAttacker) || owner.method_37908().field_9236) {
            return;
        }
        shareTarget(owner.method_5667(), livingAttacker, SourceReason.OWNER_DAMAGED_BY_TARGET);
    }

    public static void shareAllyDamagedByTarget(class_1309 ally, class_1297 attacker) {
        if (!(attacker instanceof class_1309 livingAttacker) || ally.method_37908().field_9236) {
            return;
        }
        // A share does not start from an ally that is untamed or whose downed state disables
        // targeting, nor, below, from one that is ownerless or out of the party.
        if (!(ally instanceof BondTameable tameable) || !tameable.bondcraft$isTamed() || BondDownedTargeting.isTargetingDisabledForBondMob(ally)) {
            return;
        }

        UUID ownerUuid = tameable.bondcraft$getOwnerUuid();
        if (ownerUuid == null || !BondPartyManager.isInParty(ally)) {
            return;
        }

        shareTarget(ownerUuid, livingAttacker, SourceReason.ALLY_DAMAGED_BY_TARGET);
    }

    /**
     * Rejects a downed ally after clearing its combat state, or only its targeting state when
     * combat is still allowed, so the call has side effects even when it returns false. The
     * remaining checks run the cheap ones first and leave the mob's own method_18395 test for
     * last.
     */
    private static boolean canReceiveSharedTarget(BondPartySavedData savedData, UUID ownerUuid, class_1309 ally, class_1309 target) {
        if (BondDownedTargeting.isTargetingDisabledForBondMob(ally)) {
            if (BondDownedTargeting.isCombatDisabledForBondMob(ally)) {
                BondDownedTargeting.clearCombatState(ally);
            } else {
                BondDownedTargeting.clearTargetingState(ally);
            }
            return false;
        }
        if (!(ally instanceof class_1308) || !(ally instanceof BondTameable tameable) || !(ally instanceof BondAllyIdentity allyEntity)) {
            return false;
        }
        return tameable.bondcraft$isTamed()
            && ownerUuid.equals(tameable.bondcraft$getOwnerUuid())
            && ally != target
            && ally.method_5805()
            && ally.method_37908() == target.method_37908()
            && !(ally.method_5858(target) > SHARE_TARGET_RANGE_SQR)
            && savedData.isInParty(ownerUuid, allyEntity.bondcraft$getOrCreateAllyId())
            && !(ally instanceof BondReserveMode reserveMode && reserveMode.bondcraft$isReserveMode())
            && !(ally instanceof BondStayMode stayMode && stayMode.bondcraft$isStayMode())
            && ((class_1308) ally).method_18395(target);
    }

    /**
     * A target is invalid when it is null, on a level with field_9236 set, not alive, unavailable
     * through BondDownedTargeting, the owner itself, or a mob tamed by the same owner. This keeps
     * allies from being set on each other or on their owner.
     */
    private static boolean isValidTarget(UUID ownerUuid, class_1309 target) {
        if (target == null || target.method_37908().field_9236 || !target.method_5805()) {
            return false;
        }
        if (BondDownedTargeting.isUnavailableTarget(target) || ownerUuid.equals(target.method_5667())) {
            return false;
        }

        if (target instanceof BondTameable tameable && tameable.bondcraft$isTamed() && ownerUuid.equals(tameable.bondcraft$getOwnerUuid())) {
            return false;
        }

        return true;
    }
}
