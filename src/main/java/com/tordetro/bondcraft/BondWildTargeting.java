/*
 * Handles server-side targeting for untamed bond mobs. They retaliate against attackers and drop
 * targets that died, went down or left range. Mobs that are not player-aggressive only fight
 * players who hit them, and forget such a player once the retaliation window runs out.
 * Player-aggressive mobs with no valid target pick the nearest eligible player. Tamed mobs and
 * mobs that are not BondTameable are skipped, and client-side calls return early;
 * DominusVoldisEntity measures distance from its ability bounds instead of its own box.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;

public final class BondWildTargeting {
    public static final double WILD_PLAYER_TARGET_RANGE = 16.0D;
    public static final double WILD_PLAYER_TARGET_RANGE_SQR = WILD_PLAYER_TARGET_RANGE * WILD_PLAYER_TARGET_RANGE;
    private static final double DEFAULT_WILD_TARGET_CLEAR_RANGE_SQR = WILD_PLAYER_TARGET_RANGE_SQR;
    /**
     * Window, in ticks, measured as field_6012 minus method_6117, after which a non-aggressive mob
     * stops pursuing the player it recorded as its attacker.
     */
    private static final int PASSIVE_PLAYER_RETALIATION_TIMEOUT_TICKS = 240;

    private BondWildTargeting() {
    }

    public static void updateTargetOnDamage(class_1308 mob, class_1282 damageSource) {
        if (mob.method_37908().field_9236) {
            return;
        }

        if (!(mob instanceof BondTameable tameable) || tameable.bondcraft$isTamed()) {
            return;
        }

        class_1297 attacker = damageSource.method_5529();
        // Ignores non-living, self, dead and downed attackers, so the mob never switches onto
        // something it could not fight.
        if (!(attacker instanceof class_1309 livingAttacker)
                || attacker == mob
                || !livingAttacker.method_5805()
                || BondDownedTargeting.isDownedTarget(livingAttacker)) {
            return;
        }

        mob.method_5968();
        // Switches to the attacker whatever the current target is, so the latest hit decides the
        // target.
        mob.method_5980(livingAttacker);
    }

    public static void clearInvalidTarget(class_1308 mob) {
        if (mob.method_37908().field_9236) {
            return;
        }

        if (!(mob instanceof BondTameable tameable) || tameable.bondcraft$isTamed()) {
            return;
        }

        class_1309 target = mob.method_5968();
        if (target == null) {
            return;
        }

        // A BondCombatProfile can set its own squared clear range; other mobs use 16 squared,
        // which is 256.
        double clearRangeSqr = mob instanceof BondCombatProfile combatProfile
                ? combatProfile.bondcraft$getWildTargetClearRangeSqr()
                : DEFAULT_WILD_TARGET_CLEAR_RANGE_SQR;
        boolean expiredPassivePlayerRetaliation = isExpiredPassivePlayerRetaliation(mob, target);
        if (!target.method_5805()
                || BondDownedTargeting.isDownedTarget(target)
                || targetDistanceSqr(mob, target) >= clearRangeSqr
                || expiredPassivePlayerRetaliation) {
            // When the window has expired, the recorded attacker is cleared as well, so
            // canWildTargetPlayer no longer lets this mob target that player.
            mob.method_5980(null);
            if (expiredPassivePlayerRetaliation) {
                mob.method_6015(null);
            }
        }
    }

    public static void updateNearestPlayerTarget(class_1308 mob) {
        if (mob.method_37908().field_9236) {
            return;
        }

        // Downed mobs and mobs that are not player-aggressive never look for players here; they
        // only react through updateTargetOnDamage.
        if (!(mob instanceof BondTameable tameable) || tameable.bondcraft$isTamed()
                || BondDownedTargeting.isDownedTarget(mob)
                || !isWildPlayerAggressive(mob)) {
            return;
        }

        class_1309 currentTarget = mob.method_5968();
        // Keeps a living, non-downed current target, so a nearer player never takes over.
        if (currentTarget != null && currentTarget.method_5805() && !BondDownedTargeting.isDownedTarget(currentTarget)) {
            return;
        }

        class_1657 nearestPlayer = findNearestWildTargetPlayer(mob);
        if (nearestPlayer != null) {
            mob.method_5980(nearestPlayer);
        }
    }

    public static boolean canWildAttack(class_1308 mob, class_1309 target) {
        if (!(mob instanceof BondTameable tameable) || tameable.bondcraft$isTamed()) {
            return false;
        }

        // Allows a hit only on the mob's current target or its recorded attacker. The mob itself,
        // downed entities and players it may not target are excluded, and tamed mobs always get
        // false.
        return target != mob
                && !BondDownedTargeting.isDownedTarget(target)
                && canWildTargetPlayer(mob, target)
                && (target == mob.method_5968() || target == mob.method_6065());
    }

    private static boolean canWildTargetPlayer(class_1308 mob, class_1309 target) {
        // Non-player targets always pass. A player passes only if it is the recorded attacker or
        // the mob is player-aggressive.
        return !(target instanceof class_1657)
                || target == mob.method_6065()
                || isWildPlayerAggressive(mob);
    }

    private static boolean isWildPlayerAggressive(class_1308 mob) {
        // A mob that does not implement BondWildPlayerAggression counts as aggressive.
        return !(mob instanceof BondWildPlayerAggression aggression) || aggression.bondcraft$isWildPlayerAggressive();
    }

    private static boolean isExpiredPassivePlayerRetaliation(class_1308 mob, class_1309 target) {
        // Example: if method_6117 returns 1000, the retaliation expires once field_6012 passes
        // 1240. Player-aggressive mobs never expire this way.
        return target instanceof class_1657
                && !isWildPlayerAggressive(mob)
                && target == mob.method_6065()
                && mob.field_6012 - mob.method_6117() > PASSIVE_PLAYER_RETALIATION_TIMEOUT_TICKS;
    }

    private static class_1657 findNearestWildTargetPlayer(class_1308 mob) {
        double acquireRange = mob instanceof BondCombatProfile profile
                ? profile.bondcraft$getWildTargetAcquireRange()
                : WILD_PLAYER_TARGET_RANGE;
        double acquireRangeSqr = acquireRange * acquireRange;
        class_238 sourceBounds = mob instanceof DominusVoldisEntity voldis
                ? voldis.bondcraft$getAbilityBounds()
                : mob.method_5829();
        // The box search is only a rough filter: its corners reach beyond the range, so each
        // candidate's squared distance is checked again below.
        class_238 area = sourceBounds.method_1014(acquireRange);

        class_1657 nearest = null;
        double nearestDistanceSqr = Double.MAX_VALUE;
        for (class_1657 player : mob.method_37908().method_8390(
                class_1657.class,
                area,
                candidate -> candidate.method_5805() && !candidate.method_7337() && !candidate.method_7325())) {
            double distanceSqr = targetDistanceSqr(mob, player);
            // Only a strictly closer player replaces the current best, so on a tie the first
            // player found is kept.
            if (distanceSqr > acquireRangeSqr
                    || distanceSqr >= nearestDistanceSqr
                    || !canWildTargetPlayer(mob, player)) {
                continue;
            }

            nearest = player;
            nearestDistanceSqr = distanceSqr;
        }

        return nearest;
    }

    private static double targetDistanceSqr(class_1308 mob, class_1309 target) {
        // Voldis measures box-to-box distance from its ability bounds. Other mobs use method_5858
        // against the target.
        return mob instanceof DominusVoldisEntity voldis
                ? VoldisRangeHelper.distanceBetweenBoxesSqr(voldis.bondcraft$getAbilityBounds(), target.method_5829())
                : mob.method_5858(target);
    }
}
