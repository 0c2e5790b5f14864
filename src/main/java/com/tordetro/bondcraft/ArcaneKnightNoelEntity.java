/*
 * Runs a tameable knight mob that fights with a timed sword strike or shield bash and guards for a
 * fixed window, keeping combat state in synced tracker keys plus plain per-instance fields. Each
 * tick, method_5773 counts down timers, then stops early when the mob is downed or recovering, in
 * reserve, in standby or in follow mode, and otherwise runs the current action, may start a guard
 * and picks targets from its owner. NoelMeleeAttackGoal starts attacks through startDelayedAttack,
 * and tickAction then deals damage only on a hit frame's tick and clears the action once the
 * pattern's animation length has passed. method_5643 halves frontal hits during the guard's active
 * window and passes damage through the BondDownable checks before normal damage. Tame, owner, mode
 * and bond level data go through NBT save and load, and the animation controller picks its clip
 * from ACTION_STATE.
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
import net.minecraft.class_1665;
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
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The bondcraft$ methods further down back these interfaces, mostly by reading or writing the
 * tracker keys and bond fields declared below.
 */
public class ArcaneKnightNoelEntity extends class_1314 implements GeoEntity,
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
        BondHurtReactionEntity {

    /**
     * WILD_MAX_HEALTH is the attribute default from createAttributes and is reapplied whenever the
     * mob is untamed; BONDED_MAX_HEALTH is only handed out through bondcraft$getBaseMaxHealth for
     * tamed stat growth.
     */
    private static final double WILD_MAX_HEALTH = 209.0;
    private static final double BONDED_MAX_HEALTH = 95.0;
    private static final double BASE_ATTACK_DAMAGE = 9.0;
    private static final double BASE_ARMOR = 6.0;
    private static final double BASE_MOVEMENT_SPEED = 0.25;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.5;
    private static final double BASE_ATTACK_KNOCKBACK = 0.4;
    private static final double FOLLOW_ATTACK_RANGE = 16.0;

    /**
     * Upper bound on how much target armor a tamed sword strike removes in doPatternHurtTarget; a
     * target whose armor reads 1.5 loses 1.5, one reading 10 loses 2.
     */
    private static final double DEF_IGNORE = 2.0;
    /**
     * Minimum dot product between the horizontal look and horizontal attack directions for
     * isFrontAttack to count a hit as frontal; 0.45 allows about 63 degrees either side of
     * straight ahead.
     */
    private static final double FRONT_GUARD_DOT = 0.45;

    /**
     * Values stored in ACTION_STATE; because that key is synced, the client-side animation
     * controller can read the same value the server set.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_SWORD = 1;
    private static final int ACTION_SHIELD_BASH = 2;
    private static final int ACTION_GUARD = 3;

    /**
     * All cooldowns here count down once per tick in method_5773. A guard lasts 50 ticks, but
     * damage and knockback reduction apply only while actionTicks is between 10 and 40 inclusive.
     */
    private static final int SHIELD_BASH_COOLDOWN_TICKS = 120;
    private static final int GUARD_TOTAL_TICKS = 50;
    private static final int GUARD_ACTIVE_START_TICK = 10;
    private static final int GUARD_ACTIVE_END_TICK = 40;
    private static final int GUARD_COOLDOWN_TICKS = 160;

    /**
     * Used by method_18377 for every pose, so the hitbox never changes with the pose.
     */
    static final float HITBOX_WIDTH = 0.95F;
    static final float HITBOX_HEIGHT = 1.95F;
    private static final float EYE_HEIGHT = 1.62F;

    /**
     * Default attack pattern, with a single hit frame; the melee goal also takes its cooldown and
     * start reach from it even when a shield bash ends up being used, and doPatternHurtTarget
     * checks for it by identity to apply the armor reduction.
     */
    private static final AttackPattern SWORD_ATTACK = new AttackPattern(
            "arcane_knight_noel_sword",
            "BC_041_Attack_01",
            3.0,
            8,
            25,
            30,
            List.of(new HitFrame(14, 1.00F, 0.40, 0.04, 0.00)),
            1.25,
            1.90,
            0.75,
            1.20
    );

    /**
     * Picked instead of the sword with a 25% chance per attack start, and only when
     * shieldBashCooldownTicks has reached 0.
     */
    private static final AttackPattern SHIELD_BASH = new AttackPattern(
            "arcane_knight_noel_shield_bash",
            "BC_041_Attack_02",
            3.0,
            24,
            40,
            24,
            List.of(new HitFrame(32, 0.70F, 0.80, 0.08, 0.00)),
            1.35,
            1.90,
            0.75,
            1.20
    );

    /**
     * Each key defined here needs a starting value in method_5693 before it is read.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(ArcaneKnightNoelEntity.class, class_2943.field_13323);

    /**
     * Empty Optional means no owner; bondcraft$getOwnerUuid turns it into null.
     */
    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(ArcaneKnightNoelEntity.class, class_2943.field_13313);

    /**
     * Set to 20 on every hit that is taken and decremented by one each tick until 0.
     */
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(ArcaneKnightNoelEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(ArcaneKnightNoelEntity.class, class_2943.field_13323);

    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(ArcaneKnightNoelEntity.class, class_2943.field_13323);

    /**
     * Both timers are written through setters that clamp negative values to 0.
     */
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(ArcaneKnightNoelEntity.class, class_2943.field_13327);

    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(ArcaneKnightNoelEntity.class, class_2943.field_13327);

    /**
     * Mirrored into field_5960 both by the setter and again on every tick after the super tick.
     */
    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(ArcaneKnightNoelEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(ArcaneKnightNoelEntity.class, class_2943.field_13313);

    /**
     * Holds one of the ACTION_ constants; ACTION_GUARD here is the single source of truth for
     * isGuarding.
     */
    private static final class_2940<Integer> ACTION_STATE =
            class_2945.method_12791(ArcaneKnightNoelEntity.class, class_2943.field_13327);

    /**
     * Saved and loaded under the Bondcraft* NBT keys; the load path clamps each value before use.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * Non-null only while a sword or bash attack runs, and cleared together with actionTicks,
     * lockedAttackTarget and isAttacking by clearPendingAttack.
     */
    private AttackPattern currentAttackPattern;
    /**
     * Shared by attacks and guards, since only one action runs at a time; counts ticks since that
     * action started.
     */
    private int actionTicks;
    private int shieldBashCooldownTicks;
    private int guardCooldownTicks;
    /**
     * Fixed when the attack starts, so the hit frame strikes this entity even if the current
     * target changes mid-swing.
     */
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Stun length in ticks, decremented each tick; while above 0, movement is damped and no attack
     * or guard can start.
     */
    private int hurtStunTicks;
    /**
     * Not saved, so each new instance resets its dimensions once on its first tick on either side.
     */
    private boolean bondcraftDimensionsFixed;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ArcaneKnightNoelEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    /**
     * Gives every tracker key declared above its starting value; reading a key that has no value
     * here would fail.
     */
    protected void method_5693() {
        super.method_5693();
        field_6011.method_12784(TAMED, false);
        field_6011.method_12784(OWNER_UUID, Optional.empty());
        field_6011.method_12784(HURT_HIGHLIGHT_TICKS, 0);
        field_6011.method_12784(STAY_MODE, false);
        field_6011.method_12784(DOWNED, false);
        field_6011.method_12784(RECOVER_TIMER, 0);
        field_6011.method_12784(DOWN_IMMUNITY_TIMER, 0);
        field_6011.method_12784(RESERVE_MODE, false);
        field_6011.method_12784(ALLY_ID, Optional.empty());
        field_6011.method_12784(ACTION_STATE, ACTION_NONE);
    }

    /**
     * Registers the custom melee goal at priority 2, between the priority 0 goal and the wandering
     * and looking goals at 6 and 8; the target selector list holds one goal at priority 1.
     */
    protected void method_5959() {
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(2, new NoelMeleeAttackGoal(this, 1.05, false));
        field_6201.method_6277(6, new class_1394(this, 0.75));
        field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        field_6201.method_6277(8, new class_1376(this));
        field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Builds the attribute defaults with wild stats; tamed stats come later from
     * updateMaxHealthForTamedState through BondStatGrowth.
     */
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

    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    /**
     * Returns false for any distance passed in.
     */
    public boolean method_5974(double distanceToClosestPlayer) {
        return false;
    }

    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    /**
     * A tamed mob returns false here without calling super, so the default handling for this call
     * is skipped.
     */
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        if (bondcraft$isTamed()) {
            return false;
        }

        return super.method_5747(fallDistance, multiplier, damageSource);
    }

    /**
     * A tamed mob skips the default handling entirely; a wild one behaves as the superclass does.
     */
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
        if (bondcraft$isTamed()) {
            return;
        }

        super.method_5623(y, onGround, state, pos);
    }

    /**
     * Writes the interface data blocks first, then the three bond numbers as ints.
     */
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        bondcraft$saveTameData(tag);
        bondcraft$saveAllyIdentityData(tag);
        bondcraft$saveStayModeData(tag);
        bondcraft$saveDownedData(tag);
        bondcraft$saveReserveModeData(tag);
        tag.method_10569("BondcraftLevel", bondLevel);
        tag.method_10569("BondcraftExp", bondExp);
        tag.method_10569("BondcraftRequiredExp", bondRequiredExp);
    }

    /**
     * Missing keys fall back to defaults and bad values are clamped: an exp of -5 loads as 0, a
     * required exp of 0 loads as 1, and a missing required exp is derived from the loaded level.
     * Max health and dimensions are reset last because they depend on the tame flag that was just
     * loaded.
     */
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);
        bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(bondLevel);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    /**
     * Tries the stay toggle first and then the status display; a result other than field_5811
     * means that handler consumed the interaction, and only when both pass does the default
     * interaction run.
     */
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1269 stay = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stay != class_1269.field_5811) {
            return stay;
        }

        class_1269 status = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (status != class_1269.field_5811) {
            return status;
        }

        return super.method_5992(player, hand);
    }

    /**
     * Order matters: the downed and tamed ignore checks come first, the guard halving comes next,
     * and only then is the amount passed to BondDownable, so the down checks see the halved value.
     */
    public boolean method_5643(class_1282 damageSource, float amount) {
        if (bondcraft$isDowned()) {
            return false;
        }

        // A tamed mob ignores any source carrying the field_42247 tag and any whose direct source
        // is a class_1665.
        if (bondcraft$isTamed()
                && (damageSource.method_48789(class_8103.field_42247) || damageSource.method_5526() instanceof class_1665)) {
            return false;
        }

        // An active guard halves damage coming from the front
        if (isGuardActive() && isFrontAttack(damageSource)) {
            amount *= 0.5F;
        }

        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        // Both early branches return true without calling super, so no revenge targeting and no
        // hurt stun follow; the immunity branch leaves the mob at 1 health instead of downing it.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Targeting, health sync, highlight and stun only follow when the superclass actually
        // applied the damage.
        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }

        return wasHurt;
    }

    /**
     * Knockback strength drops to 30% during the guard's active window, for example 0.4 becomes
     * 0.12; outside that window it is unchanged.
     */
    public void method_6005(double strength, double x, double z) {
        if (isGuardActive()) {
            strength *= 0.3;
        }
        super.method_6005(strength, x, z);
    }

    public void method_6025(float amount) {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Rejects null targets, the four entity types in isNpc, downed targets, reserve members, and
     * every target while combat is disabled, while guarding or while behavior blocks targeting.
     * applyAttackHitFrame and tryStartGuardNearTarget also call this, so a target rejected here
     * can't be struck or guarded against.
     */
    public boolean method_18395(class_1309 target) {
        if (target == null || isNpc(target) || BondDownedTargeting.isDownedTarget(target)
                || BondPartyManager.isReserve(this) || isCombatDisabled() || isGuarding()
                || bondcraft$isTargetingBlockedByBehavior()) {
            return false;
        }

        if (bondcraft$isTamed() && target instanceof class_1657 player && isOwner(player)) {
            return false;
        }

        if (bondcraft$isTamed() && target instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return false;
        }

        // Any recovering downable entity is skipped, whoever owns it.
        if (target instanceof BondDownable downable && downable.bondcraft$isRecovering()) {
            return false;
        }

        return super.method_18395(target);
    }

    /**
     * Treats the owner and any tameable with the same owner as allied only while tamed; everything
     * else is left to the superclass.
     */
    public boolean method_5722(class_1297 entity) {
        if (bondcraft$isTamed() && entity instanceof class_1657 player && isOwner(player)) {
            return true;
        }

        if (bondcraft$isTamed() && entity instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return true;
        }

        return super.method_5722(entity);
    }

    /**
     * Reserve state is synced on the server before the super tick, and field_5960 is reapplied
     * after it. Timers are counted down before the early returns, so cooldowns and stuns keep
     * expiring while the mob is downed, in reserve or idle.
     */
    public void method_5773() {
        if (!method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        field_5960 = bondcraft$isReserveMode();

        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }

        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }
        if (shieldBashCooldownTicks > 0) {
            shieldBashCooldownTicks--;
        }
        if (guardCooldownTicks > 0) {
            guardCooldownTicks--;
        }
        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        BondDownable.tickTimers(this);

        // The early exits are checked in priority order: combat disabled, reserve, standby,
        // follow; only when none applies does the full combat path run.
        if (isCombatDisabled()) {
            clearPendingAttack();
            clearGuard();
            BondDownable.stopActions(this);
            return;
        }

        if (bondcraft$isReserveMode()) {
            clearPendingAttack();
            clearGuard();
            BondPartyManager.stopReserveActions(this);
            return;
        }

        if (bondcraft$getBehaviorMode() == BondBehaviorMode.STANDBY) {
            enforceStandbyMode();
            return;
        }

        if (bondcraft$getBehaviorMode() == BondBehaviorMode.FOLLOW) {
            clearPendingAttack();
            clearGuard();
            BondDownedTargeting.clearTargetingState(this);
            tickOwnerFollowOnly();
            return;
        }

        // tickAction runs before tryStartGuardNearTarget, so a hit frame on this tick resolves
        // first, and the guard check then returns at once while isAttacking is still set.
        BondWildTargeting.clearInvalidTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        tickAction();
        tryStartGuardNearTarget();
        tickOwnerFollowAndTargets();
    }

    private boolean isCombatDisabled() {
        return bondcraft$isDowned()
                || bondcraft$isRecovering()
                || BondDownedTargeting.isCombatReenableCoolingDown(this);
    }

    /**
     * While any action runs, horizontal velocity is cut to 30% each tick. actionTicks is increased
     * before the hit-frame check, so a frame at tick 14 fires on the 14th tick after the start;
     * damage is applied on the server only.
     */
    private void tickAction() {
        int action = field_6011.method_12789(ACTION_STATE);
        if (action == ACTION_NONE) {
            return;
        }

        method_18799(method_18798().method_18805(0.3, 1.0, 0.3));
        actionTicks++;

        if (isAttacking && currentAttackPattern != null && !method_37908().field_9236) {
            for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == actionTicks) {
                    applyAttackHitFrame(hitFrame);
                }
            }
        }

        // A guard ends after GUARD_TOTAL_TICKS; an attack ends when actionTicks reaches its
        // pattern's totalAnimTicks.
        if (action == ACTION_GUARD && actionTicks >= GUARD_TOTAL_TICKS) {
            clearGuard();
        } else if (currentAttackPattern != null && actionTicks >= currentAttackPattern.totalAnimTicks()) {
            clearPendingAttack();
        }
    }

    /**
     * The conditions short-circuit in order, with the damage call last, so no damage is dealt
     * unless the target is alive, not downed, visible, inside the pattern's hitbox and still a
     * valid target. Particles and knockback follow only a successful hit.
     */
    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = lockedAttackTarget;
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && method_6057(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());

        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }
    }

    /**
     * Temporarily scales the attack damage base by the frame's multiplier, for example 9 times 0.7
     * gives 6.3 for this one call, and skips the change when the multiplier is exactly 1. The
     * finally block restores armor and damage even if the hurt call throws.
     */
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        class_1324 attackDamage = method_5996(class_5134.field_23721);
        double originalDamage = attackDamage == null ? 0.0 : attackDamage.method_6201();
        if (attackDamage != null && damageMultiplier != 1.0F) {
            attackDamage.method_6192(originalDamage * damageMultiplier);
        }

        // A tamed sword strike temporarily lowers the target's armor for this hit only
        boolean ignoreDef = bondcraft$isTamed() && currentAttackPattern == SWORD_ATTACK;
        class_1324 armor = ignoreDef ? target.method_5996(class_5134.field_23724) : null;
        double originalArmor = armor == null ? 0.0 : armor.method_6201();
        if (armor != null) {
            // The reduction is limited by the target's current method_6194 value, floored at 0, so
            // armor that reads 0 or less is left as it is.
            armor.method_6192(originalArmor - Math.min(DEF_IGNORE, Math.max(0.0, armor.method_6194())));
        }

        try {
            return method_6121(target);
        } finally {
            if (armor != null) {
                armor.method_6192(originalArmor);
            }
            if (attackDamage != null && damageMultiplier != 1.0F) {
                attackDamage.method_6192(originalDamage);
            }
        }
    }

    /**
     * Does nothing while the mob is in reserve, disabled, blocked by behavior, or already
     * attacking or guarding. The bash cooldown is reset only when the bash is chosen, so sword
     * strikes leave it running down.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this) || isCombatDisabled()
                || bondcraft$isTargetingBlockedByBehavior() || isAttacking || isGuarding()) {
            return;
        }

        boolean useShieldBash = shieldBashCooldownTicks <= 0 && field_5974.method_43057() < 0.25F;
        currentAttackPattern = useShieldBash ? SHIELD_BASH : SWORD_ATTACK;
        actionTicks = 0;
        lockedAttackTarget = target;
        isAttacking = true;
        field_6011.method_12778(ACTION_STATE, useShieldBash ? ACTION_SHIELD_BASH : ACTION_SWORD);
        if (useShieldBash) {
            shieldBashCooldownTicks = SHIELD_BASH_COOLDOWN_TICKS;
        }
        method_6104(class_1268.field_5808);
    }

    /**
     * Runs on the server only. When a valid, visible target is within the sword's start reach plus
     * 4 (in squared distance), there is a 20% chance each tick to guard; with a reach of 9 that
     * means within about 3.6 blocks.
     */
    private void tryStartGuardNearTarget() {
        if (method_37908().field_9236 || isAttacking || isGuarding() || guardCooldownTicks > 0
                || bondcraft$isHurtStunned()) {
            return;
        }

        class_1309 target = method_5968();
        if (target == null || !target.method_5805() || !method_18395(target) || !method_6057(target)) {
            return;
        }

        double reach = BondMeleeHitbox.startReachSqr(SWORD_ATTACK, target);
        if (method_5858(target) <= reach + 4.0 && field_5974.method_43057() < 0.2F) {
            startGuard();
        }
    }

    /**
     * clearPendingAttack runs while ACTION_STATE is not yet guard, so it resets the state to none
     * before guard is set. The 160-tick cooldown starts at the same time as the 50-tick guard,
     * leaving 110 ticks after it ends.
     */
    private void startGuard() {
        clearPendingAttack();
        actionTicks = 0;
        guardCooldownTicks = GUARD_COOLDOWN_TICKS;
        field_6011.method_12778(ACTION_STATE, ACTION_GUARD);
        method_5942().method_6340();
    }

    private boolean isGuarding() {
        return field_6011.method_12789(ACTION_STATE) == ACTION_GUARD;
    }

    /**
     * The active window covers ticks 10 to 40 inclusive, 31 ticks of the 50-tick guard.
     */
    private boolean isGuardActive() {
        return isGuarding()
                && actionTicks >= GUARD_ACTIVE_START_TICK
                && actionTicks <= GUARD_ACTIVE_END_TICK;
    }

    private boolean isAttackInProgress() {
        return isAttacking || isGuarding();
    }

    /**
     * ACTION_STATE is only reset when no guard is running, so clearing an attack leaves a guard's
     * state in place.
     */
    private void clearPendingAttack() {
        currentAttackPattern = null;
        actionTicks = 0;
        lockedAttackTarget = null;
        isAttacking = false;
        if (!isGuarding()) {
            field_6011.method_12778(ACTION_STATE, ACTION_NONE);
        }
    }

    private void clearGuard() {
        if (isGuarding()) {
            actionTicks = 0;
            field_6011.method_12778(ACTION_STATE, ACTION_NONE);
        }
    }

    /**
     * Uses the direct source first and the attacker only when there is none, and compares
     * directions in the horizontal plane only. Returns false when either vector is under 0.01
     * long; an attacker straight ahead gives a dot of 1 and counts, while one at 90 degrees gives
     * 0 and does not.
     */
    private boolean isFrontAttack(class_1282 damageSource) {
        class_1297 source = damageSource.method_5526() != null ? damageSource.method_5526() : damageSource.method_5529();
        if (source == null) {
            return false;
        }

        class_243 attackDirection = source.method_19538().method_1020(method_19538());
        class_243 horizontalAttackDirection = new class_243(attackDirection.field_1352, 0.0, attackDirection.field_1350);
        class_243 look = method_5720();
        class_243 horizontalLook = new class_243(look.field_1352, 0.0, look.field_1350);
        if (horizontalAttackDirection.method_1027() <= 0.0001 || horizontalLook.method_1027() <= 0.0001) {
            return false;
        }

        return horizontalLook.method_1029().method_1026(horizontalAttackDirection.method_1029()) > FRONT_GUARD_DOT;
    }

    /**
     * Server-side, tamed and idle only. The owner's method_6065 entity is preferred over
     * method_6052 as the new target, and the mob follows the owner only when it has no live
     * target.
     */
    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        if (method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null || isAttacking || isGuarding()) {
            return;
        }

        class_1657 owner = method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();
        if (revenge != null && revenge.method_5805() && method_18395(revenge)) {
            method_5980(revenge);
        } else if (attack != null && attack.method_5805() && method_18395(attack)) {
            method_5980(attack);
        }

        if (method_5968() != null && method_5968().method_5805()) {
            return;
        }

        followOwner(owner, 1.05, true);
    }

    /**
     * Used in follow mode; unlike tickOwnerFollowAndTargets it never picks targets and ignores
     * attack or guard state.
     */
    private void tickOwnerFollowOnly() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        if (method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = method_37908().method_18470(ownerUuid);
        if (owner != null) {
            followOwner(owner, 1.05, true);
        }
    }

    /**
     * Teleports beyond 12 blocks (144 squared) when allowed, paths toward the follow position
     * beyond the follow distance, and stops inside the stop distance. Between the stop and follow
     * distances navigation is left as it is; with a follow distance of 6, a squared distance of 50
     * (about 7.1 blocks) starts pathing.
     */
    private void followOwner(class_1657 owner, double speed, boolean canTeleport) {
        double distanceSq = method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);
        if (canTeleport && distanceSq > 144.0) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            method_5942().method_6340();
        } else if (distanceSq > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, speed);
        } else if (distanceSq <= stop * stop) {
            method_5942().method_6340();
        }
    }

    /**
     * Clears target only on the server but stops navigation and horizontal velocity on both sides,
     * keeping vertical velocity so the mob still falls.
     */
    private void enforceStandbyMode() {
        clearPendingAttack();
        clearGuard();
        if (!method_37908().field_9236) {
            method_5980(null);
        }
        method_5942().method_6340();
        method_18800(0.0, method_18798().field_1351, 0.0);
    }

    /**
     * Returns false when no owner is set.
     */
    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * These four entity types are never accepted as targets by method_18395.
     */
    private static boolean isNpc(class_1297 entity) {
        return entity instanceof NyanEntity
                || entity instanceof EilEntity
                || entity instanceof NagiEntity
                || entity instanceof RoanEntity;
    }

    /**
     * Tamed mobs get stats from BondStatGrowth; untamed ones go back to wild values, with current
     * health cut to 209 when above it. Attack knockback is reset in both cases.
     */
    private void updateMaxHealthForTamedState(String source) {
        if (bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
        } else {
            class_1324 maxHealth = method_5996(class_5134.field_23716);
            if (maxHealth != null) {
                maxHealth.method_6192(WILD_MAX_HEALTH);
                if (method_6032() > WILD_MAX_HEALTH) {
                    method_6033((float) WILD_MAX_HEALTH);
                }
            }
            class_1324 armor = method_5996(class_5134.field_23724);
            if (armor != null) {
                armor.method_6192(BASE_ARMOR);
            }
            class_1324 knockback = method_5996(class_5134.field_23718);
            if (knockback != null) {
                knockback.method_6192(BASE_KNOCKBACK_RESISTANCE);
            }
        }

        class_1324 attackKb = method_5996(class_5134.field_23722);
        if (attackKb != null) {
            attackKb.method_6192(BASE_ATTACK_KNOCKBACK);
        }
    }

    public boolean bondcraft$isTamed() {
        return field_6011.method_12789(TAMED);
    }

    public UUID bondcraft$getOwnerUuid() {
        return field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    public void bondcraft$setTamed(boolean tamed) {
        field_6011.method_12778(TAMED, tamed);
    }

    public void bondcraft$setOwnerUuid(UUID ownerUuid) {
        field_6011.method_12778(OWNER_UUID, Optional.ofNullable(ownerUuid));
    }

    public boolean bondcraft$isStayMode() {
        return field_6011.method_12789(STAY_MODE);
    }

    public void bondcraft$setStayMode(boolean stayMode) {
        field_6011.method_12778(STAY_MODE, stayMode);
    }

    public boolean bondcraft$isDowned() {
        return field_6011.method_12789(DOWNED);
    }

    public void bondcraft$setDowned(boolean downed) {
        field_6011.method_12778(DOWNED, downed);
    }

    public int bondcraft$getRecoverTimer() {
        return field_6011.method_12789(RECOVER_TIMER);
    }

    public void bondcraft$setRecoverTimer(int ticks) {
        field_6011.method_12778(RECOVER_TIMER, Math.max(0, ticks));
    }

    public int bondcraft$getDownImmunityTimer() {
        return field_6011.method_12789(DOWN_IMMUNITY_TIMER);
    }

    public void bondcraft$setDownImmunityTimer(int ticks) {
        field_6011.method_12778(DOWN_IMMUNITY_TIMER, Math.max(0, ticks));
    }

    public boolean bondcraft$isReserveMode() {
        return field_6011.method_12789(RESERVE_MODE);
    }

    /**
     * Also sets field_5960 at once, so the change shows before the next tick reapplies it.
     */
    public void bondcraft$setReserveMode(boolean reserveMode) {
        field_6011.method_12778(RESERVE_MODE, reserveMode);
        field_5960 = reserveMode;
    }

    public UUID bondcraft$getAllyId() {
        return field_6011.method_12789(ALLY_ID).orElse(null);
    }

    public void bondcraft$setAllyId(UUID allyId) {
        field_6011.method_12778(ALLY_ID, Optional.ofNullable(allyId));
    }

    public int bondcraft$getHurtHighlightTicks() {
        return field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    public void bondcraft$setHurtHighlightTicks(int ticks) {
        field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    /**
     * Clears the flag with method_7217, forces pose field_18076, recomputes dimensions and
     * rebuilds the bounding box at the current position from the fixed hitbox size.
     */
    public void bondcraft$fixDimensions(String source) {
        method_7217(false);
        method_18380(class_4050.field_18076);
        method_18382();
        method_23311();
        method_5857(method_18377(class_4050.field_18076).method_30231(method_23317(), method_23318(), method_23321()));
        BondEntityDimensions.log(this, source);
    }

    /**
     * Offsets from the height of the entity passed in rather than from this one, 0.6 above its
     * top.
     */
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        return entity.method_17682() + 0.6F;
    }

    /**
     * 256 is 16 squared, matching FOLLOW_ATTACK_RANGE.
     */
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 256.0;
    }

    /**
     * Keeps the longer stun: with 12 ticks left, a new 10-tick stun leaves 12; with 5 left, it
     * raises the count to 10.
     */
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.arcane_guardian_deployment.name";
    }

    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.arcane_guardian_deployment.effect";
    }

    public String bondcraft$getWildAbilityEffectKey() {
        return "ui.bondcraft.none";
    }

    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.arcane_knight_noel.def_ignore.effect";
    }

    public int bondcraft$getLevel() {
        return bondLevel;
    }

    public int bondcraft$getExp() {
        return bondExp;
    }

    public int bondcraft$getRequiredExp() {
        return bondRequiredExp;
    }

    /**
     * Levels up at most once per call and discards any overflow: with 90 of 100 exp, adding 30
     * gives level +1 and exp 0, not 20. Non-positive amounts and max level are ignored, and the
     * required exp grows by a fixed increment rather than being recomputed from the level.
     */
    public void bondcraft$addExp(int amount) {
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }
        bondExp += amount;
        if (bondExp >= bondRequiredExp) {
            int oldLevel = bondLevel;
            bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, bondLevel + 1);
            bondExp = 0;
            bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, bondLevel);
        }
    }

    /**
     * Does not touch bondRequiredExp, so callers that change the level must also set the required
     * exp.
     */
    public void bondcraft$setLevel(int level) {
        bondLevel = BondLeveling.clampLevel(level);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    /**
     * Forced to 0 at max level, otherwise floored at 0.
     */
    public void bondcraft$setExp(int exp) {
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    public void bondcraft$setRequiredExp(int requiredExp) {
        bondRequiredExp = Math.max(1, requiredExp);
    }

    public double bondcraft$getBaseMaxHealth() {
        return BONDED_MAX_HEALTH;
    }

    public double bondcraft$getBaseAttackDamage() {
        return BASE_ATTACK_DAMAGE;
    }

    public double bondcraft$getBaseArmor() {
        return BASE_ARMOR;
    }

    public double bondcraft$getBaseMovementSpeed() {
        return BASE_MOVEMENT_SPEED;
    }

    public double bondcraft$getBaseKnockbackResistance() {
        return BASE_KNOCKBACK_RESISTANCE;
    }

    public BondMobClass bondcraft$getMobClass() {
        return BondMobClass.MEDIUM_BOSS;
    }

    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.HUMANOID, BondMobType.ANCIENT);
    }

    /**
     * Returns null for this sound, so nothing is played for it.
     */
    protected class_3414 method_5994() {
        return null;
    }

    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_15115;
    }

    protected class_3414 method_6002() {
        return class_3417.field_14904;
    }

    /**
     * Reads the synced ACTION_STATE on each evaluation; actions take priority over walking and
     * idling, and the sword clip plays at 0.8 speed while the other clips play at 1.0.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            int action = field_6011.method_12789(ACTION_STATE);
            if (action == ACTION_SWORD) {
                state.setControllerSpeed(0.8F);
                state.setAndContinue(RawAnimation.begin().then("BC_041_Attack_01", Animation.LoopType.PLAY_ONCE));
            } else if (action == ACTION_SHIELD_BASH) {
                state.setControllerSpeed(1.0F);
                state.setAndContinue(RawAnimation.begin().then("BC_041_Attack_02", Animation.LoopType.PLAY_ONCE));
            } else if (action == ACTION_GUARD) {
                state.setControllerSpeed(1.0F);
                state.setAndContinue(RawAnimation.begin().then("BC_041_Guard", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setControllerSpeed(1.0F);
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_041_Walk"));
            } else {
                state.setControllerSpeed(1.0F);
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_041_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Replaces the default attack with a delayed one: instead of hitting directly, it hands the
     * target to startDelayedAttack, and the hit lands later on the pattern's frame.
     */
    private static class NoelMeleeAttackGoal extends class_1366 {
        private final ArcaneKnightNoelEntity noel;

        NoelMeleeAttackGoal(ArcaneKnightNoelEntity noel, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(noel, speedModifier, followingTargetEvenIfNotSeen);
            this.noel = noel;
        }

        /**
         * Always uses the sword cooldown, including after a shield bash.
         */
        protected int method_28349() {
            return SWORD_ATTACK.cooldownTicks();
        }

        /**
         * Skips while an attack or guard runs or while stunned. Otherwise it needs line of sight,
         * the target within reach and method_28347 ready, then resets the cooldown with
         * method_28346 before starting the attack.
         */
        protected void method_6288(class_1309 target, double distanceSqr) {
            if (noel.isAttackInProgress() || noel.bondcraft$isHurtStunned()) {
                return;
            }

            if (noel.method_6057(target) && distanceSqr <= method_6289(target) && method_28347()) {
                method_28346();
                noel.startDelayedAttack(target);
            }
        }

        /**
         * Reach comes from the sword pattern and the target, so both attacks start from the same
         * distance.
         */
        protected double method_6289(class_1309 target) {
            return BondMeleeHitbox.startReachSqr(SWORD_ATTACK, target);
        }
    }
}
