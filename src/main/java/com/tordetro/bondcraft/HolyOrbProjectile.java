/*
 * Drives an orb that leaves a dust trail when field_9236 is set, and is removed at age 120 when it
 * is not. An entity hit passes canAffect twice, once in method_26958 and again in method_7454.
 * Damage then goes through hurtAsIndependentHolyOrb, and a PrayingOneSeraphimEntity owner adds its
 * sacred mark and knockback. Accepted hits and non-entity collisions both end with
 * spawnHitParticles followed by method_31472. Damage and BurstIndex persist in the saved tag.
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
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3857;
import net.minecraft.class_3966;

import org.joml.Vector3f;

public class HolyOrbProjectile extends class_3857 {
    /**
     * Compared against field_6012 in method_5773; once the count reaches 120, the orb is removed
     * on the side where field_9236 is false.
     */
    private static final int LIFETIME_TICKS = 120;
    /**
     * The trail colour (1.0, 0.92, 0.36) at scale 0.85 is emitted once per tick. HIT_DUST is the
     * paler colour used only in the impact burst.
     */
    private static final class_2390 TRAIL_DUST = new class_2390(new Vector3f(1.0f, 0.92f, 0.36f), 0.85f);
    private static final class_2390 HIT_DUST = new class_2390(new Vector3f(1.0f, 1.0f, 0.78f), 1.0f);

    private float damage = 13.0f;
    /**
     * Kept at zero or above by setBurstIndex and method_5749, and saved under BurstIndex. No hit
     * logic in this class reads it.
     */
    private int burstIndex;

    public HolyOrbProjectile(class_1299<? extends HolyOrbProjectile> entityType, class_1937 level) {
        super(entityType, level);
    }

    public HolyOrbProjectile(class_1937 level, class_1309 owner) {
        super(ModEntities.HOLY_ORB_PROJECTILE, owner, level);
    }

    public void setDamage(float damage) {
        this.damage = Math.max(0.0f, damage);
    }

    public void setBurstIndex(int burstIndex) {
        this.burstIndex = Math.max(0, burstIndex);
    }

    @Override
    protected class_1792 method_16942() {
        return class_1802.field_8601;
    }

    @Override
    protected float method_7490() {
        return 0.003f;
    }

    @Override
    public void method_5773() {
        super.method_5773();

        if (this.method_37908().field_9236) {
            this.method_37908().method_8406(TRAIL_DUST, this.method_23317(), this.method_23318(), this.method_23321(), 0.0, 0.0, 0.0);
            // Adds a second particle drifting down at -0.004 on ticks where field_6012 is a
            // multiple of three, e.g. 0, 3 and 6.
            if (this.field_6012 % 3 == 0) {
                this.method_37908().method_8406(class_2398.field_11207, this.method_23317(), this.method_23318(), this.method_23321(), 0.0, -0.004, 0.0);
            }
        } else if (this.field_6012 >= LIFETIME_TICKS) {
            this.method_31472();
        }
    }

    @Override
    protected boolean method_26958(class_1297 entity) {
        // Collision candidates are filtered by the same canAffect rules used on impact, so owners,
        // allies and the NPC types are never picked as hits.
        return super.method_26958(entity) && canAffect(entity);
    }

    @Override
    protected void method_7454(class_3966 result) {
        super.method_7454(result);
        class_1297 target = result.method_17782();

        // canAffect is checked again here. A rejected target returns before the particles and
        // method_31472, so the orb is not used up on it.
        if (this.method_37908().field_9236 || !canAffect(target)) {
            return;
        }

        class_1297 owner = this.method_24921();
        // A living owner yields the method_48800 source. Any other owner, including null, goes to
        // method_48811.
        class_1282 source = owner instanceof class_1309 livingOwner
            ? this.method_48923().method_48800(this, livingOwner)
            : this.method_48923().method_48811(this, owner);

        if (target instanceof class_1309 livingTarget) {
            boolean wasHurt = hurtAsIndependentHolyOrb(source, livingTarget);

            // The mark is applied whether or not the damage landed. Knockback (1.10, 0.15) only
            // follows a successful hit.
            if (owner instanceof PrayingOneSeraphimEntity seraphim) {
                seraphim.applySacredMark(livingTarget);
                if (wasHurt) {
                    BondAttackKnockback.apply(seraphim, livingTarget, 1.10, 0.15);
                }
            }

            if (wasHurt && owner instanceof class_1309 livingOwner) {
                BondHitParticles.spawnAttackPatternHit(livingOwner, livingTarget);
            }
        }

        // Only reached for a living target that canAffect accepted, so the orb bursts and is
        // removed even when the damage was refused.
        spawnHitParticles();
        this.method_31472();
    }

    @Override
    protected void method_7488(class_239 result) {
        super.method_7488(result);

        // Hits of type field_1331 are handled by method_7454. Every other collision type bursts
        // and removes the orb when field_9236 is false.
        if (!this.method_37908().field_9236 && result.method_17783() != class_239.class_240.field_1331) {
            spawnHitParticles();
            this.method_31472();
        }
    }

    private void spawnHitParticles() {
        if (this.method_37908() instanceof class_3218 serverLevel) {
            // Spawns ten HIT_DUST particles spread 0.22 per axis, then four field_11207 particles
            // spread 0.14 at speed 0.01, then a sound at volume 0.45 and pitch 1.25.
            serverLevel.method_14199(HIT_DUST, this.method_23317(), this.method_23318(), this.method_23321(), 10, 0.22, 0.22, 0.22, 0.0);
            serverLevel.method_14199(class_2398.field_11207, this.method_23317(), this.method_23318(), this.method_23321(), 4, 0.14, 0.14, 0.14, 0.01);
            serverLevel.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), class_3417.field_26980, class_3419.field_15254, 0.45f, 1.25f);
        }
    }

    // Clears the target's hurt cooldown so each orb of a burst can land; restores it if the hit fails.
    private boolean hurtAsIndependentHolyOrb(class_1282 source, class_1309 target) {
        int previousInvulnerableTime = target.field_6008;
        if (previousInvulnerableTime > 0) {
            target.field_6008 = 0;
        }

        boolean wasHurt = target.method_5643(source, this.damage);
        // For example, a target at 10 is reset to 0. If method_5643 returns false, the 10 is put
        // back. A target already at 0 is left untouched.
        if (!wasHurt && previousInvulnerableTime > 0) {
            target.field_6008 = previousInvulnerableTime;
        }

        return wasHurt;
    }

    private boolean canAffect(class_1297 target) {
        if (!(target instanceof class_1309 livingTarget) || !livingTarget.method_5805() || BondDownedTargeting.isDownedTarget(livingTarget)) {
            return false;
        }

        class_1297 owner = this.method_24921();

        if (target == owner || isFriendlyFireTarget(owner, target) || isNpc(target)) {
            return false;
        }

        // A seraphim owner also spares the player whose UUID matches its owner, and tameables
        // sharing that owner, then defers to method_18395. Any other owner, or none, accepts
        // whatever passed the earlier checks.
        if (owner instanceof PrayingOneSeraphimEntity seraphim) {
            if (target instanceof class_1657 player) {
                if (seraphim.bondcraft$getOwnerUuid() != null && seraphim.bondcraft$getOwnerUuid().equals(player.method_5667())) {
                    return false;
                }
            }

            if (target instanceof BondTameable tameable && seraphim.bondcraft$hasSameOwner(tameable)) {
                return false;
            }

            return seraphim.method_18395(livingTarget);
        }

        return true;
    }

    private boolean isFriendlyFireTarget(class_1297 owner, class_1297 target) {
        if (owner instanceof class_1309 livingOwner && (livingOwner.method_5722(target) || target.method_5722(livingOwner))) {
            return true;
        }

        if (owner instanceof BondTameable ownerTameable && target instanceof BondTameable targetTameable) {
            if (ownerTameable.bondcraft$hasSameOwner(targetTameable)) {
                return true;
            }
        }

        // A tameable owner facing a player returns here: true only if the owner is tamed and its
        // owner UUID matches the player. The next block is the mirrored case, a player owner
        // facing a tameable.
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

    private boolean isNpc(class_1297 entity) {
        return entity instanceof NyanEntity
            || entity instanceof EilEntity
            || entity instanceof NagiEntity
            || entity instanceof RoanEntity;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10548("Damage", this.damage);
        tag.method_10569("BurstIndex", this.burstIndex);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Each key is read only if present, so an older tag keeps the defaults. Damage is taken as
        // stored, while BurstIndex is clamped to zero or above.
        if (tag.method_10545("Damage")) {
            this.damage = tag.method_10583("Damage");
        }
        if (tag.method_10545("BurstIndex")) {
            this.burstIndex = Math.max(0, tag.method_10550("BurstIndex"));
        }
    }
}
