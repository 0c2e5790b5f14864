/*
 * Implements a tameable melee mob that has a wild state and a bonded state. Tame, owner, stay,
 * downed, reserve, ally, hurt-highlight and attack flags live in tracked data keys. Bond level,
 * experience and the in-progress attack live in plain fields. Each tick first syncs reserve state
 * and counts down timers. Downed, reserve or stay mode then ends the tick early; otherwise the
 * tick runs targeting, the timed body-blow attack and owner following in that order. Damage can be
 * reduced, capped at 1 health, or turned into a downed state before normal damage applies, and the
 * Bond* helper classes do most of the shared work.
 */
package com.tordetro.bondcraft;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1314;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1657;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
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

public class SandSlimeDuneEntity extends class_1314 implements
        GeoEntity,
        BondTameable,
        BondHealthBarEntity,
        BondPassiveInfo,
        BondInnateAbilityInfo,
        BondLevelEntity,
        BondMobInfo,
        BondStayMode,
        BondDownable,
        BondReserveMode,
        BondAllyIdentity,
        BondDimensionFixable,
        BondCombatProfile,
        BondHurtReactionEntity,
        BondWildPlayerAggression {

    /**
     * Untamed mobs keep this maximum health; tamed ones start from BONDED_MAX_HEALTH through
     * bondcraft$getBaseMaxHealth and are scaled by BondStatGrowth instead.
     */
    private static final double WILD_MAX_HEALTH = 39.0D;
    private static final double BONDED_MAX_HEALTH = 26.0D;
    private static final double BASE_ATTACK_DAMAGE = 4.0D;
    private static final double BASE_ARMOR = 2.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.24D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.20D;
    private static final double BASE_ATTACK_KNOCKBACK = 0.20D;
    /**
     * Registered as the follow-range attribute; 16 blocks matches the 16 * 16 squared range that
     * bondcraft$getWildTargetClearRangeSqr returns.
     */
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;

    /**
     * Applied in method_5643 only while tamed, after BondDownable.adjustIncomingDamage and before
     * the down checks. For example, 10 incoming damage becomes 9.2, and the reduced value decides
     * whether the mob is downed.
     */
    private static final float SAND_COAT_DAMAGE_MULTIPLIER = 0.92F;
    static final float HITBOX_WIDTH = 1.0F;
    static final float HITBOX_HEIGHT = 2.0F;
    private static final float EYE_HEIGHT = 1.25F;

    /**
     * The only attack pattern this mob uses, and it has a single hit frame. The melee goal takes
     * its cooldown from cooldownTicks(), and tickMeleeAttack ends the swing once attackAnimTicks
     * reaches totalAnimTicks().
     */
    private static final AttackPattern SAND_SLIME_DUNE_BODY_BLOW = new AttackPattern(
            "sand_slime_dune_body_blow",
            "BC_035_Attack",
            2.0D,
            5,
            20,
            26,
            List.of(new HitFrame(10, 1.0F, 0.20D, 0.04D, 0.0D)),
            1.2D,
            1.0D,
            0.8D,
            1.0D
    );

    /**
     * Each key below gets its default in method_5693 and is read and written only through
     * field_6011. These flags are the state that the Bond* interfaces and the animation controller
     * consult.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(SandSlimeDuneEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(SandSlimeDuneEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(SandSlimeDuneEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(SandSlimeDuneEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(SandSlimeDuneEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(SandSlimeDuneEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(SandSlimeDuneEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(SandSlimeDuneEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(SandSlimeDuneEntity.class, class_2943.field_13313);
    /**
     * Mirrors the isAttacking field so that registerControllers can choose the attack animation
     * from tracked data rather than from server-only fields.
     */
    private static final class_2940<Boolean> ATTACKING = class_2945.method_12791(SandSlimeDuneEntity.class, class_2943.field_13323);

    /**
     * Bond progress is kept in plain fields, not tracked data, and is saved under the Bondcraft*
     * tag keys in method_5652.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * The in-progress attack is set together in startDelayedAttack and reset together in
     * clearPendingAttack. While currentAttackPattern is null, tickMeleeAttack does nothing.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    /**
     * Chosen when the swing starts, so the hit frame damages this entity even if the current
     * target changes mid-swing.
     */
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Counted down once per tick in method_5773. The melee goal will not start an attack while it
     * is above zero.
     */
    private int hurtStunTicks;
    /**
     * Set after the first tick's BondEntityDimensions.reset, so that reset runs once per instance
     * on each side.
     */
    private boolean bondcraftDimensionsFixed;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SandSlimeDuneEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693() {
        // Defaults registered here are what an untamed, active mob starts with: not tamed, no
        // owner, no ally and no running timers.
        super.method_5693();
        this.field_6011.method_12784(TAMED, false);
        this.field_6011.method_12784(OWNER_UUID, Optional.empty());
        this.field_6011.method_12784(HURT_HIGHLIGHT_TICKS, 0);

        this.field_6011.method_12784(STAY_MODE, false);
        this.field_6011.method_12784(DOWNED, false);
        this.field_6011.method_12784(RECOVER_TIMER, 0);
        this.field_6011.method_12784(DOWN_IMMUNITY_TIMER, 0);
        this.field_6011.method_12784(RESERVE_MODE, false);
        this.field_6011.method_12784(ALLY_ID, Optional.empty());
        this.field_6011.method_12784(ATTACKING, false);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        // The custom melee goal only starts the timed attack; its damage is dealt later on the
        // pattern's hit frame in tickMeleeAttack.
        this.field_6201.method_6277(2, new SandSlimeDuneMeleeAttackGoal(this, 1.05D, false));
        this.field_6201.method_6277(6, new class_1394(this, 0.75D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, BASE_ATTACK_KNOCKBACK)
                .method_26868(class_5134.field_23717, FOLLOW_ATTACK_RANGE);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // The distance to the closest player is ignored, so the despawn decision rests entirely on
        // BondCraftSpawnRules.
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // Every pose returns the same 1.0 by 2.0 box, which bondcraft$fixDimensions relies on when
        // it rebuilds the bounding box.
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        // Returning false together with the empty method_5623 below means falls never cause
        // damage.
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
        // Fall distance is ignored.
    }

    public static boolean canSpawn(class_1299<SandSlimeDuneEntity> entityType, class_1936 level, class_3730 spawnType, class_2338 pos, class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
        // The Bond* save helpers run after the base data; method_5749 reads the same keys back in
        // the same order.
        super.method_5652(tag);
        bondcraft$saveTameData(tag);
        bondcraft$saveAllyIdentityData(tag);
        bondcraft$saveStayModeData(tag);
        bondcraft$saveDownedData(tag);
        bondcraft$saveReserveModeData(tag);
        tag.method_10569("BondcraftLevel", this.bondLevel);
        tag.method_10569("BondcraftExp", this.bondExp);
        tag.method_10569("BondcraftRequiredExp", this.bondRequiredExp);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Tame data must be loaded before updateMaxHealthForTamedState runs, because that method
        // branches on bondcraft$isTamed.
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);
        // Missing or out-of-range values are repaired as they load. The level is clamped,
        // experience is floored at 0 and the required experience is floored at 1. A missing
        // required value is computed from the loaded level.
        this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp") ? Math.max(1, tag.method_10550("BondcraftRequiredExp")) : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // At maximum level experience is always held at 0, which matches bondcraft$addExp refusing
        // to add more.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Toggling stay mode takes precedence, then the status display, and only an unhandled
        // interaction reaches the base class. Any result other than field_5811 means a helper
        // consumed it.
        class_1269 stayResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayResult != class_1269.field_5811) {
            return stayResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        return super.method_5992(player, hand);
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        // A downed mob takes no damage at all, and the damage call reports failure.
        if (bondcraft$isDowned()) {
            return false;
        }
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);

        if (bondcraft$isTamed() && method_5805()) {
            amount *= SAND_COAT_DAMAGE_MULTIPLIER;
        }

        // When the helper decides the down-immunity window should absorb a lethal hit, health is
        // pinned at 1 rather than dropping to zero. This path returns success without calling the
        // base damage code, so no hurt reaction or wild-target update happens.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Damage that would kill the mob downs it instead, under the helper's rules. Like the
        // branch above, it bypasses the base damage handling entirely.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Only damage the base class actually applied triggers retargeting, the health sync, a
        // 20-tick highlight and the stun. The stun keeps the longer of the current and the default
        // duration.
        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    @Override
    public void method_6025(float amount) {
        // Party health is resynced after every heal so that ally displays follow healing as well
        // as damage.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // These hard exclusions come first, so no later rule can allow attacking the four NPC
        // types, downed targets, or anything while this mob is reserved, downed or in stay mode.
        if (isNpc(target) || BondDownedTargeting.isDownedTarget(target) || BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode()) {
            return false;
        }

        // A tamed mob never targets its owner or another tameable with the same owner. An untamed
        // mob skips these checks.
        if (bondcraft$isTamed() && target instanceof class_1657 player && isOwner(player)) {
            return false;
        }

        if (bondcraft$isTamed() && target instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return false;
        }

        // The wild-aggression helper may allow a target that the base class would reject;
        // otherwise the base rule decides.
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        // Counts the owner and same-owner tameables as allied only while tamed; every other case
        // goes to the base check.
        if (bondcraft$isTamed() && entity instanceof class_1657 player && isOwner(player)) {
            return true;
        }

        if (bondcraft$isTamed() && entity instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return true;
        }

        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        // Reserve state is synced on the server before the base tick runs.
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // Reasserted after the base tick every tick, so field_5960 always follows the tracked
        // reserve flag, including on the client.
        this.field_5960 = bondcraft$isReserveMode();

        if (!bondcraftDimensionsFixed) {
            // The reason string only records which side performed the one-time reset.
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }

        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }

        // While stunned, movement is damped every tick until the counter reaches zero.
        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        // Timers advance before the downed check, so a mob that recovers on this tick continues
        // with the rest of the tick at once.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed, reserve and stay mode each cancel any swing in progress and return early.
        // Targeting, melee and owner following therefore never run in those states.
        if (bondcraft$isDowned()) {
            clearPendingAttack();
            BondDownable.stopActions(this);
            return;
        }

        if (bondcraft$isReserveMode()) {
            clearPendingAttack();
            BondPartyManager.stopReserveActions(this);
            return;
        }

        if (bondcraft$isStayMode()) {
            enforceStayMode();
            return;
        }

        // Invalid and downed targets are cleared before the melee tick, so a swing started earlier
        // cannot keep feeding a target these helpers reject.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        tickMeleeAttack();
        tickOwnerFollowAndTargets();
    }

    private void tickMeleeAttack() {
        if (!isAttacking || currentAttackPattern == null) {
            return;
        }

        // Each attack tick keeps 35% of horizontal velocity and all vertical velocity, so the mob
        // nearly stops while it swings.
        method_18799(method_18798().method_18805(0.35D, 1.0D, 0.35D));

        // The counter is incremented before the hit-frame comparison, so a frame whose tick is N
        // fires on the Nth tick after the attack starts. A frame at tick 0 would never fire.
        attackAnimTicks++;

        // Hit frames are applied only on the server; the client just advances the counter and ends
        // the swing.
        if (!this.method_37908().field_9236) {
            for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == attackAnimTicks) {
                    applyAttackHitFrame(hitFrame);
                }
            }
        }

        // The attack clears itself once the full animation length has elapsed, which lets the goal
        // start the next one.
        if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
            clearPendingAttack();
        }
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = lockedAttackTarget;
        // The checks short-circuit in order, so damage is dealt only after the target is alive,
        // not downed, inside the pattern hitbox and still allowed by method_18395. That last check
        // re-applies owner and stay rules mid-swing.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());

        // Particles and knockback appear only when the attack call reports that damage landed.
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }
    }

    /**
     * The base attack damage is temporarily scaled to base times multiplier for a single attack.
     * With base 4.0 and a multiplier of 0.5, the hit uses 2.0 and the base returns to 4.0.
     */
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // A multiplier of exactly 1.0, or a missing attribute, skips the swap and attacks with the
        // unmodified value.
        if (damageMultiplier == 1.0F) {
            return this.method_6121(target);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return this.method_6121(target);
        }

        double original = attackDamage.method_6201();
        attackDamage.method_6192(original * damageMultiplier);
        try {
            return this.method_6121(target);
        } finally {
            // The finally block restores the base value even if the attack throws, so the scaled
            // damage never persists.
            attackDamage.method_6192(original);
        }
    }

    private void startDelayedAttack(class_1309 target) {
        // Refuses to start while reserved, downed, in stay mode or already attacking. Because of
        // that, a second call during a swing cannot reset attackAnimTicks.
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode() || isAttacking) {
            return;
        }

        this.currentAttackPattern = SAND_SLIME_DUNE_BODY_BLOW;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        this.field_6011.method_12778(ATTACKING, true);
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return isAttacking;
    }

    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // Following and owner-target assist run only on the server for a tamed mob whose owner is
        // present in the same world.
        if (this.method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }
        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        // The owner's method_6065 result, held as revenge, takes priority over its method_6052
        // result. Each is adopted only if alive and allowed by method_18395.
        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();
        if (revenge != null && revenge.method_5805() && method_18395(revenge)) {
            this.method_5980(revenge);
        } else if (attack != null && attack.method_5805() && method_18395(attack)) {
            this.method_5980(attack);
        }

        // While holding a live target, the mob stops following and fights instead.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        // d is a squared distance, compared against squared thresholds.
        double d = this.method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);

        // Beyond 12 blocks (144 squared), the mob teleports to the follow position instead of
        // pathing.
        if (d > 144.0D) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            this.method_5942().method_6340();
            return;
        }

        // Between the two thresholds navigation is left as it is. For example, with follow 6 and
        // stop 3, d = 50 starts pathing, d = 20 changes nothing and d = 8 stops.
        if (d > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.05D);
        } else if (d <= stop * stop) {
            this.method_5942().method_6340();
        }
    }

    private void enforceStayMode() {
        // Stay mode cancels any swing and, on the server, clears the target. Horizontal velocity
        // is zeroed while vertical velocity is kept, so the mob can still fall.
        clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // With no owner recorded this is always false, so no player counts as owner.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * These four types are excluded from targeting in method_18395 before any other rule is
     * checked.
     */
    private static boolean isNpc(class_1297 entity) {
        return entity instanceof NyanEntity
                || entity instanceof EilEntity
                || entity instanceof NagiEntity
                || entity instanceof RoanEntity;
    }

    private void updateMaxHealthForTamedState(String source) {
        // An untamed mob's maximum health is reset to the wild value, and current health is
        // clamped down to it. A loaded untamed mob with 45 health therefore ends at 39.
        if (!bondcraft$isTamed()) {
            class_1324 maxHealth = this.method_5996(class_5134.field_23716);
            if (maxHealth != null) {
                maxHealth.method_6192(WILD_MAX_HEALTH);
                if (this.method_6032() > WILD_MAX_HEALTH) {
                    this.method_6033((float) WILD_MAX_HEALTH);
                }
            }
            return;
        }

        // A tamed mob's stats come from BondStatGrowth; false here, unlike the true passed on
        // level-up in bondcraft$addExp.
        BondStatGrowth.apply(this, false, source);
    }

    @Override
    public boolean bondcraft$isTamed() {
        return this.field_6011.method_12789(TAMED);
    }

    @Override
    public UUID bondcraft$getOwnerUuid() {
        return this.field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    @Override
    public void bondcraft$setTamed(boolean tamed) {
        this.field_6011.method_12778(TAMED, tamed);
    }

    @Override
    public void bondcraft$setOwnerUuid(UUID ownerUuid) {
        this.field_6011.method_12778(OWNER_UUID, Optional.ofNullable(ownerUuid));
    }

    @Override
    public boolean bondcraft$isStayMode() {
        return this.field_6011.method_12789(STAY_MODE);
    }

    @Override
    public void bondcraft$setStayMode(boolean stayMode) {
        this.field_6011.method_12778(STAY_MODE, stayMode);
    }

    @Override
    public boolean bondcraft$isDowned() {
        return this.field_6011.method_12789(DOWNED);
    }

    @Override
    public void bondcraft$setDowned(boolean downed) {
        this.field_6011.method_12778(DOWNED, downed);
    }

    @Override
    public int bondcraft$getRecoverTimer() {
        return this.field_6011.method_12789(RECOVER_TIMER);
    }

    @Override
    public void bondcraft$setRecoverTimer(int ticks) {
        // Both timers are floored at 0, so negative input is stored as 0.
        this.field_6011.method_12778(RECOVER_TIMER, Math.max(0, ticks));
    }

    @Override
    public int bondcraft$getDownImmunityTimer() {
        return this.field_6011.method_12789(DOWN_IMMUNITY_TIMER);
    }

    @Override
    public void bondcraft$setDownImmunityTimer(int ticks) {
        this.field_6011.method_12778(DOWN_IMMUNITY_TIMER, Math.max(0, ticks));
    }

    @Override
    public boolean bondcraft$isReserveMode() {
        return this.field_6011.method_12789(RESERVE_MODE);
    }

    @Override
    public void bondcraft$setReserveMode(boolean reserveMode) {
        this.field_6011.method_12778(RESERVE_MODE, reserveMode);
        // Also sets field_5960 immediately instead of waiting for the next tick to copy the flag.
        this.field_5960 = reserveMode;
    }

    @Override
    public UUID bondcraft$getAllyId() {
        return this.field_6011.method_12789(ALLY_ID).orElse(null);
    }

    @Override
    public void bondcraft$setAllyId(UUID allyId) {
        this.field_6011.method_12778(ALLY_ID, Optional.ofNullable(allyId));
    }

    @Override
    public int bondcraft$getHurtHighlightTicks() {
        return this.field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    @Override
    public void bondcraft$setHurtHighlightTicks(int ticks) {
        this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    @Override
    public void bondcraft$fixDimensions(String source) {
        // Forces the standing pose, recalculates dimensions, and rebuilds the bounding box from
        // the fixed 1.0 by 2.0 size at the current position.
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // Uses the passed entity's height; for this mob that is 2.0 + 0.35 = 2.35.
        return entity.method_17682() + 0.35F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 16.0D * 16.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(net.minecraft.class_1297 source, int stunTicks) {
        // Taking the maximum means a shorter stun never cuts an ongoing longer one short.
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.sand_coat.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.sand_coat.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ui.bondcraft.none";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ui.bondcraft.none";
    }

    @Override
    public int bondcraft$getLevel() {
        return this.bondLevel;
    }

    @Override
    public int bondcraft$getExp() {
        return this.bondExp;
    }

    @Override
    public int bondcraft$getRequiredExp() {
        return this.bondRequiredExp;
    }

    @Override
    public void bondcraft$addExp(int amount) {
        // Non-positive amounts are ignored, and so is any amount at maximum level.
        if (amount <= 0 || this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        this.bondExp += amount;
        // At most one level is gained per call, and leftover experience is dropped. Level 1 with 8
        // of 10 plus 5 reaches level 2 with 0 experience, not 3. The requirement then grows by the
        // fixed increment, not by BondLeveling.getRequiredExpForLevel.
        if (this.bondExp >= this.bondRequiredExp) {
            int oldLevel = this.bondLevel;
            this.bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, this.bondLevel + 1);
            this.bondExp = 0;
            this.bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // Only the level is changed; required experience stays as it was and must be set
        // separately if needed.
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // At maximum level experience is forced to 0, and otherwise it is floored at 0.
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        this.bondRequiredExp = Math.max(1, requiredExp);
    }

    @Override
    public double bondcraft$getBaseMaxHealth() {
        return BONDED_MAX_HEALTH;
    }

    @Override
    public double bondcraft$getBaseAttackDamage() {
        return BASE_ATTACK_DAMAGE;
    }

    @Override
    public double bondcraft$getBaseArmor() {
        return BASE_ARMOR;
    }

    @Override
    public double bondcraft$getBaseMovementSpeed() {
        return BASE_MOVEMENT_SPEED;
    }

    @Override
    public double bondcraft$getBaseKnockbackResistance() {
        return BASE_KNOCKBACK_RESISTANCE;
    }

    @Override
    public BondMobClass bondcraft$getMobClass() {
        return BondMobClass.MEDIUM;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.SLIME);
    }

    @Override
    protected class_3414 method_5994() {
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_15014;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14763;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            // Because it reads the tracked ATTACKING flag, the client shows the attack animation
            // for exactly as long as the server's swing lasts. Otherwise it loops the walk or idle
            // animation depending on movement.
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_035_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_035_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_035_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Reuses the base melee goal's pathing and cooldown, but replaces its attack step with the
     * delayed, frame-timed attack.
     */
    private static class SandSlimeDuneMeleeAttackGoal extends class_1366 {
        private final SandSlimeDuneEntity dune;

        SandSlimeDuneMeleeAttackGoal(SandSlimeDuneEntity dune, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(dune, speedModifier, followingTargetEvenIfNotSeen);
            this.dune = dune;
        }

        @Override
        protected int method_28349() {
            return SAND_SLIME_DUNE_BODY_BLOW.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // No new attack starts while a swing is running or while the mob is stunned by a hurt
            // reaction.
            if (dune.isAttackInProgress() || dune.bondcraft$isHurtStunned()) {
                return;
            }

            // Once the target is in start reach and the cooldown allows, the cooldown is reset and
            // the swing starts. The damage itself lands later on the hit frame.
            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                dune.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            // Reach comes from the attack pattern and the target's size through BondMeleeHitbox,
            // so it matches the hit test that applyAttackHitFrame uses.
            return BondMeleeHitbox.startReachSqr(SAND_SLIME_DUNE_BODY_BLOW, target);
        }
    }
}
