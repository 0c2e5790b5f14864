/*
 * Target-selection goal that, on some calls, finds the nearest entity the defender may auto-defend
 * against and hands it to the defender as its target. method_6264 does the throttled search and
 * stores the pick in selectedTarget. method_6269 applies it and clears the field, and method_6266
 * returning false ends the goal right after it starts.
 */
package com.tordetro.bondcraft;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_238;

public final class BondDefenseTargetGoal extends class_1352 {
    private static final int SEARCH_INTERVAL_TICKS = 10;

    private final class_1308 defender;
    private class_1309 selectedTarget;

    public BondDefenseTargetGoal(class_1308 defender) {
        this.defender = defender;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    @Override
    public boolean method_6264() {
        // Proceeds only when method_43048(SEARCH_INTERVAL_TICKS) returns 0, so the area scan runs
        // on a random fraction of calls rather than every one.
        if (this.defender.method_6051().method_43048(SEARCH_INTERVAL_TICKS) != 0) {
            return false;
        }

        if (!BondHostileTargeting.canBondAutoDefend(this.defender)
                || BondHostileTargeting.hasValidCurrentTarget(this.defender)) {
            return false;
        }

        double range = BondHostileTargeting.defenseRange(this.defender);
        class_238 area = this.defender.method_5829().method_1014(range);
        // The candidate with the smallest method_5858 value wins; with no candidate selectedTarget
        // stays null and the goal does not start.
        this.selectedTarget = this.defender.method_37908().method_8390(class_1308.class, area,
                        target -> BondHostileTargeting.canBondAutoDefendAgainst(this.defender, target)).stream()
                .min(Comparator.comparingDouble(this.defender::method_5858))
                .orElse(null);

        return this.selectedTarget != null;
    }

    @Override
    public void method_6269() {
        // Conditions are checked again because the target may have changed or become invalid since
        // the search; an existing valid target is not replaced.
        if (!BondHostileTargeting.hasValidCurrentTarget(this.defender)
                && BondHostileTargeting.canBondAutoDefendAgainst(this.defender, this.selectedTarget)) {
            this.defender.method_5980(this.selectedTarget);
        }

        this.selectedTarget = null;
    }

    @Override
    public boolean method_6266() {
        return false;
    }
}
