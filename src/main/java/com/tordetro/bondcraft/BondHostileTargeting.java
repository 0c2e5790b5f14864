/*
 * Predicates deciding when a tamed bond mob may defend on its own and which targets qualify.
 * isVanillaHostile accepts a mob only if its registry id namespace is "minecraft", its category is
 * field_6302, it implements class_1569, and it implements neither class_5354 nor class_5418.
 * canBondAutoDefend checks the defender's own state, and canBondAutoDefendAgainst adds target
 * checks on top of it. hasValidCurrentTarget re-checks a target the mob already holds.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1569;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_5354;
import net.minecraft.class_5418;
import net.minecraft.class_7923;

public final class BondHostileTargeting {
    private BondHostileTargeting() {
    }

    public static boolean isVanillaHostile(class_1308 mob) {
        class_2960 id = class_7923.field_41177.method_10221(mob.method_5864());
        // The null check on the registry id runs before its namespace is read.
        return id != null
                && "minecraft".equals(id.method_12836())
                && mob.method_5864().method_5891() == class_1311.field_6302
                && mob instanceof class_1569
                && !(mob instanceof class_5354)
                && !(mob instanceof class_5418);
    }

    public static boolean canBondAutoDefend(class_1308 defender) {
        // The && chain short-circuits, so the BondStayMode, BondDownedTargeting and
        // BondPartyManager lookups run only for a live, tamed mob with an owner.
        return defender instanceof BondTameable tameable
                && tameable.bondcraft$isTamed()
                && tameable.bondcraft$getOwnerUuid() != null
                && defender.method_5805()
                && !defender.method_31481()
                && BondStayMode.getBehaviorMode(defender) == BondBehaviorMode.NORMAL
                && !BondDownedTargeting.isTargetingDisabledForBondMob(defender)
                && !BondPartyManager.isReserve(defender);
    }

    public static boolean canBondAutoDefendAgainst(class_1308 defender, class_1309 target) {
        // Pairs where method_5722 holds in either direction are rejected, as are targets that fail
        // method_18395 for the defender.
        return canBondAutoDefend(defender)
                && target instanceof class_1308 hostile
                && isVanillaHostile(hostile)
                && target.method_5805()
                && !target.method_31481()
                && defender.method_18395(target)
                && !defender.method_5722(target)
                && !target.method_5722(defender);
    }

    public static double defenseRange(class_1308 defender) {
        // A combat profile stores a squared range, so the value is square-rooted. Both paths floor
        // at 1: a stored 0.25 becomes sqrt(1) = 1, and 256 becomes 16.
        if (defender instanceof BondCombatProfile profile) {
            return Math.sqrt(Math.max(1.0d, profile.bondcraft$getWildTargetClearRangeSqr()));
        }

        return Math.max(1.0d, defender.method_26825(class_5134.field_23717));
    }

    public static boolean hasValidCurrentTarget(class_1308 mob) {
        class_1309 target = mob.method_5968();
        return target != null
                && target.method_5805()
                && !target.method_31481()
                && !BondDownedTargeting.isUnavailableTarget(target)
                && mob.method_18395(target);
    }
}
