/*
 * Bolt projectile that lives for up to LIFETIME_TICKS and damages a living target that canAffect
 * allows. It has a small chance to apply a timed effect when its owner is a RiftRemnantEntity. Its
 * tick, collision filter and hit handling follow one pattern: trail effects and an early return on
 * the field_9236 side, and expiry on the other. canAffect gates both collision and damage, after
 * which hit effects spawn and the bolt is discarded. Damage persists under "Damage" and defaults
 * to 4.0.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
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

public class RiftBoltProjectile extends class_3857 {
    private static final int LIFETIME_TICKS = 80;
    /**
     * Together with WEAKNESS_CHANCE, each damaging hit from a RiftRemnantEntity owner has a 0.05
     * roll for a 40-tick effect.
     */
    private static final int WEAKNESS_TICKS = 40;
    private static final float WEAKNESS_CHANCE = 0.05F;
    private static final class_2390 TRAIL_DUST =
        new class_2390(new Vector3f(0.55F, 0.2F, 0.95F), 0.7F);
    private static final class_2390 HIT_DUST =
        new class_2390(new Vector3f(0.75F, 0.38F, 1.0F), 0.85F);

    private float damage = 4.0F;

    public RiftBoltProjectile(class_1299<? extends RiftBoltProjectile> entityType, class_1937 level) {
        super(entityType, level);
    }

    public void setDamage(float damage) {
        this.damage = Math.max(0.0F, damage);
    }

    @Override
    protected class_1792 method_16942() {
        return class_1802.field_8739;
    }

    @Override
    protected float method_7490() {
        return 0.0F;
    }

    @Override
    public void method_5773() {
        super.method_5773();

        if (method_37908().field_9236) {
            method_37908().method_8406(TRAIL_DUST, method_23317(), method_23318(), method_23321(), 0.0D, 0.0D, 0.0D);
            // TRAIL_DUST is emitted on every tick, and a second effect is emitted when field_6012
            // is a multiple of 3 (0, 3, 6, ...).
            if (this.field_6012 % 3 == 0) {
                method_37908().method_8406(
                    class_2398.field_11214,
                    method_23317(), method_23318(), method_23321(),
                    0.0D, 0.0D, 0.0D
                );
            }
            return;
        }

        // Expiry runs only on this side, because the branch above returns first.
        if (this.field_6012 >= LIFETIME_TICKS) {
            method_31472();
        }
    }

    @Override
    protected boolean method_26958(class_1297 entity) {
        if (!super.method_26958(entity)) return false;
        return canAffect(entity);
    }

    @Override
    protected void method_7454(class_3966 result) {
        super.method_7454(result);

        class_1297 target = result.method_17782();
        if (method_37908().field_9236 || !canAffect(target)) return;

        class_1297 owner = method_24921();
        class_1282 source = owner instanceof class_1309 livingOwner
            ? method_48923().method_48800(this, livingOwner)
            : method_48923().method_48811(this, owner);

        // Both follow-ups run only when method_5643 returns true on a living target. The roll
        // compares method_43057 from field_5974 against WEAKNESS_CHANCE.
        if (target.method_5643(source, this.damage)
            && target instanceof class_1309 livingTarget) {
            if (owner instanceof class_1309 livingOwner) {
                BondHitParticles.spawnAttackPatternHit(livingOwner, livingTarget);
            }
            if (owner instanceof RiftRemnantEntity
                && this.field_5974.method_43057() < WEAKNESS_CHANCE) {
                // The effect is field_5911 for WEAKNESS_TICKS with level argument 0 and three
                // boolean flags.
                livingTarget.method_6092(
                    new class_1293(class_1294.field_5911, WEAKNESS_TICKS, 0, false, true, true)
                );
            }
        }

        spawnHitParticles();
        method_31472();
    }

    @Override
    protected void method_7488(class_239 result) {
        super.method_7488(result);

        // A field_1331 result leaves the bolt flying; any other type spawns hit effects and
        // discards it.
        if (!method_37908().field_9236 && result.method_17783() != class_239.class_240.field_1331) {
            spawnHitParticles();
            method_31472();
        }
    }

    /**
     * Does nothing off a class_3218. It emits 10 HIT_DUST and 8 field_23190 particles, then a
     * sound at volume 0.35 and pitch 0.75.
     */
    private void spawnHitParticles() {
        if (!(method_37908() instanceof class_3218 serverLevel)) return;

        serverLevel.method_14199(
            HIT_DUST,
            method_23317(), method_23318(), method_23321(),
            10,
            0.18D, 0.18D, 0.18D,
            0.0D
        );
        serverLevel.method_14199(
            class_2398.field_23190,
            method_23317(), method_23318(), method_23321(),
            8,
            0.2D, 0.18D, 0.2D,
            0.01D
        );
        serverLevel.method_43128(
            null,
            method_23317(), method_23318(), method_23321(),
            class_3417.field_26980,
            class_3419.field_15254,
            0.35F,
            0.75F
        );
    }

    /**
     * After the shared living, method_5805 and downed checks, this rejects the owner,
     * RiftWispEntity and the five listed types whatever the owner is. A RiftRemnantEntity owner
     * then decides through method_18395. Any other owner affects every remaining non-player, and
     * affects a player only when method_7337 and method_7325 are both false.
     */
    private boolean canAffect(class_1297 target) {
        if (!(target instanceof class_1309 livingTarget)
            || !target.method_5805()
            || BondDownedTargeting.isDownedTarget(livingTarget)) return false;

        if (target == method_24921() || target instanceof RiftWispEntity) return false;
        if (target instanceof RiftRemnantEntity
            || target instanceof NyanEntity
            || target instanceof EilEntity
            || target instanceof NagiEntity
            || target instanceof RoanEntity) return false;

        class_1297 owner = method_24921();
        if (owner instanceof RiftRemnantEntity remnant) {
            return remnant.method_18395(livingTarget);
        }

        return !(target instanceof class_1657 player)
            || (!player.method_7337() && !player.method_7325());
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10548("Damage", this.damage);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // A tag without "Damage" keeps the 4.0 default.
        if (tag.method_10545("Damage")) {
            this.damage = tag.method_10583("Damage");
        }
    }
}
