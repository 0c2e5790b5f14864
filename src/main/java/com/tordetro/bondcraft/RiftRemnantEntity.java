/*
 * A hostile ranged mob that targets the nearest eligible player within 16 blocks and holds a
 * distance of 3.5 to 12 blocks by chasing, backing off or strafing. When RiftRemnantBoltGoal
 * starts a cast, the per-tick update advances attackAnimTicks, spawns one bolt on the server at
 * tick 12 and ends the cast at tick 20. A tracked ATTACKING flag drives the attack animation. Each
 * successful hit records the last eligible tamed party attacker, so the 8 bond EXP kill reward can
 * still be credited when the killing blow has no usable source. A saved flag stops the reward from
 * being granted twice.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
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
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3730;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5819;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class RiftRemnantEntity extends class_1314 implements GeoEntity, BondHealthBarEntity, BondMobInfo {

    private static final double WILD_MAX_HEALTH = 39;
    private static final double BASE_ATTACK_DAMAGE = 4;
    private static final double BASE_ARMOR = 2;
    private static final double BASE_MOVEMENT_SPEED = 0.27;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.10;
    private static final double BASE_ATTACK_KNOCKBACK = 0.15;
    private static final int BOND_EXP_REWARD = 8;
    /**
     * How long after the last recorded eligible hit a sourceless kill is still credited to that
     * attacker; 100 ticks is five seconds at 20 ticks per second.
     */
    private static final int EXP_CREDIT_FALLBACK_TICKS = 100;

    /**
     * Used both as the follow-range attribute and for the manual player scan, so the two agree;
     * squared, it gives the 256 limit in the target checks.
     */
    private static final double FOLLOW_RANGE = 16.0;
    /**
     * The goal compares squared distances, so the band is 12.25 to 144 in squared blocks.
     */
    private static final double ATTACK_RANGE = 12.0;
    private static final double MINIMUM_RANGE = 3.5;
    /**
     * The bolt spawns on cast tick 12 of 20. The cooldown starts counting from the cast start, so
     * the next cast can begin about 10 ticks after one ends.
     */
    private static final int HIT_TICK = 12;
    private static final int TOTAL_ANIM_TICKS = 20;
    private static final int COOLDOWN_TICKS = 30;
    private static final float PROJECTILE_SPEED = 1.05F;
    private static final float PROJECTILE_INACCURACY = 0.5F;

    static final float HITBOX_WIDTH = 1.3F;
    static final float HITBOX_HEIGHT = 1.8F;
    private static final float EYE_HEIGHT = 1.35F;

    /**
     * Kept in the entity's tracked data so client-side code, such as the animation controller and
     * health bar highlight, can read what the server sets.
     */
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(RiftRemnantEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(RiftRemnantEntity.class, class_2943.field_13323);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Captured when a cast starts, so the bolt aims at that entity even if the current target
     * changes mid-cast.
     */
    private class_1309 lockedAttackTarget;
    private int attackAnimTicks;
    private int attackCooldownTicks;
    private boolean isAttacking;
    private boolean rewardGranted;
    /**
     * Filled only by rememberExpCreditAttacker. It is paired with the tick of that hit for the
     * fallback window check.
     */
    private UUID lastEligibleExpAttackerUuid;
    private int lastEligibleExpAttackerTick = -100;

    public RiftRemnantEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
        this.field_6194 = 0;
    }

    @Override
    protected void method_5693() {
        // The super call comes first. Both tracked keys need defaults registered here before any
        // getter or setter reads them.
        super.method_5693();
        this.field_6011.method_12784(HURT_HIGHLIGHT_TICKS, 0);
        this.field_6011.method_12784(ATTACKING, false);
    }

    @Override
    protected void method_5959() {
        // Lower numbers take precedence, so the bolt goal at 2 outranks the wander and look goals
        // at 7 and 8 for the controls it claims.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new RiftRemnantBoltGoal(this));
        this.field_6201.method_6277(7, new class_1394(this, 0.8));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Health, damage, armor, speed, knockback and follow range all come from the constants above.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, BASE_ATTACK_KNOCKBACK)
                .method_26868(class_5134.field_23717, FOLLOW_RANGE);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(
            class_4050 pose,
            class_4048 dimensions
    ) {
        return EYE_HEIGHT;
    }

    public static boolean canSpawn(
            class_1299<RiftRemnantEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * Shared filter used by retaliation, the player scan, target clearing, the goal's start check
     * and bolt firing. It rejects null, itself, dead or downed entities and the listed Rift and
     * Bond creature types. Players pass only when both method_7337 and method_7325 are false.
     * Everything else falls through to the base check.
     */
    @Override
    public boolean method_18395(class_1309 target) {
        if (target == null
                || target == this
                || !target.method_5805()
                || BondDownedTargeting.isDownedTarget(target)
                || target instanceof RiftWispEntity
                || target instanceof RiftRemnantEntity
                || target instanceof NyanEntity
                || target instanceof EilEntity
                || target instanceof NagiEntity
                || target instanceof RoanEntity) {
            return false;
        }

        if (target instanceof class_1657 player) {
            return !player.method_7337() && !player.method_7325();
        }

        return super.method_18395(target);
    }

    @Override
    public boolean method_5643(
            class_1282 damageSource,
            float amount
    ) {
        // The side effects run only when the base handler reports the hit landed. They are a
        // 20-tick highlight, attacker credit, and retargeting the attacker if it passes the
        // filter.
        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            bondcraft$setHurtHighlightTicks(20);
            rememberExpCreditAttacker(damageSource);

            class_1297 attacker = damageSource.method_5529();
            if (attacker instanceof class_1309 livingAttacker && method_18395(livingAttacker)) {
                method_5980(livingAttacker);
            }
        }

        return wasHurt;
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        // The reward is resolved before the base handler runs.
        awardKillerBondExp(damageSource);
        super.method_6078(damageSource);
    }

    /**
     * Does nothing on the client or after a reward has been granted. rewardGranted is set only
     * when awardActiveAllyExp returns true, so a refused award leaves the flag clear for a later
     * call.
     */
    private void awardKillerBondExp(class_1282 damageSource) {
        if (rewardGranted || !(method_37908() instanceof class_3218 serverLevel)) {
            return;
        }

        class_1309 killer = resolveExpKiller(damageSource, true);
        BondCraft.LOGGER.info(
                "[Bond EXP TRACE] rift_remnant pre_reward reward={} killer={} killerType={}",
                BOND_EXP_REWARD,
                killer == null ? "none" : killer.method_5667(),
                killer == null ? "none" : killer.method_5864()
        );
        if (killer != null && BondPartyManager.awardActiveAllyExp(killer, BOND_EXP_REWARD, "rift_remnant")) {
            rewardGranted = true;
        }
    }

    /**
     * Uses the same resolution as a kill but without the time fallback. A hit by a non-eligible
     * entity leaves the previous record untouched.
     */
    private void rememberExpCreditAttacker(class_1282 damageSource) {
        class_1309 attacker = resolveExpKiller(damageSource, false);
        if (attacker == null) {
            return;
        }

        lastEligibleExpAttackerUuid = attacker.method_5667();
        lastEligibleExpAttackerTick = this.field_6012;
    }

    /**
     * Tries, in order, the attacking entity, the direct entity, then a projectile's owner, each
     * through asEligibleExpKiller. Example: an ally hits at tick 400 and death comes at tick 480
     * from a source with no entity; 80 ≤ 100, so the stored UUID is looked up. At tick 510 the gap
     * is 110 and the result is null.
     */
    private class_1309 resolveExpKiller(
            class_1282 damageSource,
            boolean allowRecentFallback
    ) {
        class_1309 attacker = asEligibleExpKiller(damageSource.method_5529());
        if (attacker != null) {
            return attacker;
        }

        class_1297 directEntity = damageSource.method_5526();
        attacker = asEligibleExpKiller(directEntity);
        if (attacker != null) {
            return attacker;
        }

        if (directEntity instanceof class_1676 projectile) {
            attacker = asEligibleExpKiller(projectile.method_24921());
            if (attacker != null) {
                return attacker;
            }
        }

        // Credit a recent eligible attacker when the killing blow has no usable source
        if (allowRecentFallback
                && method_37908() instanceof class_3218 serverLevel
                && lastEligibleExpAttackerUuid != null
                && this.field_6012 - lastEligibleExpAttackerTick <= EXP_CREDIT_FALLBACK_TICKS) {
            // The looked-up entity is re-checked. An ally that has since been downed, left the
            // active party or unloaded gets no credit.
            return asEligibleExpKiller(serverLevel.method_14190(lastEligibleExpAttackerUuid));
        }

        return null;
    }

    /**
     * Eligible means a living entity that is both a BondLevelEntity and a BondTameable, tamed with
     * an owner UUID, not downed, and an active party member. Failing any test gives null.
     */
    private class_1309 asEligibleExpKiller(class_1297 entity) {
        if (!(entity instanceof class_1309 livingEntity)) {
            return null;
        }
        if (!(entity instanceof BondLevelEntity) || !(entity instanceof BondTameable tameable)) {
            return null;
        }
        if (!tameable.bondcraft$isTamed()
                || tameable.bondcraft$getOwnerUuid() == null
                || BondDownedTargeting.isDownedTarget(livingEntity)) {
            return null;
        }
        if (!BondPartyManager.isActivePartyEntity(livingEntity)) {
            return null;
        }

        return livingEntity;
    }

    @Override
    public boolean method_6049(class_1293 effectInstance) {
        return false;
    }

    @Override
    public boolean method_5747(
            float fallDistance,
            float multiplier,
            class_1282 damageSource
    ) {
        return false;
    }

    @Override
    protected void method_5623(
            double y,
            boolean onGround,
            class_2680 state,
            class_2338 pos
    ) {
    }

    @Override
    public void method_5773() {
        // Base update first, then the two counters on both sides, server-only targeting, and
        // finally the cast update on both sides, where firing is itself server-gated.
        super.method_5773();

        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }

        if (attackCooldownTicks > 0) {
            attackCooldownTicks--;
        }

        if (!method_37908().field_9236) {
            updateNearestPlayerTarget();
            clearInvalidTarget();
        }

        tickRangedAttack();
    }

    /**
     * A still-valid current target is kept, whatever its type. Otherwise the scan box is inflated
     * by 16, and the squared check (≤ 256) trims its corners. The strict < keeps the first player
     * found on a tie. Example: players at squared distances 100 and 300 give the one at 100; the
     * other fails the 256 limit.
     */
    private void updateNearestPlayerTarget() {
        class_1309 currentTarget = method_5968();

        if (currentTarget != null && currentTarget.method_5805() && method_18395(currentTarget)) {
            return;
        }

        class_238 area = method_5829().method_1014(FOLLOW_RANGE);
        class_1657 nearest = null;
        double nearestDistanceSqr = Double.MAX_VALUE;

        for (class_1657 player : method_37908().method_8390(
                class_1657.class,
                area,
                candidate -> candidate.method_5805()
                        && !candidate.method_7337()
                        && !candidate.method_7325()
        )) {
            double distanceSqr = method_5858(player);
            if (distanceSqr <= FOLLOW_RANGE * FOLLOW_RANGE && distanceSqr < nearestDistanceSqr) {
                nearest = player;
                nearestDistanceSqr = distanceSqr;
            }
        }

        if (nearest != null) {
            method_5980(nearest);
        }
    }

    /**
     * Drops a target that died, no longer passes the filter, or is beyond 16 blocks (squared
     * distance above 256).
     */
    private void clearInvalidTarget() {
        class_1309 target = method_5968();
        if (target == null) {
            return;
        }

        if (!target.method_5805() || !method_18395(target) || method_5858(target) > FOLLOW_RANGE * FOLLOW_RANGE) {
            method_5980(null);
        }
    }

    /**
     * Runs only while a cast is active. The locked target is looked at even if it is not the
     * current target.
     */
    private void tickRangedAttack() {
        if (!isAttacking) {
            return;
        }

        class_1309 target = lockedAttackTarget;
        if (target != null && target.method_5805()) {
            this.method_5988().method_6226(target, 30.0F, 30.0F);
        }

        // Slow horizontal movement while casting
        method_18799(method_18798().method_18805(0.55, 1.0, 0.55));

        // The counter advances on both sides, but only the server spawns the bolt. The == check
        // fires it exactly once per cast.
        attackAnimTicks++;
        if (!method_37908().field_9236 && attackAnimTicks == HIT_TICK) {
            fireRiftBolt();
        }

        if (attackAnimTicks >= TOTAL_ANIM_TICKS) {
            clearPendingAttack();
        }
    }

    /**
     * If bond-mob targeting is disabled, the cast is logged and cancelled. If the locked target is
     * gone or fails the filter, nothing fires, but the cast still runs on to tick 20.
     */
    private void fireRiftBolt() {
        class_1309 target = lockedAttackTarget;
        if (BondDownedTargeting.isTargetingDisabledForBondMob(this)) {
            BondDownedTargeting.logDisabledAction(this, "projectile.fireRiftBolt", target, "RiftRemnantEntity");
            clearPendingAttack();
            return;
        }
        if (target == null
                || !target.method_5805()
                || !this.method_18395(target)) {
            return;
        }

        RiftBoltProjectile projectile = new RiftBoltProjectile(ModEntities.RIFT_BOLT_PROJECTILE, this.method_37908());
        projectile.method_7432(this);
        // Damage is read from the current attack attribute at fire time, not at cast start.
        projectile.setDamage((float) this.method_26825(class_5134.field_23721));
        // Spawns at 62% of the entity's height; with the 1.8 hitbox that is about 1.12 above its
        // base.
        projectile.method_5814(this.method_23317(), this.method_23318() + this.method_17682() * 0.62, this.method_23321());

        double dx = target.method_23317() - projectile.method_23317();
        // Vertical aim runs from the projectile's height to the target's method_23320 height
        // rather than its base.
        double dy = target.method_23320() - projectile.method_23318();
        double dz = target.method_23321() - projectile.method_23321();

        projectile.method_7485(dx, dy, dz, PROJECTILE_SPEED, PROJECTILE_INACCURACY);
        this.method_37908().method_8649(projectile);
    }

    /**
     * A disabled mob cancels any cast instead of starting one, and an ongoing cast is never
     * restarted. The cooldown is set at the start, so cast time counts toward it.
     */
    private void startRangedAttack(class_1309 target) {
        if (BondDownedTargeting.isTargetingDisabledForBondMob(this)) {
            BondDownedTargeting.logDisabledAction(this, "rangedAttack.start", target, "RiftRemnantEntity");
            clearPendingAttack();
            return;
        }
        if (isAttacking) {
            return;
        }

        lockedAttackTarget = target;
        attackAnimTicks = 0;
        isAttacking = true;

        this.field_6011.method_12778(ATTACKING, true);
        attackCooldownTicks = COOLDOWN_TICKS;
        this.method_6104(class_1268.field_5808);
    }

    /**
     * The cooldown is left alone, so a cancelled cast still waits out the remaining cooldown.
     */
    private void clearPendingAttack() {
        lockedAttackTarget = null;
        attackAnimTicks = 0;
        isAttacking = false;

        this.field_6011.method_12778(ATTACKING, false);
    }

    @Override
    public int bondcraft$getHurtHighlightTicks() {
        return this.field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    @Override
    public void bondcraft$setHurtHighlightTicks(int ticks) {
        // Negative values are clamped to 0, so the countdown in the update cannot go below zero.
        this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, Math.max(0, ticks));
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // The bar sits 0.45 above the given entity's height, e.g. 1.8 + 0.45 = 2.25.
        return entity.method_17682() + 0.45F;
    }

    @Override
    public BondMobClass bondcraft$getMobClass() {
        return BondMobClass.MEDIUM;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        // Returns an empty set, so this mob reports no mob types.
        return Set.of();
    }

    @Override
    protected class_3414 method_5994() {
        // Returns null for this sound slot.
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
        // Persisting the flag keeps a reloaded entity from granting the kill reward again.
        tag.method_10556("BondcraftRiftRemnantRewardGranted", rewardGranted);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        rewardGranted = tag.method_10577("BondcraftRiftRemnantRewardGranted");
    }

    /**
     * The controller has a zero-tick transition. The synced ATTACKING flag wins over movement, so
     * clients play the attack once per cast and otherwise loop walk or idle.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_034_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_034_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_034_Idle"));
            }

            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Claims two control flags, so lower-priority goals wanting them yield while it runs. It sorts
     * each update into three distance bands around the current target.
     */
    private static class RiftRemnantBoltGoal extends class_1352 {
        private final RiftRemnantEntity remnant;
        private int strafeTicks;

        private RiftRemnantBoltGoal(RiftRemnantEntity remnant) {
            this.remnant = remnant;
            this.method_6265(EnumSet.of(
                    class_1352.class_4134.field_18405,
                    class_1352.class_4134.field_18406
            ));
        }

        @Override
        public boolean method_6264() {
            class_1309 target = remnant.method_5968();
            return target != null
                    && target.method_5805()
                    && remnant.method_18395(target);
        }

        @Override
        public void method_6268() {
            class_1309 target = remnant.method_5968();
            if (target == null || !target.method_5805()) {
                return;
            }

            remnant.method_5988().method_6226(target, 30.0F, 30.0F);

            // Squared distance is compared with squared ranges. Example: 10 blocks gives 100,
            // which falls between 12.25 and 144, so the mob strafes and may cast.
            double distanceSqr = remnant.method_5858(target);

            if (distanceSqr > ATTACK_RANGE * ATTACK_RANGE) {
                remnant.method_5942().method_6335(target, 0.9);
            } else if (distanceSqr < MINIMUM_RANGE * MINIMUM_RANGE) {
                moveAwayFrom(target);
            } else {
                strafeNearTarget(target);

                // A cast needs no cast in progress, an expired cooldown and a passing method_6057
                // check on the target.
                if (!remnant.isAttacking
                        && remnant.attackCooldownTicks <= 0
                        && remnant.method_6057(target)) {
                    remnant.startRangedAttack(target);
                }
            }
        }

        /**
         * Steps 4 blocks directly away from the target on the horizontal plane at speed 0.85.
         * Example: 3 blocks east of the target gives a unit vector pointing east and a destination
         * 4 blocks further east.
         */
        private void moveAwayFrom(class_1309 target) {
            class_243 away = new class_243(
                    remnant.method_23317() - target.method_23317(),
                    0.0,
                    remnant.method_23321() - target.method_23321()
            );

            // Fall back to the facing direction when standing on top of the target
            if (away.method_1027() < 0.0001) {
                away = class_243.method_1030(0.0F, remnant.method_36454()).method_22882();
            } else {
                away = away.method_1029();
            }

            remnant.method_5942().method_6337(
                    remnant.method_23317() + away.field_1352 * 4.0,
                    remnant.method_23318(),
                    remnant.method_23321() + away.field_1350 * 4.0,
                    0.85
            );
        }

        /**
         * Holds still during a cast. Otherwise a new point is picked only when the 25 to 44 tick
         * timer runs out or navigation reports method_6357.
         */
        private void strafeNearTarget(class_1309 target) {
            if (remnant.isAttacking) {
                return;
            }

            strafeTicks--;
            if (strafeTicks > 0 && !remnant.method_5942().method_6357()) {
                return;
            }

            strafeTicks = 25 + remnant.method_6051().method_43048(20);

            double angle = Math.atan2(
                    remnant.method_23321() - target.method_23321(),
                    remnant.method_23317() - target.method_23317()
            );

            // Rotates the bearing from the target by 0.55 to 1.0 radians in a random direction.
            angle += (remnant.method_6051().method_43056() ? 1.0 : -1.0)
                    * (0.55 + remnant.method_6051().method_43058() * 0.45);

            // A radius of 6 to 8 puts the destination inside the 3.5 to 12 band. Example: bearing
            // 0, turn +0.8 and radius 7 give about (4.88, 5.02) relative to the target.
            double radius = 6.0 + remnant.method_6051().method_43058() * 2.0;

            remnant.method_5942().method_6337(
                    target.method_23317() + Math.cos(angle) * radius,
                    remnant.method_23318(),
                    target.method_23321() + Math.sin(angle) * radius,
                    0.75
            );
        }
    }
}
