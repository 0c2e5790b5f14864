/*
 * Spark projectile that lives for at most LIFETIME_TICKS and deals its stored damage to a living
 * entity that canAffect allows. On the field_9236 side each tick only emits trail effects; the
 * other side counts toward expiry. canAffect gates both the collision filter in method_26958 and
 * the damage step in method_7454. A valid hit spawns hit effects and discards the spark, and
 * method_7488 does the same for any result type except field_1331. The damage value is saved and
 * loaded under "Damage".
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

public class RaizSparkProjectile extends class_3857 {
    private static final int LIFETIME_TICKS = 80;
    private static final class_2390 RAIZ_TRAIL_DUST =
        new class_2390(new Vector3f(0.55F, 0.92F, 1.0F), 0.55F);
    private static final class_2390 RAIZ_HIT_DUST =
        new class_2390(new Vector3f(0.7F, 0.96F, 1.0F), 0.75F);

    private float damage = 3.0F;

    public RaizSparkProjectile(class_1299<? extends RaizSparkProjectile> entityType, class_1937 level) {
        super(entityType, level);
    }

    public RaizSparkProjectile(class_1937 level, class_1309 owner) {
        super(ModEntities.RAIZ_SPARK_PROJECTILE, owner, level);
    }

    /**
     * Negative input becomes 0.
     */
    public void setDamage(float damage) {
        this.damage = Math.max(0.0F, damage);
    }

    @Override
    protected class_1792 method_16942() {
        return class_1802.field_8869;
    }

    @Override
    protected float method_7490() {
        return 0.01F;
    }

    @Override
    public void method_5773() {
        super.method_5773();

        if (method_37908().field_9236) {
            // Both checks use field_6012: at 4 all three effects spawn, at 2 only the first two,
            // and at odd values none.
            if (this.field_6012 % 2 == 0) {
                method_37908().method_8406(
                    RAIZ_TRAIL_DUST,
                    method_23317(),
                    method_23318(),
                    method_23321(),
                    0.0D,
                    0.0D,
                    0.0D
                );
                method_37908().method_8406(
                    class_2398.field_11207,
                    method_23317(),
                    method_23318(),
                    method_23321(),
                    0.0D,
                    -0.005D,
                    0.0D
                );
            }
            if (this.field_6012 % 4 == 0) {
                method_37908().method_8406(
                    class_2398.field_18306,
                    method_23317(),
                    method_23318(),
                    method_23321(),
                    0.0D,
                    0.0D,
                    0.0D
                );
            }
            // Because of this return, the lifetime check below runs only on the other side, which
            // is where the spark is discarded.
            return;
        }

        // If nothing was hit earlier, the spark is discarded on the first tick the counter reaches
        // 80.
        if (this.field_6012 >= LIFETIME_TICKS) {
            method_31472();
        }
    }

    /**
     * Filtering collisions here lets the spark pass through entities that canAffect rejects
     * instead of stopping on them.
     */
    @Override
    protected boolean method_26958(class_1297 entity) {
        if (!super.method_26958(entity)) return false;
        return canAffect(entity);
    }

    @Override
    protected void method_7454(class_3966 result) {
        super.method_7454(result);

        class_1297 target = result.method_17782();
        // canAffect is checked again on the hit itself; if it fails, the method returns before the
        // hit effects and discard, so the spark stays alive.
        if (method_37908().field_9236 || !canAffect(target)) return;

        class_1297 owner = method_24921();
        // A living owner gives the source from method_48800; any other owner value goes to
        // method_48811.
        class_1282 source = owner instanceof class_1309 livingOwner
            ? method_48923().method_48800(this, livingOwner)
            : method_48923().method_48811(this, owner);

        // Attack-pattern particles need a living target, a living owner and a true result from
        // method_5643. The hit effects and discard below run whatever that result was.
        if (target.method_5643(source, this.damage)
            && target instanceof class_1309 livingTarget
            && owner instanceof class_1309 livingOwner) {
            BondHitParticles.spawnAttackPatternHit(livingOwner, livingTarget);
        }

        spawnHitParticles();
        method_31472();
    }

    @Override
    protected void method_7488(class_239 result) {
        super.method_7488(result);

        // A field_1331 result neither spawns effects nor discards the spark; any other type ends
        // it here.
        if (!method_37908().field_9236 && result.method_17783() != class_239.class_240.field_1331) {
            spawnHitParticles();
            method_31472();
        }
    }

    /**
     * Does nothing unless the level is a class_3218. It then emits 8 hit-dust, 4 and 2 further
     * particles with small spreads, and plays a sound at volume 0.35 and pitch 1.55.
     */
    private void spawnHitParticles() {
        if (!(method_37908() instanceof class_3218 serverLevel)) return;

        serverLevel.method_14199(
            RAIZ_HIT_DUST,
            method_23317(),
            method_23318(),
            method_23321(),
            8,
            0.18D,
            0.18D,
            0.18D,
            0.0D
        );
        serverLevel.method_14199(
            class_2398.field_11204,
            method_23317(),
            method_23318(),
            method_23321(),
            4,
            0.12D,
            0.1D,
            0.12D,
            0.01D
        );
        serverLevel.method_14199(
            class_2398.field_29644,
            method_23317(),
            method_23318(),
            method_23321(),
            2,
            0.1D,
            0.1D,
            0.1D,
            0.005D
        );
        serverLevel.method_43128(
            null,
            method_23317(),
            method_23318(),
            method_23321(),
            class_3417.field_26980,
            class_3419.field_15254,
            0.35F,
            1.55F
        );
    }

    /**
     * Rejects, in order: anything that is not living, fails method_5805 or is downed; then the
     * owner itself and friendly-fire pairs. A RaizEntity owner also spares its owning player and
     * any BondTameable with the same owner, then leaves the final answer to method_18395. Any
     * other owner allows every target still left.
     */
    private boolean canAffect(class_1297 target) {
        if (!(target instanceof class_1309 livingTarget)
            || !target.method_5805()
            || BondDownedTargeting.isDownedTarget(livingTarget)) return false;

        class_1297 owner = method_24921();
        if (target == owner || isFriendlyFireTarget(owner, target)) return false;

        if (owner instanceof RaizEntity raiz) {
            if (target instanceof class_1657 player
                && raiz.bondcraft$getOwnerUuid() != null
                && raiz.bondcraft$getOwnerUuid().equals(player.method_5667())) {
                return false;
            }
            if (target instanceof BondTameable tameable && raiz.bondcraft$hasSameOwner(tameable)) {
                return false;
            }
            return raiz.method_18395(livingTarget);
        }

        return true;
    }

    /**
     * A pair is friendly when method_5722 holds in either direction, when both sides are
     * BondTameable with the same owner, or when one side is a tamed BondTameable whose owner UUID
     * matches the player on the other side. A null owner fails every test and returns false.
     */
    private boolean isFriendlyFireTarget(class_1297 owner, class_1297 target) {
        if (owner instanceof class_1309 livingOwner
            && (livingOwner.method_5722(target) || target.method_5722(livingOwner))) {
            return true;
        }

        if (owner instanceof BondTameable ownerTameable
            && target instanceof BondTameable targetTameable
            && ownerTameable.bondcraft$hasSameOwner(targetTameable)) {
            return true;
        }

        // This branch returns directly, so a BondTameable owner against a player never reaches the
        // player-owner check below.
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

    /**
     * Saving the damage lets a reloaded spark keep any value set through setDamage.
     */
    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10548("Damage", this.damage);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // A tag without "Damage" leaves the field at its 3.0 default.
        if (tag.method_10545("Damage")) {
            this.damage = tag.method_10583("Damage");
        }
    }
}
