/*
 * Cuts the damage a tamed companion takes by 5% when a tamed PrayingOneSeraphimEntity with the
 * same owner is within RANGE. adjustIncomingDamage screens the target with isEligibleTarget, lists
 * the seraphim near it that pass canProtect, and scales the amount at the first one close enough.
 * The class holds no state and cannot be instantiated.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;

public final class SeraphimSanctuary {
    private static final double RANGE = 15.0D;
    /**
     * Applied once, not once per seraphim: 20.0 damage becomes 19.0 however many seraphim qualify.
     */
    private static final float DAMAGE_MULTIPLIER = 0.95F;

    private SeraphimSanctuary() {
    }

    public static float adjustIncomingDamage(class_1309 target, float amount) {
        // Zero or negative amounts, a world with field_9236 set, and ineligible targets pass
        // through unchanged.
        if (amount <= 0.0F || target.method_37908().field_9236 || !isEligibleTarget(target)) {
            return amount;
        }
        class_238 area = target.method_5829().method_1014(RANGE);
        for (PrayingOneSeraphimEntity seraphim : target.method_37908().method_8390(PrayingOneSeraphimEntity.class, area, candidate -> canProtect(candidate, target))) {
            // method_5858 is compared with RANGE squared, 225.0, and the first seraphim within it
            // ends the search.
            if (seraphim.method_5858(target) <= RANGE * RANGE) {
                return amount * DAMAGE_MULTIPLIER;
            }
        }
        return amount;
    }

    private static boolean canProtect(PrayingOneSeraphimEntity seraphim, class_1309 target) {
        if (seraphim == null
            || !seraphim.method_5805()
            || !seraphim.bondcraft$isTamed()
            || seraphim.bondcraft$isDowned()
            || seraphim == target
            || !isEligibleTarget(target)) {
            return false;
        }
        // Protection also needs the target to be tamed and to share the seraphim's owner, as
        // reported by bondcraft$hasSameOwner.
        return target instanceof BondTameable targetTameable
            && targetTameable.bondcraft$isTamed()
            && seraphim.bondcraft$hasSameOwner(targetTameable);
    }

    private static boolean isEligibleTarget(class_1309 target) {
        if (!(target instanceof BondTameable tameable) || !tameable.bondcraft$isTamed() || target instanceof PlayerLikeNpc) {
            return false;
        }
        // Seraphim never receive the reduction, so one cannot shield another.
        if (target instanceof PrayingOneSeraphimEntity) {
            return false;
        }
        // Downed or recovering companions get no reduction.
        if (target instanceof BondDownable downable && (downable.bondcraft$isDowned() || downable.bondcraft$isRecovering())) {
            return false;
        }
        return !(target instanceof class_1657) && !isNpc(target);
    }

    private static boolean isNpc(class_1297 entity) {
        return entity instanceof NyanEntity
            || entity instanceof EilEntity
            || entity instanceof NagiEntity
            || entity instanceof RoanEntity;
    }

    private interface PlayerLikeNpc {
    }
}
