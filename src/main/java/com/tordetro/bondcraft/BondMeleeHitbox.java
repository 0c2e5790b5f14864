/*
 * Decides whether a melee attack may start and whether it lands, using an axis-aligned attack box
 * placed in front of the attacker plus a horizontal reach test between bounding boxes.
 * canStartAttack aims the box at the target and uses the pattern's base reach, while canHit aims
 * it along the attacker's look and adds the hit frame's reach bonus. Box sizes come from the
 * pattern when positive, otherwise from defaults chosen by the attacker's size.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;

public final class BondMeleeHitbox {
    private BondMeleeHitbox() {
    }

    public static boolean canHit(class_1308 attacker, class_1309 target, AttackPattern pattern, HitFrame hitFrame) {
        // Any null argument means no hit.
        if (attacker == null || target == null || pattern == null || hitFrame == null) {
            return false;
        }

        // Example: reach 2.0 with a bonus of 0.5 allows a 2.5 block horizontal gap.
        double reach = pattern.reach() + hitFrame.reachBonus();
        class_238 attackBox = attackBox(attacker, target, pattern, true);
        return target.method_5829().method_994(attackBox)
                && isWithinReach(attacker.method_5829(), target.method_5829(), reach);
    }

    public static boolean canStartAttack(class_1308 attacker, class_1309 target, AttackPattern pattern) {
        if (attacker == null || target == null || pattern == null) {
            return false;
        }

        class_238 attackBox = attackBox(attacker, target, pattern, false);
        return target.method_5829().method_994(attackBox)
                && isWithinReach(attacker.method_5829(), target.method_5829(), pattern.reach());
    }

    public static double startReachSqr(AttackPattern pattern, class_1309 target) {
        if (pattern == null) {
            return 0.0D;
        }

        // Half the target's width is added to the reach: reach 2.0 and width 0.6 give 2.3,
        // returned squared as 5.29. A null target adds nothing and a null pattern returns 0.
        double targetRadius = target == null ? 0.0D : target.method_17681() * 0.5D;
        double reach = pattern.reach() + targetRadius;
        return reach * reach;
    }

    private static class_238 attackBox(
            class_1308 attacker,
            class_1309 target,
            AttackPattern pattern,
            boolean useLookDirection
    ) {
        AttackAreaDefaults defaults = AttackAreaDefaults.forAttacker(attacker);
        // Zero or negative pattern values fall back to the size-based default.
        double attackWidth = configuredOrDefault(pattern.attackWidth(), defaults.attackWidth());
        double attackHeight = configuredOrDefault(pattern.attackHeight(), defaults.attackHeight());
        double verticalRange = configuredOrDefault(pattern.verticalRange(), defaults.verticalRange());
        double hitBoxOffset = configuredOrDefault(pattern.hitBoxOffset(), defaults.hitBoxOffset());
        class_243 direction = attackDirection(attacker, target, useLookDirection);
        direction = direction.method_1029();

        class_238 attackerBox = attacker.method_5829();
        double originX = (attackerBox.field_1323 + attackerBox.field_1320) * 0.5D;
        double originY = (attackerBox.field_1322 + attackerBox.field_1325) * 0.5D;
        double originZ = (attackerBox.field_1321 + attackerBox.field_1324) * 0.5D;

        // BODY_FRONT moves the origin out by half the attacker's width along the direction, so
        // large mobs do not measure from their center.
        if (pattern.hitOrigin() == AttackPattern.HitOrigin.BODY_FRONT) {
            double attackerRadius = Math.max(attacker.method_17681() * 0.5D, 0.0D);
            originX += direction.field_1352 * attackerRadius;
            originZ += direction.field_1350 * attackerRadius;
        }

        // The offset moves the center horizontally only; its height stays at the attacker's box
        // mid-height.
        class_243 center = new class_243(originX + direction.field_1352 * hitBoxOffset, originY, originZ + direction.field_1350 * hitBoxOffset);
        double halfWidth = attackWidth * 0.5D;
        double halfHeight = attackHeight * 0.5D;
        // The box is not rotated: it is attackWidth on both X and Z, and spans attackHeight plus
        // verticalRange above and below. With the smallest defaults it is 0.9 wide and 1.0 + 2 ×
        // 0.7 = 2.4 tall, centered 0.7 ahead.
        return new class_238(
                center.field_1352 - halfWidth,
                center.field_1351 - halfHeight - verticalRange,
                center.field_1350 - halfWidth,
                center.field_1352 + halfWidth,
                center.field_1351 + halfHeight + verticalRange,
                center.field_1350 + halfWidth
        );
    }

    private static class_243 attackDirection(class_1308 attacker, class_1309 target, boolean useLookDirection) {
        class_243 direction;
        if (useLookDirection) {
            class_243 look = attacker.method_5720();
            // Y is zeroed in both branches, so the box placement ignores height differences.
            direction = new class_243(look.field_1352, 0.0D, look.field_1350);
        } else {
            direction = new class_243(target.method_23317() - attacker.method_23317(), 0.0D, target.method_23321() - attacker.method_23321());
        }

        // When the horizontal vector is nearly zero, such as a target straight above, +Z is used
        // so later steps still get a direction.
        if (direction.method_1027() < 1.0E-4D) {
            direction = new class_243(0.0D, 0.0D, 1.0D);
        }
        return direction;
    }

    private static double configuredOrDefault(double configured, double defaultValue) {
        return configured > 0.0D ? configured : defaultValue;
    }

    private static boolean isWithinReach(class_238 attackerBox, class_238 targetBox, double reach) {
        // axisGap is 0 when the boxes overlap on an axis, and Y is ignored. Example: X ranges [0,
        // 1] and [2.5, 3.5] give 1.5; with Z overlapping, 2.25 ≤ 4 passes for reach 2.
        double dx = axisGap(attackerBox.field_1323, attackerBox.field_1320, targetBox.field_1323, targetBox.field_1320);
        double dz = axisGap(attackerBox.field_1321, attackerBox.field_1324, targetBox.field_1321, targetBox.field_1324);
        return dx * dx + dz * dz <= reach * reach;
    }

    private static double axisGap(double minA, double maxA, double minB, double maxB) {
        if (maxA < minB) {
            return minB - maxA;
        }
        if (maxB < minA) {
            return minA - maxB;
        }
        return 0.0D;
    }

    private record AttackAreaDefaults(double attackWidth, double attackHeight, double verticalRange, double hitBoxOffset) {
        private static AttackAreaDefaults forAttacker(class_1308 attacker) {
            double width = attacker.method_17681();
            double height = attacker.method_17682();

            // The first tier whose width or height threshold is met wins: width 1.4 with height
            // 0.9 fails the 2.4/3.0 and 1.6/2.1 tiers but passes 1.1, giving 1.4, 1.6, 1.0, 1.0.
            if (width >= 2.4D || height >= 3.0D) {
                return new AttackAreaDefaults(2.8D, 3.0D, 1.8D, 2.0D);
            }
            if (width >= 1.6D || height >= 2.1D) {
                return new AttackAreaDefaults(2.2D, 2.4D, 1.4D, 1.6D);
            }
            if (width >= 1.1D || height >= 1.4D) {
                return new AttackAreaDefaults(1.4D, 1.6D, 1.0D, 1.0D);
            }
            return new AttackAreaDefaults(0.9D, 1.0D, 0.7D, 0.7D);
        }
    }
}
