/*
 * Runs a mob that starts wild and hostile to players and becomes a player's bonded ally when that
 * player uses a BREAK_GEAR_BOND_CERTIFICATE on it. Tamed, owner, stay, downed, reserve, ally id,
 * hurt highlight, the down timers and the attack-animation flag are held as keys in field_6011;
 * bond level and experience are plain fields written to and read from the tag. Each method_5773
 * call updates timers, stops early when downed, in reserve or in stay mode, and otherwise
 * refreshes targets, advances any running attack and handles owner following. Attacks run in two
 * stages: the inner goal starts one through startDelayedAttack, and tickMeleeAttack later lands
 * the hit when its counter reaches the hit frame's tick. Incoming damage passes through
 * BondDownable first, so a bonded mob can be downed instead of dying.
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
import net.minecraft.class_1799;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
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
import net.minecraft.class_5819;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Also answers the Bond* interfaces through the bondcraft$ accessors below, which read and write
 * the field_6011 keys or the level fields.
 */
public class BreakGearEntity extends class_1314
        implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {
    /**
     * Applied as the maximum health while untamed, both by createAttributes and by
     * updateMaxHealthForTamedState; bondcraft$getBaseMaxHealth reports BONDED_MAX_HEALTH instead,
     * and once tamed the maximum is left to BondStatGrowth.apply.
     */
    private static final double WILD_MAX_HEALTH = 72.0;
    private static final double BONDED_MAX_HEALTH = 40.0;

    /**
     * These base values feed createAttributes and are also returned by the bondcraft$getBase
     * getters, so changing one changes both.
     */
    private static final double BASE_ATTACK_DAMAGE = 6.0;
    private static final double BASE_ARMOR = 4.0;
    private static final double BASE_MOVEMENT_SPEED = 0.25;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.4;
    private static final double BASE_ATTACK_KNOCKBACK = 0.6;
    private static final double FOLLOW_ATTACK_RANGE = 16.0;
    /**
     * Cast to float in demolitionMultiplier and multiplied into the hit frame's own multiplier: a
     * frame multiplier of 1.30 against a MACHINE target gives 1.30 × 1.3 = 1.69.
     */
    private static final double DEMOLITION_PROTOCOL_MULTIPLIER = 1.3;

    /**
     * Returned for every pose by method_18377, so the collision box does not change with pose.
     */
    static final float HITBOX_WIDTH = 3.2F;
    static final float HITBOX_HEIGHT = 2.2F;
    private static final float EYE_HEIGHT = 1.45F;

    /**
     * The only attack pattern this mob uses; it supplies the goal's cooldown, the reach test, the
     * tick count after which the attack is cleared, and the hit frames. Its single HitFrame fires
     * once, on the call where its tick() equals attackAnimTicks. The animation name matches the
     * attack clip played in registerControllers.
     */
    private static final AttackPattern BREAK_GEAR_CRUSH = new AttackPattern(
            "break_gear_crush",
            "BC_027_Attack",
            3.0,
            10,
            24,
            40,
            List.of(new HitFrame(14, 1.30F, 0.60, 0.05, 0.0)),
            2.5,
            1.8,
            1.2,
            0.35
    );

    /**
     * Each key is created against this class and gets its starting value in method_5693; the
     * accessors further down read them with method_12789 and write them with method_12778.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(BreakGearEntity.class, class_2943.field_13323);

    /**
     * Held as an Optional so that a null owner is stored as empty; bondcraft$getOwnerUuid turns
     * empty back into null.
     */
    private static final class_2940<java.util.Optional<java.util.UUID>> OWNER_UUID =
            class_2945.method_12791(BreakGearEntity.class, class_2943.field_13313);

    /**
     * Set to 20 whenever damage lands or the mob is downed, and lowered by one per method_5773
     * call until it reaches 0.
     */
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(BreakGearEntity.class, class_2943.field_13327);

    /**
     * While true, method_5773 hands control to enforceStayMode and method_18395 rejects every
     * target.
     */
    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(BreakGearEntity.class, class_2943.field_13323);

    /**
     * While true, method_5643 ignores all damage and method_5773 stops actions before any
     * targeting or attack runs.
     */
    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(BreakGearEntity.class, class_2943.field_13323);

    /**
     * Both timers are kept at 0 or above by their setters and are handled through
     * BondDownable.tickTimers and recoverIfReady.
     */
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(BreakGearEntity.class, class_2943.field_13327);

    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(BreakGearEntity.class, class_2943.field_13327);

    /**
     * Mirrored into field_5960 by bondcraft$setReserveMode and again on every method_5773 call.
     */
    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(BreakGearEntity.class, class_2943.field_13323);

    /**
     * Filled in at contract time through bondcraft$getOrCreateAllyId; null is stored as empty, as
     * with OWNER_UUID.
     */
    private static final class_2940<java.util.Optional<java.util.UUID>> ALLY_ID =
            class_2945.method_12791(BreakGearEntity.class, class_2943.field_13313);

    // アニメーション状態同期用
    private static final class_2940<Boolean> ATTACKING = class_2945.method_12791(BreakGearEntity.class, class_2943.field_13323);

    /**
     * Level data lives in plain fields rather than field_6011 keys; it is written under the
     * Bondcraft* tag names and clamped again when read back.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * These three fields, isAttacking and ATTACKING are always reset together by
     * clearPendingAttack. The target is locked when the attack starts, so the hit frame strikes
     * that entity even if the current target changes during the windup.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    // 二重判定防止用のサーバーサイドフラグ
    private boolean isAttacking;
    /**
     * Not written to the tag; startHurtReaction raises it, method_5773 counts it down, and while
     * it is above zero the goal starts no attacks.
     */
    private int hurtStunTicks;
    /**
     * Starts false on each new instance, so the first method_5773 call after construction resets
     * the dimensions exactly once.
     */
    private boolean bondcraftDimensionsFixed;

    /**
     * Handed out by getAnimatableInstanceCache.
     */
    private final software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache cache =
            GeckoLibUtil.createInstanceCache(this);

    public BreakGearEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693() {
        // super runs first so the parent's keys are in place before this class adds its own.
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
        field_6011.method_12784(ATTACKING, false);
    }

    @Override
    protected void method_5959() {
        field_6201.method_6277(0, new class_1347(this));
        // This goal only starts an attack; damage comes later from tickMeleeAttack at the
        // hit-frame tick.
        field_6201.method_6277(2, new BreakGearMeleeAttackGoal(this, 1.0, false));
        field_6201.method_6277(6, new class_1394(this, 0.6));
        field_6201.method_6277(8, new class_1361(this, class_1657.class, 10.0F));
        field_6201.method_6277(8, new class_1376(this));
        field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Uses the wild health value; once the mob is tamed, updateMaxHealthForTamedState hands
        // stat values to BondStatGrowth.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, BASE_ATTACK_KNOCKBACK);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // Ignores the distance argument and leaves the decision entirely to BondCraftSpawnRules.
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

    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        // Returns false without using any argument, alongside the empty method_5623 below.
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
        // fall damage disabled
    }

    public static boolean canSpawn(
            class_1299<BreakGearEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
        // The save helpers run in the same order as the load helpers in method_5749.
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

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);
        // A missing level falls back to the minimum, exp is kept at 0 or above, and required exp
        // is kept at least 1. When the required value is missing it is rebuilt from the level,
        // e.g. getRequiredExpForLevel(3) for a stored level of 3.
        bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(bondLevel);

        // Keeps the same max-level rule as bondcraft$setLevel and bondcraft$setExp.
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }

        // Must come after loadTameData, because updateMaxHealthForTamedState branches on the tamed
        // flag that was just read.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(
            class_1657 player,
            class_1268 hand
    ) {
        // Checked in order: stay toggle, then status display, then the certificate; any result
        // other than field_5811 ends the interaction there.
        class_1269 stayResult = BondStayMode.tryToggleStayMode(this, player, hand);

        if (stayResult != class_1269.field_5811) {
            return stayResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);

        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);

        // Any other item falls through to the parent behaviour.
        if (!stack.method_31574(ModItems.BREAK_GEAR_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // With field_9236 true (the side the code itself labels client) nothing changes, but
        // field_5812 is still returned.
        if (!method_37908().field_9236) {
            // A mob that is already tamed is never re-contracted; the message differs for the
            // owner and for anyone else.
            if (bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(isOwner(player) ? "message.bondcraft.contract.already_tamed" : "message.bondcraft.contract.not_owner"));
                return class_1269.field_5812;
            }

            // Checked before any state changes, so a full party leaves the mob wild and keeps the
            // certificate.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // Owner, then tamed flag, then ally id, then health: updateMaxHealthForTamedState only
            // takes the BondStatGrowth path once tamed is already true.
            bondcraft$setOwnerUuid(player.method_5667());
            bondcraft$setTamed(true);
            bondcraft$getOrCreateAllyId();
            updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");

            // Only a class_3222 player is given a party slot.
            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }

            if (method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(
                        class_2398.field_11201,
                        method_23317(),
                        method_23318() + 1.7,
                        method_23321(),
                        8,
                        0.6,
                        0.55,
                        0.6,
                        0.0
                );
            }

            // Drops the current target and stops navigation, so the mob no longer pursues whatever
            // it was chasing while wild.
            method_5980(null);
            method_5942().method_6340();

            // Consumes one certificate unless the player's field_7477 ability flag is set.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }

            player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", BondMobNames.displayName(this)));
        }

        return class_1269.field_5812;
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        // A downed mob takes no damage at all and reports false.
        if (bondcraft$isDowned()) {
            return false;
        }

        // Later checks use the adjusted amount, not the raw one.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);

        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            // Damage that would down the mob during immunity leaves it at 1.0 health and still
            // counts as a hit.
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

        // Only damage that gets past both BondDownable checks reaches the parent, and the
        // follow-up work runs only if that call reports a hit.
        boolean wasHurt = super.method_5643(damageSource, amount);

        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            // The stun comes from the source's method_5529 entity; startHurtReaction keeps any
            // longer stun already running.
            bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }

        return wasHurt;
    }

    @Override
    public void method_6025(float amount) {
        super.method_6025(amount);
        // Health is sent to the party after every heal, after super has applied it.
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Rules are checked in order: NPC classes, downed targets and the mob's own reserve, downed or
     * stay state reject first; owner and same-owner tameables are rejected only while tamed;
     * BondWildTargeting can then approve before the parent decides. applyAttackHitFrame runs this
     * again at the hit tick, so a target that was downed during the windup is not struck.
     */
    @Override
    public boolean method_18395(class_1309 target) {
        if (isNpc(target) || BondDownedTargeting.isDownedTarget(target) || BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode()) {
            return false;
        }

        if (bondcraft$isTamed() && target instanceof class_1657 player && isOwner(player)) {
            return false;
        }

        if (bondcraft$isTamed() && target instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return false;
        }

        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        return super.method_18395(target);
    }

    /**
     * While tamed, the owner and tameables with the same owner count as allied; all else goes to
     * the parent.
     */
    @Override
    public boolean method_5722(class_1297 entity) {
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
        if (!method_37908().field_9236) {
            // Runs on the server side only, before super.method_5773.
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        // The reserve flag is copied into field_5960 on every call as well as in the setter.
        field_5960 = bondcraft$isReserveMode();

        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }

        // Countdowns stop at zero and never go negative here.
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }

        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            // Movement is damped on every call while the stun lasts.
            BondHurtReaction.dampMovement(this);
        }

        // The timers are advanced before the downed check below, so recovery can clear the downed
        // state on the same call.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Each early return below skips targeting, the attack and owner following; downed and
        // reserve also cancel a running attack.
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

        // Targets are cleaned up before the attack advances, so a hit frame on this call sees the
        // current target state.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        tickMeleeAttack();
        tickOwnerFollowAndTargets();
    }

    /**
     * Does nothing unless an attack was started. Each call keeps 35% of horizontal speed, so 0.2
     * falls to 0.07, then 0.0245.
     */
    private void tickMeleeAttack() {
        if (!isAttacking || currentAttackPattern == null) {
            return;
        }

        method_18799(method_18798().method_18805(0.35, 1.0, 0.35));

        // The counter is raised before the frames are checked, so a frame at tick 0 never fires. A
        // frame whose tick equals totalAnimTicks still fires, because the clear happens after the
        // frame loop.
        attackAnimTicks++;

        // Damage is applied on the server side only; the counter runs on any side where the attack
        // was started.
        if (!method_37908().field_9236) {
            for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == attackAnimTicks) {
                    applyAttackHitFrame(hitFrame);
                }
            }
        }

        if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
            clearPendingAttack();
        }
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = lockedAttackTarget;
        // The chain stops at the first failing check, so doPatternHurtTarget runs last and only
        // for a live, non-downed target inside the hitbox that method_18395 still accepts.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier() * demolitionMultiplier(target));

        // Particles and knockback are applied only when the hurt call reports success.
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }
    }

    private float demolitionMultiplier(class_1309 target) {
        // The bonus applies only to a tamed, non-downed mob for which method_5805 holds; a wild
        // mob always gets 1.0.
        if (!bondcraft$isTamed() || bondcraft$isDowned() || !method_5805()) {
            return 1.0F;
        }

        // Only targets that report MACHINE through BondMobInfo get the bonus, which includes other
        // Break Gears.
        if (target instanceof BondMobInfo mobInfo && mobInfo.bondcraft$getMobTypes().contains(BondMobType.MACHINE)) {
            return (float) DEMOLITION_PROTOCOL_MULTIPLIER;
        }

        return 1.0F;
    }

    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // Exactly 1.0 skips the attribute change; the crush frame's 1.30 always takes the path
        // below.
        if (damageMultiplier == 1.0F) {
            return method_6121(target);
        }

        class_1324 attackDamage = method_5996(class_5134.field_23721);

        if (attackDamage == null) {
            return method_6121(target);
        }

        // The attribute value is scaled for a single method_6121 call and restored in finally,
        // even if that call throws. If method_6201 reads 6.0 and the multiplier is 1.69, the call
        // runs at 10.14 and 6.0 is written back.
        double original = attackDamage.method_6201();
        attackDamage.method_6192(original * damageMultiplier);
        try {
            return method_6121(target);
        } finally {
            attackDamage.method_6192(original);
        }
    }

    private void startDelayedAttack(class_1309 target) {
        // Refused while in reserve, downed, in stay mode or already attacking, so a second start
        // never overwrites a running attack.
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode() || isAttacking) {
            return;
        }

        currentAttackPattern = BREAK_GEAR_CRUSH;
        attackAnimTicks = 0;
        lockedAttackTarget = target;
        // 判定開始時にフラグを立てる（二重実行を防ぐ）
        isAttacking = true;
        // アニメーション同期（発動時にサーバーからフラグを送る）
        field_6011.method_12778(ATTACKING, true);
        method_6104(class_1268.field_5808);
    }

    // ゴールがクールダウンのリセットに使う攻撃中フラグ
    private boolean isAttackInProgress() {
        return isAttacking;
    }

    /**
     * Called when an attack ends and by the downed, reserve and stay branches; writing ATTACKING
     * false lets registerControllers drop the attack clip.
     */
    private void clearPendingAttack() {
        currentAttackPattern = null;
        attackAnimTicks = 0;
        lockedAttackTarget = null;
        isAttacking = false;
        field_6011.method_12778(ATTACKING, false);
    }

    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = bondcraft$getOwnerUuid();

        // Runs only on the server side for a tamed mob whose owner can be found in the current
        // level.
        if (method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = method_37908().method_18470(ownerUuid);

        if (owner == null) {
            return;
        }

        // The entity held in revenge is tried first; attack is used only when revenge is missing,
        // dead or rejected by method_18395.
        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();

        if (revenge != null && revenge.method_5805() && method_18395(revenge)) {
            method_5980(revenge);
        } else if (attack != null && attack.method_5805() && method_18395(attack)) {
            method_5980(attack);
        }

        // A live target stops owner following, so fighting wins over returning to the owner.
        if (method_5968() != null && method_5968().method_5805()) {
            return;
        }

        // d is compared against squared limits. Past 12 blocks (144) the mob is moved straight to
        // followPosition; past the follow distance it paths there; within the stop distance it
        // halts. In between, the current path is left as it is: with follow 6 and stop 3, d = 20
        // does nothing.
        double d = method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);

        if (d > 12.0 * 12.0) {
            var pos = BondFollowDistances.followPosition(this, owner);
            method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            method_5942().method_6340();
        } else if (d > follow * follow) {
            var pos = BondFollowDistances.followPosition(this, owner);
            method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.0);
        } else if (d <= stop * stop) {
            method_5942().method_6340();
        }
    }

    private void enforceStayMode() {
        // A running attack is dropped on every stay-mode call, not only when stay mode begins.
        clearPendingAttack();

        if (!method_37908().field_9236) {
            method_5980(null);
        }

        method_5942().method_6340();
        // Horizontal motion is zeroed but vertical motion is kept, so the mob can still fall.
        method_18800(0.0, method_18798().field_1351, 0.0);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // A mob with no owner matches no player.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private static boolean isNpc(class_1297 entity) {
        // Entities of these four classes are never accepted as targets.
        return entity instanceof NyanEntity
                || entity instanceof EilEntity
                || entity instanceof NagiEntity
                || entity instanceof RoanEntity;
    }

    /**
     * The wild branch resets the maximum to 72.0 and lowers current health to match, e.g. 80
     * becomes 72; the tamed branch passes false, unlike the true passed on level-up.
     */
    private void updateMaxHealthForTamedState(String source) {
        if (bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
            return;
        }

        class_1324 maxHealth = method_5996(class_5134.field_23716);

        if (maxHealth != null) {
            maxHealth.method_6192(WILD_MAX_HEALTH);

            if (method_6032() > WILD_MAX_HEALTH) {
                method_6033((float) WILD_MAX_HEALTH);
            }
        }
    }

    @Override
    public boolean bondcraft$isTamed() {
        return field_6011.method_12789(TAMED);
    }

    @Override
    public java.util.UUID bondcraft$getOwnerUuid() {
        // Returns null rather than an empty Optional when no owner is set.
        return field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    @Override
    public void bondcraft$setTamed(boolean tamed) {
        field_6011.method_12778(TAMED, tamed);
    }

    @Override
    public void bondcraft$setOwnerUuid(java.util.UUID ownerUuid) {
        field_6011.method_12778(OWNER_UUID, java.util.Optional.ofNullable(ownerUuid));
    }

    @Override
    public boolean bondcraft$isStayMode() {
        return field_6011.method_12789(STAY_MODE);
    }

    @Override
    public void bondcraft$setStayMode(boolean stayMode) {
        field_6011.method_12778(STAY_MODE, stayMode);
    }

    @Override
    public boolean bondcraft$isDowned() {
        return field_6011.method_12789(DOWNED);
    }

    @Override
    public void bondcraft$setDowned(boolean downed) {
        field_6011.method_12778(DOWNED, downed);
    }

    @Override
    public int bondcraft$getRecoverTimer() {
        return field_6011.method_12789(RECOVER_TIMER);
    }

    @Override
    public void bondcraft$setRecoverTimer(int ticks) {
        // Negative values are stored as 0, e.g. -5 becomes 0; the immunity setter below does the
        // same.
        field_6011.method_12778(RECOVER_TIMER, Math.max(0, ticks));
    }

    @Override
    public int bondcraft$getDownImmunityTimer() {
        return field_6011.method_12789(DOWN_IMMUNITY_TIMER);
    }

    @Override
    public void bondcraft$setDownImmunityTimer(int ticks) {
        field_6011.method_12778(DOWN_IMMUNITY_TIMER, Math.max(0, ticks));
    }

    @Override
    public boolean bondcraft$isReserveMode() {
        return field_6011.method_12789(RESERVE_MODE);
    }

    @Override
    public void bondcraft$setReserveMode(boolean reserveMode) {
        field_6011.method_12778(RESERVE_MODE, reserveMode);
        // field_5960 is set at once instead of waiting for the next method_5773 copy.
        field_5960 = reserveMode;
    }

    @Override
    public java.util.UUID bondcraft$getAllyId() {
        return field_6011.method_12789(ALLY_ID).orElse(null);
    }

    @Override
    public void bondcraft$setAllyId(java.util.UUID allyId) {
        field_6011.method_12778(ALLY_ID, java.util.Optional.ofNullable(allyId));
    }

    @Override
    public int bondcraft$getHurtHighlightTicks() {
        return field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    @Override
    public void bondcraft$setHurtHighlightTicks(int ticks) {
        // No clamp here; method_5773 only counts down while the value is above zero.
        field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    @Override
    public void bondcraft$fixDimensions(String source) {
        // Forces pose field_18076, then rebuilds the box from the fixed 3.2 × 2.2 size at the
        // current position before logging the source.
        method_7217(false);
        method_18380(class_4050.field_18076);
        method_18382();
        method_23311();
        method_5857(method_18377(class_4050.field_18076).method_30231(method_23317(), method_23318(), method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // Both health-bar values are constants and ignore the entity argument.
        return 4.0F;
    }

    @Override
    public float bondcraft$getHealthBarWidthScale(class_1309 entity) {
        return 1.8F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // A squared distance: 16 blocks gives 256.
        return 16.0 * 16.0;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // The longer stun wins: with 5 ticks left, a new 10 sets 10; with 15 left, a new 10 keeps
        // 15.
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        // These keys name the same passive that demolitionMultiplier applies.
        return "passive.bondcraft.demolition_protocol.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.demolition_protocol.effect";
    }

    @Override
    public int bondcraft$getLevel() {
        return bondLevel;
    }

    @Override
    public int bondcraft$getExp() {
        return bondExp;
    }

    @Override
    public int bondcraft$getRequiredExp() {
        return bondRequiredExp;
    }

    @Override
    public void bondcraft$addExp(int amount) {
        // Nothing happens for zero or negative amounts or once the level is at its maximum.
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        bondExp += amount;

        // At most one level per call, and any surplus is dropped rather than carried over: with 90
        // of 100 and 30 added, the level rises and exp goes to 0, not 20. Required exp grows by
        // the increment instead of being rebuilt from the level.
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

    @Override
    public void bondcraft$setLevel(int level) {
        // Required exp is not touched here; bondcraft$setRequiredExp must be called separately if
        // it should change.
        bondLevel = BondLeveling.clampLevel(level);

        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // At the maximum level any value is stored as 0.
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        bondRequiredExp = Math.max(1, requiredExp);
    }

    @Override
    public double bondcraft$getBaseMaxHealth() {
        // Reports the bonded base, which is lower than the 72.0 wild maximum.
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
        return BondMobClass.UPPER;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        // A fresh set on each call; MACHINE here is what demolitionMultiplier checks on targets.
        return Set.of(BondMobType.MACHINE);
    }

    @Override
    protected class_3414 method_5994() {
        return class_3417.field_21077;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_14959;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_15055;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Checks run in order: attack flag, then movement, then idle. The attack clip plays once
        // per run and is replaced as soon as ATTACKING turns false.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            // ATTACKINGが有効ならAttackアニメを強制再生
            if (field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_027_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_027_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_027_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Replaces the parent's cooldown and reach with the crush pattern's values, and hands the hit
     * itself to the entity's own two-stage attack.
     */
    private static class BreakGearMeleeAttackGoal extends class_1366 {
        private final BreakGearEntity breakGear;

        BreakGearMeleeAttackGoal(BreakGearEntity breakGear, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(breakGear, speedModifier, followingTargetEvenIfNotSeen);
            this.breakGear = breakGear;
        }

        @Override
        protected int method_28349() {
            // The cooldown comes straight from the crush pattern.
            return BREAK_GEAR_CRUSH.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // isAttackInProgressを使ってクールダウンのリセットを防ぐ
            if (breakGear.isAttackInProgress() || breakGear.bondcraft$isHurtStunned()) {
                return;
            }
            // An attack starts only inside the squared reach from method_6289 and while
            // method_28347 holds; method_28346 runs before startDelayedAttack.
            if (distanceSqr <= method_6289(target) && method_28347()) {
                method_28346();
                breakGear.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            // Squared, so it can be compared directly against distanceSqr.
            return BondMeleeHitbox.startReachSqr(BREAK_GEAR_CRUSH, target);
        }
    }
}
