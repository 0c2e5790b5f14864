/*
 * Drives a flame-trailing projectile that is removed at age 100 when field_9236 is false. Entity
 * hits are filtered by canAffect both in method_26958 and on impact. If method_5643 reports a hit
 * on a living target, an InfernoImpEntity owner applies its hit effects and a living owner gets
 * the shared hit particles. Any accepted entity hit or non-entity collision then calls
 * spawnHitParticles and method_31472. Only Damage is saved.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3857;
import net.minecraft.class_3966;

public class InfernalCoreProjectile extends class_3857 {
    /**
     * When field_6012 reaches 100, method_5773 removes the projectile on the side where field_9236
     * is false.
     */
    private static final int LIFETIME_TICKS = 100;
    private static final int BURN_SECONDS = 3;

    /**
     * The default of 4 is replaced through setDamage, which clamps negatives to 0, or through a
     * saved Damage tag.
     */
    private float damage = 4.0f;

    public InfernalCoreProjectile(class_1299<? extends InfernalCoreProjectile> entityType, class_1937 level) {
        super(entityType, level);
    }

    public InfernalCoreProjectile(class_1937 level, class_1309 owner) {
        super(ModEntities.INFERNAL_CORE_PROJECTILE, owner, level);
    }

    public void setDamage(float damage) {
        this.damage = Math.max(0.0f, damage);
    }

    @Override
    protected class_1792 method_16942() {
        return class_1802.field_8771;
    }

    @Override
    public void method_5773() {
        super.method_5773();

        if (this.method_37908().field_9236) {
            // Emits one field_11240 particle per tick at the projectile's position, with no
            // velocity.
            this.method_37908().method_8406(class_2398.field_11240, this.method_23317(), this.method_23318(), this.method_23321(), 0.0, 0.0, 0.0);
        } else if (this.field_6012 >= LIFETIME_TICKS) {
            this.method_31472();
        }
    }

    @Override
    protected float method_7490() {
        return 0.03f;
    }

    @Override
    protected boolean method_26958(class_1297 entity) {
        return super.method_26958(entity) && canAffect(entity);
    }

    @Override
    protected void method_7454(class_3966 result) {
        super.method_7454(result);
        class_1297 target = result.method_17782();

        // The second canAffect check returns before the particles and method_31472, so a rejected
        // target does not use up the projectile.
        if (this.method_37908().field_9236 || !canAffect(target)) {
            return;
        }

        class_1297 owner = this.method_24921();
        class_1282 source = owner instanceof class_1309 livingOwner
            ? this.method_48923().method_48800(this, livingOwner)
            : this.method_48923().method_48811(this, owner);

        // Hit effects require method_5643 to return true and a living target. Unlike the holy orb,
        // the target's field_6008 is left as it is before the call.
        if (target.method_5643(source, this.damage) && target instanceof class_1309 livingTarget) {
            if (owner instanceof InfernoImpEntity infernoImp) {
                infernoImp.applyInfernoImpHitEffects(livingTarget);
            }
            if (owner instanceof class_1309 livingOwner) {
                BondHitParticles.spawnAttackPatternHit(livingOwner, livingTarget);
            }
        }

        // Runs for every accepted target, so the projectile bursts and is removed even when the
        // damage was refused.
        spawnHitParticles();
        this.method_31472();
    }

    @Override
    protected void method_7488(class_239 result) {
        super.method_7488(result);

        // Hits of type field_1331 go through method_7454 instead. Other collision types burst and
        // remove the projectile when field_9236 is false.
        if (!this.method_37908().field_9236 && result.method_17783() != class_239.class_240.field_1331) {
            spawnHitParticles();
            this.method_31472();
        }
    }

    private void spawnHitParticles() {
        if (this.method_37908() instanceof class_3218 serverLevel) {
            // Spawns four field_11240 particles spread 0.12 and three field_11251 particles spread
            // 0.10, both at speed 0.01. No sound is played.
            serverLevel.method_14199(class_2398.field_11240, this.method_23317(), this.method_23318(), this.method_23321(), 4, 0.12, 0.12, 0.12, 0.01);
            serverLevel.method_14199(class_2398.field_11251, this.method_23317(), this.method_23318(), this.method_23321(), 3, 0.10, 0.10, 0.10, 0.01);
        }
    }

    private boolean canAffect(class_1297 target) {
        if (!(target instanceof class_1309 livingTarget) || !target.method_5805() || BondDownedTargeting.isDownedTarget(livingTarget)) {
            return false;
        }

        class_1297 owner = this.method_24921();

        // Unlike HolyOrbProjectile, this class has no NPC-type exclusion, so the only general
        // exclusions are the owner itself and friendly-fire matches.
        if (target == owner) {
            return false;
        }

        if (isFriendlyFireTarget(owner, target)) {
            return false;
        }

        // An imp owner spares the player matching its owner UUID and tameables with the same
        // owner, then defers to its own method_18395.
        if (owner instanceof InfernoImpEntity infernoImp) {
            if (target instanceof class_1657 player) {
                if (infernoImp.bondcraft$getOwnerUuid() != null && infernoImp.bondcraft$getOwnerUuid().equals(player.method_5667())) {
                    return false;
                }
            }

            if (target instanceof BondTameable tameable && infernoImp.bondcraft$hasSameOwner(tameable)) {
                return false;
            }

            return infernoImp.method_18395(livingTarget);
        }

        return true;
    }

    private boolean isFriendlyFireTarget(class_1297 owner, class_1297 target) {
        // method_5722 is checked in both directions, so either side treating the other as a
        // teammate blocks the hit.
        if (owner instanceof class_1309 livingOwner && (livingOwner.method_5722(target) || target.method_5722(livingOwner))) {
            return true;
        }

        if (owner instanceof BondTameable ownerTameable && target instanceof BondTameable targetTameable) {
            if (ownerTameable.bondcraft$hasSameOwner(targetTameable)) {
                return true;
            }
        }

        if (owner instanceof BondTameable ownerTameable && target instanceof class_1657 player) {
            return ownerTameable.bondcraft$isTamed()
                && ownerTameable.bondcraft$getOwnerUuid() != null
                && ownerTameable.bondcraft$getOwnerUuid().equals(player.method_5667());
        }

        if (owner instanceof class_1657 player && target instanceof BondTameable targetTameable) {
            return targetTameable.bondcraft$isTamed()
                && targetTameable.bondcraft$getOwnerUuid() != null
                && targetTameable.bondcraft$getOwnerUuid().equals(player.method_5667());
        }

        return false;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10548("Damage", this.damage);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Damage is read only when the key is present, and is not clamped as setDamage would.
        if (tag.method_10545("Damage")) {
            this.damage = tag.method_10583("Damage");
        }
    }
}
