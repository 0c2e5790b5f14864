/*
 * Fires a short-lived slash that damages one eligible living target while lowering that target's
 * armor attribute by up to DEF_IGNORE, then spawns hit particles and a sound and calls
 * method_31472. A hit on an entity ends in method_7454, and any other result type ends in
 * method_7488. canAffect filters targets twice, once inside method_26958 and again at impact, so
 * the two checks always agree. The damage value is saved under the Damage tag, and the lifetime
 * limit is enforced only on the side where field_9236 is false.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3857;
import net.minecraft.class_3966;
import net.minecraft.class_5134;

import org.joml.Vector3f;

public class AncientSlashProjectile extends class_3857 {
    /**
     * Compared against field_6012 in method_5773; once it reaches 24, method_31472 is called, and
     * only on the side where field_9236 is false.
     */
    private static final int LIFETIME_TICKS = 24;
    /**
     * Upper bound on how much the armor value is cut for one hit; a target with less armor loses
     * only what it has, e.g. 1.5 armor gives a cut of 1.5.
     */
    private static final double DEF_IGNORE = 2.0;
    /**
     * Shared particle options built once and reused for every spawn; HIT_DUST is the larger
     * variant used only in spawnHitParticles.
     */
    private static final class_2390 TRAIL_DUST = new class_2390(new Vector3f(1.0f, 0.08f, 0.05f), 0.95f);
    private static final class_2390 HIT_DUST = new class_2390(new Vector3f(1.0f, 0.14f, 0.08f), 1.15f);

    /**
     * Starts at 6 until setDamage is called, and round-trips through the Damage tag in method_5652
     * and method_5749.
     */
    private float damage = 6.0f;

    public AncientSlashProjectile(class_1299<? extends AncientSlashProjectile> entityType, class_1937 level) {
        super(entityType, level);
    }

    public void setDamage(float damage) {
        // Negative input is clamped, e.g. setDamage(-3) stores 0.
        this.damage = Math.max(0.0f, damage);
    }

    protected class_1792 method_16942() {
        return class_1802.field_8879;
    }

    protected float method_7490() {
        return 0.0f;
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // This branch only emits visuals: TRAIL_DUST on every tick and the second particle when
        // field_6012 is even. It then returns before the lifetime check, so expiry is decided only
        // on the other side.
        if (method_37908().field_9236) {
            method_37908().method_8406(TRAIL_DUST, method_23317(), method_23318(), method_23321(), 0.0d, 0.0d, 0.0d);
            if (field_6012 % 2 == 0) {
                method_37908().method_8406(class_2398.field_11205, method_23317(), method_23318(), method_23321(), 0.0d, 0.0d, 0.0d);
            }
            return;
        }

        if (field_6012 >= LIFETIME_TICKS) {
            method_31472();
        }
    }

    @Override
    protected boolean method_26958(class_1297 entity) {
        // Both the parent check and canAffect must pass, so downed targets, allies, the NPC types
        // and excluded players are rejected here as well as in method_7454.
        return super.method_26958(entity) && canAffect(entity);
    }

    @Override
    protected void method_7454(class_3966 result) {
        super.method_7454(result);
        class_1297 target = result.method_17782();
        // Eligibility is checked again at impact. On this early return neither spawnHitParticles
        // nor method_31472 runs.
        if (method_37908().field_9236 || !canAffect(target)) {
            return;
        }

        class_1297 owner = method_24921();
        // A class_1309 owner gets a method_48800 source; any other owner, including null, goes to
        // method_48811.
        class_1282 source = owner instanceof class_1309 livingOwner
            ? method_48923().method_48800(this, livingOwner)
            : method_48923().method_48811(this, owner);

        // Because the conditions short-circuit, hurtIgnoringDefense runs for every living target.
        // Particles and knockback follow only when it returns true and the owner is a class_1309.
        if (target instanceof class_1309 livingTarget
            && hurtIgnoringDefense(livingTarget, source)
            && owner instanceof class_1309 livingOwner) {
            BondHitParticles.spawnAttackPatternHit(livingOwner, livingTarget);
            BondAttackKnockback.apply(livingOwner, livingTarget, 0.10d, 0.02d);
        }

        // Runs for every target that passed canAffect, whether or not the damage call returned
        // true.
        spawnHitParticles();
        method_31472();
    }

    @Override
    protected void method_7488(class_239 result) {
        super.method_7488(result);
        // field_1331 results are left to method_7454; every other result type gets the hit effects
        // and method_31472.
        if (method_37908().field_9236 || result.method_17783() == class_239.class_240.field_1331) {
            return;
        }
        spawnHitParticles();
        method_31472();
    }

    /**
     * Applies damage with the armor attribute temporarily lowered, and returns method_5643's
     * result, which gates the follow-up effects in method_7454. A target without the attribute is
     * damaged normally.
     */
    private boolean hurtIgnoringDefense(class_1309 target, class_1282 source) {
        class_1324 armor = target.method_5996(class_5134.field_23724);
        if (armor == null) {
            return target.method_5643(source, damage);
        }
        double original = armor.method_6201();
        // The cut is min(DEF_IGNORE, max(0, method_6194)) taken from the original base. With
        // method_6194 at 10 the base becomes original minus 2, and at 0 or below nothing changes.
        armor.method_6192(original - Math.min(DEF_IGNORE, Math.max(0.0d, armor.method_6194())));
        // finally restores the original base even if method_5643 throws, so the attribute is not
        // left lowered.
        try {
            return target.method_5643(source, damage);
        } finally {
            armor.method_6192(original);
        }
    }

    private void spawnHitParticles() {
        // Only a class_3218 level spawns these effects; on any other level the method does
        // nothing.
        if (method_37908() instanceof class_3218 serverLevel) {
            serverLevel.method_14199(HIT_DUST, method_23317(), method_23318(), method_23321(), 12, 0.24d, 0.20d, 0.24d, 0.0d);
            serverLevel.method_14199(class_2398.field_11227, method_23317(), method_23318(), method_23321(), 2, 0.10d, 0.08d, 0.10d, 0.0d);
            serverLevel.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_14706, class_3419.field_15254, 0.65f, 1.25f);
        }
    }

    private boolean canAffect(class_1297 target) {
        // Non-living targets, targets for which method_5805 is false and downed targets are
        // rejected first, so later checks can use livingTarget.
        if (!(target instanceof class_1309 livingTarget) || !target.method_5805() || BondDownedTargeting.isDownedTarget(livingTarget)) {
            return false;
        }
        class_1297 owner = method_24921();
        // The owner itself, the four NPC types and friendly-fire targets are excluded before any
        // owner-specific rule runs.
        if (target == owner || isNpc(target) || isFriendlyFireTarget(owner, target)) {
            return false;
        }
        // A gladius owner leaves the final decision to its method_18395 and skips the player check
        // below.
        if (owner instanceof ArcaneArmamentGladiusEntity gladius) {
            return gladius.method_18395(livingTarget);
        }
        // For any other owner, non-player living targets pass, and a player passes only when both
        // method_7337 and method_7325 are false.
        return !(target instanceof class_1657 player) || (!player.method_7337() && !player.method_7325());
    }

    private boolean isFriendlyFireTarget(class_1297 owner, class_1297 target) {
        // method_5722 is tested in both directions, so the relation counts from either side.
        if (owner instanceof class_1309 livingOwner && (livingOwner.method_5722(target) || target.method_5722(livingOwner))) {
            return true;
        }
        if (owner instanceof BondTameable ownerTameable && target instanceof BondTameable targetTameable) {
            // Two BondTameable entities count as friendly when they share an owner.
            return ownerTameable.bondcraft$hasSameOwner(targetTameable);
        }
        if (owner instanceof BondTameable ownerTameable && target instanceof class_1657 player) {
            // A tamed BondTameable owner also spares the player whose UUID equals its owner UUID;
            // a null owner UUID never matches.
            return ownerTameable.bondcraft$isTamed()
                && ownerTameable.bondcraft$getOwnerUuid() != null
                && ownerTameable.bondcraft$getOwnerUuid().equals(player.method_5667());
        }
        return false;
    }

    private static boolean isNpc(class_1297 entity) {
        return entity instanceof NyanEntity
            || entity instanceof EilEntity
            || entity instanceof NagiEntity
            || entity instanceof RoanEntity;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10548("Damage", damage);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // A tag without the key leaves the current value as it is: 6, unless setDamage ran first.
        if (tag.method_10545("Damage")) {
            damage = tag.method_10583("Damage");
        }
    }
}
