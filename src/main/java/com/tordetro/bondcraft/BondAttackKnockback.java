/*
 * Pushes a target away from an attacker, first scaling both components by the target's
 * class_5134.field_23718 attribute. It then damps them through BondTypeSynergyHelper,
 * ArcaneArmamentAegisEntity and ArcaneGuardianDeployment, in that order. The direction falls back
 * from the attacker-to-target offset to the attacker's method_5720 and then to +Z, and a hurt
 * reaction starts afterwards.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_5134;

public final class BondAttackKnockback {
    private BondAttackKnockback() {
    }

    public static void apply(class_1309 attacker, class_1309 target, double horizontal, double vertical) {
        if (attacker.method_37908().field_9236 || (horizontal <= 0.0 && vertical <= 0.0)) {
            return;
        }

        // The attribute is clamped to 0..1, so 0.4 keeps 60% of each component: a horizontal 0.10
        // becomes 0.06 before the helpers run.
        double resistance = Math.max(0.0, Math.min(1.0, target.method_26825(class_5134.field_23718)));
        double effectiveHorizontal = ArcaneGuardianDeployment.adjustIncomingAttackKnockback(
            target,
            ArcaneArmamentAegisEntity.applyAncientGuardianDeployment(
                target,
                BondTypeSynergyHelper.applyIncomingKnockback(target, horizontal * (1.0 - resistance))
            )
        );
        double effectiveVertical = ArcaneGuardianDeployment.adjustIncomingAttackKnockback(
            target,
            ArcaneArmamentAegisEntity.applyAncientGuardianDeployment(
                target,
                BondTypeSynergyHelper.applyIncomingKnockback(target, vertical * (1.0 - resistance))
            )
        );
        // If the helpers leave both components at zero or below, no push and no hurt reaction
        // happen.
        if (effectiveHorizontal <= 0.0 && effectiveVertical <= 0.0) {
            return;
        }

        class_243 direction = target.method_19538().method_1020(attacker.method_19538());
        class_243 horizontalDirection = new class_243(direction.field_1352, 0.0, direction.field_1350);
        // A squared length this small cannot be normalized reliably, so the attacker's facing is
        // used instead, and +Z as a last resort.
        if (horizontalDirection.method_1027() <= 0.0001) {
            class_243 look = attacker.method_5720();
            horizontalDirection = new class_243(look.field_1352, 0.0, look.field_1350);
        }
        if (horizontalDirection.method_1027() <= 0.0001) {
            horizontalDirection = new class_243(0.0, 0.0, 1.0);
        }

        class_243 push = horizontalDirection.method_1029()
            .method_1021(effectiveHorizontal)
            .method_1031(0.0, effectiveVertical, 0.0);
        target.method_5762(push.field_1352, push.field_1351, push.field_1350);

        // Stun length uses the raw horizontal argument, not the damped value: 0.8 or more gives 6
        // ticks, while 0.10 from AncientSlashProjectile gives 4.
        int stunTicks = horizontal >= 0.8 ? 6 : 4;
        BondHurtReaction.start(target, attacker, stunTicks);
    }
}
