/*
 * A harmless creature that never keeps a target, drifts about in short random hops and, when
 * struck by a living attacker, runs straight away from it for a while before stopping to rest. A
 * successful hit sets a synced highlight counter and arms three tick counters (flee, cooldown,
 * pause). The per-tick update counts them down, and two private goals read them to decide whether
 * fleeing or wandering drives navigation. On death it grants bond party experience at most once,
 * to the killing player or to the owner of a tamed killer, and it stores that flag in the saved
 * tag.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1657;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3730;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_5819;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class RiftWispEntity extends class_1314 implements GeoEntity, BondHealthBarEntity, BondMobInfo {
    private static final double WILD_MAX_HEALTH = 10.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.42D;
    private static final double FLEE_SPEED = 0.58D;
    /**
     * All durations are in ticks. The cooldown is shorter than the flee, so a hit landing after 40
     * ticks of fleeing starts a full 80-tick flee again.
     */
    private static final int FLEE_DURATION_TICKS = 80;
    private static final int FLEE_COOLDOWN_TICKS = 40;
    private static final int POST_FLEE_PAUSE_TICKS = 35;
    private static final int BOND_EXP_REWARD = 5;

    static final float HITBOX_WIDTH = 0.7f;
    static final float HITBOX_HEIGHT = 0.9f;
    private static final float EYE_HEIGHT = 0.55f;

    /**
     * Integer entry registered in the entity's tracked data. It starts at 0 in method_5693, is set
     * to 20 on every successful hit and is lowered by one each tick in method_5773.
     */
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(RiftWispEntity.class, class_2943.field_13327);

    private int fleeTicks = 0;
    private int fleeCooldownTicks = 0;
    private int pauseTicks = 0;

    /**
     * The most recent living attacker. It is not cleared when fleeing ends, and the flee goal
     * reads it only while fleeTicks is positive.
     */
    private class_1309 fleeFrom;
    /**
     * Guards against granting bond experience twice for the same wisp. It is written to and read
     * from the tag under one key, so the guard also holds across a save and reload.
     */
    private boolean rewardGranted = false;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public RiftWispEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
        this.field_6194 = 0;
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        // Starts the highlight counter at zero, so a new wisp shows no hurt highlight.
        this.field_6011.method_12784(HURT_HIGHLIGHT_TICKS, 0);
    }

    @Override
    protected void method_5959() {
        // Flee (priority 3) is registered ahead of wander (7). Both goals claim the same control
        // flag in their constructors, and wander also refuses to start while fleeing or resting,
        // so the two never steer together.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(3, new RiftWispFleeGoal(this));
        this.field_6201.method_6277(7, new RiftWispWanderGoal(this));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Wild stats are 10 health and a speed of 0.42, with the four other listed attributes set
        // to zero.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, 0.0D)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, 0.0D)
                .method_26868(class_5134.field_23718, 0.0D)
                .method_26868(class_5134.field_23722, 0.0D);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // Ignores the player distance and defers entirely to the shared spawn rules.
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    public static boolean checkRiftWispSpawnRules(class_1299<RiftWispEntity> entityType, class_5425 level,
            class_3730 spawnType, class_2338 pos, class_5819 random) {
        // Forwards to canSpawn, which accepts the wider level type, so both entry points reach the
        // same natural-spawn rule.
        return canSpawn(entityType, level, spawnType, pos, random);
    }

    public static boolean canSpawn(class_1299<RiftWispEntity> entityType, class_1936 level,
            class_3730 spawnType, class_2338 pos, class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // Rejects every target. Together with method_5980 below, which always passes null up, and
        // the per-tick clear in method_5773, this means the wisp never holds a target.
        return false;
    }

    @Override
    public void method_5980(class_1309 target) {
        super.method_5980(null);
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        boolean wasHurt = super.method_5643(damageSource, amount);
        // Flee state changes only when the superclass accepted the damage.
        if (wasHurt) {
            bondcraft$setHurtHighlightTicks(20);
            class_1297 attacker = damageSource.method_5529();
            // A fresh flee starts only when the cooldown has run out and the wisp is still alive.
            // It also cancels any rest pause so the escape begins at once. A first hit sets flee
            // to 80 and cooldown to 40.
            if (attacker instanceof class_1309 && fleeCooldownTicks <= 0 && method_5805()) {
                fleeFrom = (class_1309) attacker;
                fleeTicks = FLEE_DURATION_TICKS;
                fleeCooldownTicks = FLEE_COOLDOWN_TICKS;
                pauseTicks = 0;
            } else if (attacker instanceof class_1309 && method_5805()) {
                fleeFrom = (class_1309) attacker;
                fleeTicks = Math.max(fleeTicks, 40);
            }
        }
        return wasHurt;
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        // The reward runs before the superclass death handling.
        awardBondExp(damageSource);
        super.method_6078(damageSource);
    }

    private void awardBondExp(class_1282 damageSource) {
        // Returns on a repeat call, or when the level is not a class_3218, which the owner lookup
        // below relies on.
        if (rewardGranted || !(method_37908() instanceof class_3218)) {
            return;
        }

        class_3222 owner = null;
        class_1297 attacker = damageSource.method_5529();
        // A player killer is rewarded directly. A tamed killer with an owner UUID resolves that
        // owner through the server. Any other source leaves owner null.
        if (attacker instanceof class_3222 serverPlayer) {
            owner = serverPlayer;
        } else if (attacker instanceof BondTameable tameable
                && tameable.bondcraft$isTamed()
                && tameable.bondcraft$getOwnerUuid() != null) {
            owner = method_37908().method_8503().method_3760().method_14602(tameable.bondcraft$getOwnerUuid());
        }

        if (owner != null) {
            BondCraft.LOGGER.info(
                    "[Bond EXP TRACE] rift_wisp pre_reward reward={} owner={}",
                    BOND_EXP_REWARD,
                    owner.method_5667()
            );
            BondPartyManager.awardActivePartyExp(owner, BOND_EXP_REWARD, "rift_wisp");
            // The flag is set only when an owner was found, so an unowned kill grants nothing and
            // leaves the flag false.
            rewardGranted = true;
        }
    }

    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        // Returns false for any fall distance and multiplier.
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Clears the target again every tick, backing up method_18395 and method_5980.
        method_5980(null);

        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }

        if (fleeTicks > 0) {
            fleeTicks--;
            // The tick on which the flee reaches zero starts a 35-tick rest and stops the current
            // path. The pause block below then also counts that same tick.
            if (fleeTicks == 0) {
                pauseTicks = POST_FLEE_PAUSE_TICKS;
                method_5942().method_6340();
            }
        }
        if (fleeCooldownTicks > 0) {
            fleeCooldownTicks--;
        }
        // While resting, navigation is stopped each tick and horizontal velocity is scaled by
        // 0.55. A drift of 1.0 becomes about 0.55, 0.30 and 0.17 over three ticks, while vertical
        // speed is untouched.
        if (pauseTicks > 0) {
            pauseTicks--;
            method_5942().method_6340();
            method_18799(method_18798().method_18805(0.55D, 1.0D, 0.55D));
        }
    }

    @Override
    public int bondcraft$getHurtHighlightTicks() {
        return this.field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    @Override
    public void bondcraft$setHurtHighlightTicks(int ticks) {
        // Negative values are clamped to zero, so the decrement in method_5773 can never push the
        // counter below zero.
        this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, Math.max(0, ticks));
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // Places the bar 0.35 above the height of the entity passed in.
        return entity.method_17682() + 0.35F;
    }

    @Override
    public BondMobClass bondcraft$getMobClass() {
        return BondMobClass.LOWER;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        // An empty immutable set, so the wisp has no mob types.
        return Set.of();
    }

    @Override
    protected class_3414 method_5994() {
        // No ambient sound.
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_26982;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_26979;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10556("BondcraftRiftWispRewardGranted", rewardGranted);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Restores the flag, so a reloaded wisp that already paid out does not pay again.
        rewardGranted = tag.method_10577("BondcraftRiftWispRewardGranted");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a transition of 0 that loops the combined idle and walk clip
        // all the time, whether the wisp moves or not.
        controllers.add(new AnimationController<RiftWispEntity>(this, "controller", 0, state -> {
            state.setAndContinue(RawAnimation.begin().thenLoop("BC_012_Idle&Walk"));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Steers directly away from fleeFrom in the horizontal plane, re-aiming 4 blocks ahead on each
     * tick while fleeTicks lasts and the attacker stays alive.
     */
    private static class RiftWispFleeGoal extends class_1352 {
        private final RiftWispEntity wisp;

        private RiftWispFleeGoal(RiftWispEntity wisp) {
            this.wisp = wisp;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Override
        public boolean method_6264() {
            return wisp.fleeTicks > 0 && wisp.fleeFrom != null && wisp.fleeFrom.method_5805();
        }

        @Override
        public void method_6268() {
            // With the wisp at x 5, z 0 and the attacker at x 2, z 4: dx is 3, dz is -4 and length
            // is 5. The target is therefore x 7.4, z -3.2 at the wisp's own height.
            double dx = wisp.method_23317() - wisp.fleeFrom.method_23317();
            double dz = wisp.method_23321() - wisp.fleeFrom.method_23321();
            double length = Math.sqrt(dx * dx + dz * dz);
            // When the wisp sits on the attacker's column, the direction is undefined, so a unit
            // vector from the wisp's own yaw is used instead.
            if (length < 0.0001D) {
                dx = -Math.sin(Math.toRadians(wisp.method_36454()));
                dz = Math.cos(Math.toRadians(wisp.method_36454()));
                length = 1.0D;
            }

            double distance = 4.0D;
            wisp.method_5942().method_6337(
                    wisp.method_23317() + dx / length * distance,
                    wisp.method_23318(),
                    wisp.method_23321() + dz / length * distance,
                    FLEE_SPEED
            );
        }
    }

    private static class RiftWispWanderGoal extends class_1352 {
        private final RiftWispEntity wisp;
        private int nextMoveTicks;

        private RiftWispWanderGoal(RiftWispEntity wisp) {
            this.wisp = wisp;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Override
        public boolean method_6264() {
            // May start only while the wisp is neither fleeing nor resting.
            return wisp.fleeTicks <= 0 && wisp.pauseTicks <= 0;
        }

        @Override
        public void method_6268() {
            nextMoveTicks--;
            // nextMoveTicks starts at 0, so the first tick moves at once. After that it waits out
            // the countdown, which the navigation check method_6357 can cut short.
            if (nextMoveTicks > 0 && !wisp.method_5942().method_6357()) {
                return;
            }

            // The next hop comes 70 ticks plus a random value bounded by 80 later. The radius is
            // 0.8 plus 1.8 times a random factor, so a factor of 0.5 gives 1.7 blocks in a random
            // direction.
            nextMoveTicks = 70 + wisp.method_6051().method_43048(80);
            double angle = wisp.method_6051().method_43058() * Math.PI * 2.0D;
            double radius = 0.8D + wisp.method_6051().method_43058() * 1.8D;
            wisp.method_5942().method_6337(
                    wisp.method_23317() + Math.cos(angle) * radius,
                    wisp.method_23318(),
                    wisp.method_23321() + Math.sin(angle) * radius,
                    BASE_MOVEMENT_SPEED
            );
        }
    }
}
