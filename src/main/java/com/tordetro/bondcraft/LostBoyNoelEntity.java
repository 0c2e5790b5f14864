/*
 * A bondable humanoid mob that starts wild and becomes an owned ally when a player uses its bond
 * certificate on it. State that clients need is kept in synced data keys; bond level and
 * experience are plain fields written to and read from NBT. Each tick, method_5773 decides what
 * the mob may do, in a fixed order: downed, then reserve, standby, follow or recovering, and
 * finally normal combat. In normal combat the melee goal only starts a timed attack pattern.
 * tickMeleeAttack then lands the damage on the pattern's hit frame, and the GeckoLib controller
 * plays the matching animation from the synced ATTACKING flag.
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
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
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
 * The Bond interfaces and their static helpers (BondDownable, BondStayMode, BondPartyManager and
 * others) read and change this mob only through the bondcraft$ accessors below, so those accessors
 * must stay in step with the synced keys.
 */
public class LostBoyNoelEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {

    /**
     * Wild and bonded health differ: createAttributes and updateMaxHealthForTamedState use 18 for
     * a wild mob, while bondcraft$getBaseMaxHealth reports 14 for the bonded stat path.
     */
    private static final double WILD_MAX_HEALTH = 18.0;
    private static final double BONDED_MAX_HEALTH = 14.0;
    private static final double BASE_ATTACK_DAMAGE = 3.0;
    private static final double BASE_ARMOR = 1.0;
    private static final double BASE_MOVEMENT_SPEED = 0.27;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.0;
    private static final double BASE_ATTACK_KNOCKBACK = 0.1;
    /**
     * Registered under field_23717 in createAttributes; the 16-block figure matches the 256.0
     * squared clear range returned by bondcraft$getWildTargetClearRangeSqr.
     */
    private static final double FOLLOW_ATTACK_RANGE = 16.0;
    /**
     * Package-private so other bondcraft code can read the fixed box; method_18377 returns this
     * same size for every pose.
     */
    static final float HITBOX_WIDTH = 0.6f;
    static final float HITBOX_HEIGHT = 1.8f;
    private static final float EYE_HEIGHT = 1.62f;

    /**
     * The animation name here matches the one the controller plays while ATTACKING is true. The
     * goal takes its cooldown from cooldownTicks(), and tickMeleeAttack ends the attack once
     * totalAnimTicks() is reached. The single hit frame fires when attackAnimTicks equals its
     * tick().
     */
    private static final AttackPattern LOST_BOY_NOEL_ATTACK = new AttackPattern("lost_boy_noel_attack", "BC_039_Attack", 2.0, 5, 20, 22, List.of(new HitFrame(9, 1.0f, 0.10, 0.02, 0.0)), 1.4, 1.8, 0.8, 1.0);

    /**
     * Every key is given a default in method_5693 and is kept on the data tracker so that
     * client-side code, such as the animation controller and the health bar, sees the same values
     * as the server.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(LostBoyNoelEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(LostBoyNoelEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(LostBoyNoelEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(LostBoyNoelEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(LostBoyNoelEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(LostBoyNoelEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(LostBoyNoelEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(LostBoyNoelEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(LostBoyNoelEntity.class, class_2943.field_13313);
    /**
     * Mirrors the isAttacking field for clients; startDelayedAttack sets it and clearPendingAttack
     * resets it.
     */
    private static final class_2940<Boolean> ATTACKING = class_2945.method_12791(LostBoyNoelEntity.class, class_2943.field_13323);

    /**
     * Bond progress is not synced. It lives only in these fields and reaches disk through
     * method_5652 and method_5749.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * Fractional carry of the 20% experience bonus, kept between 0 and 1 by
     * applyAdaptationExpBonus and clamped to at least 0 on load.
     */
    private double adaptationExpRemainder;
    /**
     * Attack state. currentAttackPattern and lockedAttackTarget are set together in
     * startDelayedAttack and cleared together in clearPendingAttack, and tickMeleeAttack does
     * nothing while either isAttacking is false or the pattern is null.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Counts down once per tick in method_5773. While it is positive, movement is damped and the
     * melee goal starts no new attack.
     */
    private int hurtStunTicks;
    /**
     * Not saved, so every new instance, on both client and server, runs one dimension reset on its
     * first tick.
     */
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public LostBoyNoelEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    /**
     * super must run first so that the parent's keys are registered; each key declared above then
     * gets its starting value, with no owner and no ally id.
     */
    @Override
    protected void method_5693() {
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

    /**
     * Lower numbers win. The custom melee goal at 2 outranks wandering at 6 and the look goals at
     * 8. The target selector holds only class_1399, so any other target choice comes from the
     * per-tick code (BondWildTargeting and owner assist).
     */
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new LostBoyNoelMeleeAttackGoal(this, 1.05, false));
        this.field_6201.method_6277(6, new class_1394(this, 0.75));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0f));
        this.field_6201.method_6277(8, new class_1376(this));

        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * These are the wild defaults; once the mob is tamed, updateMaxHealthForTamedState hands its
     * stats over to BondStatGrowth.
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

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    /**
     * Despawning ignores the player distance argument and defers entirely to BondCraftSpawnRules,
     * which decides for bonded and wild mobs alike.
     */
    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    /**
     * The pose argument is ignored, so crouching or other poses never change the 0.6 by 1.8 box.
     */
    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    public static boolean canSpawn(class_1299<LostBoyNoelEntity> entityType, class_1936 level, class_3730 spawnType, class_2338 pos, class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * The tame, ally, stay, downed and reserve data are written by the interface helpers before
     * the level fields, and method_5749 reads them back in the same order.
     */
    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        this.bondcraft$saveTameData(tag);
        this.bondcraft$saveAllyIdentityData(tag);
        this.bondcraft$saveStayModeData(tag);
        this.bondcraft$saveDownedData(tag);
        this.bondcraft$saveReserveModeData(tag);
        tag.method_10569("BondcraftLevel", this.bondLevel);
        tag.method_10569("BondcraftExp", this.bondExp);
        tag.method_10569("BondcraftRequiredExp", this.bondRequiredExp);
        tag.method_10549("BondcraftAdaptationExpRemainder", this.adaptationExpRemainder);
    }

    /**
     * Loading also cleans up bad values. It clamps the level and keeps experience at least 0 and
     * required experience at least 1, then reapplies health and dimensions for the loaded tamed
     * state.
     */
    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        this.bondcraft$loadTameData(tag);
        this.bondcraft$loadAllyIdentityData(tag);
        this.bondcraft$loadStayModeData(tag);
        this.bondcraft$loadDownedData(tag);
        this.bondcraft$loadReserveModeData(tag);
        this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        // The level is read first because a missing BondcraftRequiredExp entry is rebuilt from it;
        // for example, a saved level of 3 with no required value gets getRequiredExpForLevel(3).
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp") ? Math.max(1, tag.method_10550("BondcraftRequiredExp")) : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        this.adaptationExpRemainder = tag.method_10545("BondcraftAdaptationExpRemainder") ? Math.max(0.0, tag.method_10574("BondcraftAdaptationExpRemainder")) : 0.0;
        // A mob at the level cap never holds leftover experience, which matches the rule in
        // bondcraft$setLevel and bondcraft$setExp.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        // Called after the tame data has loaded, so a bonded mob gets BondStatGrowth stats and a
        // wild one is reset to 18 max health.
        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    /**
     * Handlers are tried in order: stay toggle, status display, then the bond certificate. The
     * first result other than field_5811 ends the interaction, so a sneak or status interaction
     * never consumes a certificate.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1269 stay = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stay != class_1269.field_5811) {
            return stay;
        }
        class_1269 status = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (status != class_1269.field_5811) {
            return status;
        }
        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.LOST_BOY_NOEL_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }
        // The client only reports success; ownership, party placement and item use all happen on
        // the server.
        if (this.method_37908().field_9236) {
            return class_1269.field_5812;
        }
        // A tamed mob can never be re-contracted; the owner and any other player get different
        // messages.
        if (this.bondcraft$isTamed()) {
            player.method_43496(class_2561.method_43471(this.isOwner(player) ? "message.bondcraft.contract.already_tamed" : "message.bondcraft.contract.not_owner"));
            return class_1269.field_5812;
        }
        // Capacity is checked before any state changes, so a full party leaves the mob wild and
        // the certificate unused.
        if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
            player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
            return class_1269.field_5812;
        }
        // The owner and the tamed flag are set before updateMaxHealthForTamedState, so that call
        // takes the BondStatGrowth branch instead of resetting to wild health.
        this.bondcraft$setOwnerUuid(player.method_5667());
        this.bondcraft$setTamed(true);
        this.bondcraft$getOrCreateAllyId();
        this.updateMaxHealthForTamedState("contract");
        BondEntityDimensions.reset(this, "contract");
        // Party placement happens only for a server player, so other kinds of player are bonded
        // without being given a slot.
        if (player instanceof class_3222 serverPlayer) {
            BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
        }
        if (this.method_37908() instanceof class_3218 serverLevel) {
            serverLevel.method_14199(class_2398.field_11201, this.method_23317(), this.method_23318() + 1.2, this.method_23321(), 6, 0.35, 0.45, 0.35, 0.0);
        }
        // Drops any target the mob held while wild, which may be the player who just bonded it,
        // and stops its current path.
        this.method_5980(null);
        this.method_5942().method_6340();
        // The certificate is used up unless the player's field_7477 ability flag is set.
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }
        player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", new Object[]{BondMobNames.displayName(this)}));
        return class_1269.field_5812;
    }

    /**
     * Damage goes through three ordered checks. A downed mob takes nothing and returns false.
     * Damage that down-immunity blocks leaves exactly 1 health. Damage that would kill is turned
     * into a down. Only in the normal case does the mob pick a new target and get stunned.
     */
    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        if (this.bondcraft$isDowned()) {
            return false;
        }
        // Every later check uses the adjusted amount, so the down and immunity decisions see the
        // same value that super would apply.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            this.method_6033(1.0f);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // When super rejects the damage, for example during invulnerability frames, no sync,
        // highlight or stun happens.
        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            // A stun already in progress is only ever lengthened, never shortened; see
            // bondcraft$startHurtReaction.
            this.bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    @Override
    public void method_6025(float amount) {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * A chain of vetoes run in order. Both the melee hit frame and owner assist call this, so any
     * new rule here also cancels queued hits and assist targets. For example, a tamed mob in
     * FOLLOW mode fails at the behaviour-mode check before the owner checks are reached.
     */
    @Override
    public boolean method_18395(class_1309 target) {
        if (LostBoyNoelEntity.isNpc(target) || BondDownedTargeting.isUnavailableTarget(target)) {
            return false;
        }
        // State vetoes apply to wild and tamed mobs alike: a reserve, downed, recovering,
        // cooling-down or staying mob never attacks.
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isRecovering() || BondDownedTargeting.isCombatReenableCoolingDown(this) || this.bondcraft$isStayMode()) {
            return false;
        }
        if (this.bondcraft$isTamed() && this.bondcraft$getBehaviorMode() != BondBehaviorMode.NORMAL) {
            return false;
        }
        // The owner and mobs sharing the owner are protected only while this mob is tamed; a wild
        // one judges them like anyone else.
        if (this.bondcraft$isTamed() && target instanceof class_1657) {
            class_1657 player = (class_1657)target;
            if (this.isOwner(player)) {
                return false;
            }
        }
        if (this.bondcraft$isTamed() && target instanceof BondTameable) {
            BondTameable other = (BondTameable) target;
            if (this.bondcraft$hasSameOwner(other)) {
                return false;
            }
        }
        // Wild aggression rules can allow a target that the parent check would refuse, so they are
        // asked before super.
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }
        return super.method_18395(target);
    }

    /**
     * The mirror of the owner and same-owner checks in method_18395, so the owner and its other
     * bonded mobs count as allies; everyone else falls back to super.
     */
    @Override
    public boolean method_5722(class_1297 entity) {
        if (this.bondcraft$isTamed() && entity instanceof class_1657) {
            class_1657 player = (class_1657)entity;
            if (this.isOwner(player)) {
                return true;
            }
        }
        if (this.bondcraft$isTamed() && entity instanceof BondTameable) {
            BondTameable other = (BondTameable) entity;
            if (this.bondcraft$hasSameOwner(other)) {
                return true;
            }
        }
        return super.method_5722(entity);
    }

    /**
     * The order matters. Timers tick and recovery is checked before the mode checks, so a mob that
     * recovers this tick acts this same tick. The early returns give downed first priority, then
     * reserve, standby, and follow or recovering or cooling down. Example: a mob that is downed
     * and also in standby takes only the downed branch.
     */
    @Override
    public void method_5773() {
        // Reserve state is synced before super ticks, so this tick's movement already sees the
        // current reserve flag.
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // Reapplied every tick because clients get RESERVE_MODE through synced data without
        // bondcraft$setReserveMode being called.
        this.field_5960 = this.bondcraft$isReserveMode();
        // The flag limits this to one reset per instance; the source string tells client and
        // server apart in BondEntityDimensions.log.
        if (!this.bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }
        // The highlight set to 20 on damage fades by one each tick until it reaches 0.
        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }
        if (this.hurtStunTicks > 0) {
            --this.hurtStunTicks;
            BondHurtReaction.dampMovement(this);
        }
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);
        BondDownedTargeting.tickCombatReenableCooldown(this);
        // Any attack in progress is dropped, so a hit frame can never land while the mob is
        // downed.
        if (this.bondcraft$isDowned()) {
            this.clearPendingAttack();
            BondDownable.stopActions(this);
            return;
        }
        if (this.bondcraft$isReserveMode()) {
            this.clearPendingAttack();
            BondPartyManager.stopReserveActions(this);
            return;
        }
        if (this.bondcraft$getBehaviorMode() == BondBehaviorMode.STANDBY) {
            this.enforceStayMode();
            return;
        }
        // All three states leave the mob without a target, and on both sides without a path. It
        // only keeps up with the owner and never adopts the owner's attackers.
        if (this.bondcraft$getBehaviorMode() == BondBehaviorMode.FOLLOW || this.bondcraft$isRecovering() || BondDownedTargeting.isCombatReenableCoolingDown(this)) {
            this.clearPendingAttack();
            if (!this.method_37908().field_9236) {
                this.method_5980(null);
            }
            this.method_5942().method_6340();
            this.tickOwnerFollowOnly();
            return;
        }
        // Normal mode only. Targets are cleaned up and chosen before tickMeleeAttack, so a hit
        // frame checks against the target that is current this tick.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        this.tickMeleeAttack();
        this.tickOwnerFollowAndTargets();
    }

    /**
     * Advances an attack that startDelayedAttack began. Damage is applied only on the server, and
     * the attack ends once the counter reaches totalAnimTicks().
     */
    private void tickMeleeAttack() {
        if (!this.isAttacking || this.currentAttackPattern == null) {
            return;
        }
        // Keeps 35% of horizontal speed each tick while attacking, so the mob nearly stops during
        // the swing but still falls normally.
        this.method_18799(this.method_18798().method_18805(0.35, 1.0, 0.35));
        ++this.attackAnimTicks;
        if (!this.method_37908().field_9236) {
            for (HitFrame hitFrame : this.currentAttackPattern.hitFrames()) {
                // The counter is raised before this check and starts at 0, so a frame with tick 9
                // fires on the ninth tick after the attack starts; a frame whose tick is above
                // totalAnimTicks() never fires.
                if (hitFrame.tick() != this.attackAnimTicks) continue;
                this.applyAttackHitFrame(hitFrame);
            }
        }
        // Uses >= so the attack still ends if the counter somehow passes the total.
        if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks()) {
            this.clearPendingAttack();
        }
    }

    /**
     * The target was locked when the attack started and is checked again at the moment of impact.
     * If it has died, been downed, left the hitbox or become invalid, the hit is lost; the mob
     * does not switch targets.
     */
    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = this.lockedAttackTarget;
        if (target == null || !target.method_5805() || BondDownedTargeting.isDownedTarget(target) || !BondMeleeHitbox.canHit(this, target, this.currentAttackPattern, hitFrame) || !this.method_18395(target)) {
            return;
        }
        // Particles and knockback follow only a hit that landed, so blocked or rejected hits
        // produce no effect.
        boolean hit = this.doPatternHurtTarget(target, hitFrame.damageMultiplier());
        if (!hit) {
            return;
        }
        BondHitParticles.spawnAttackPatternHit(this, target);
        BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
    }

    // Scales the attack damage attribute for this single hit and restores it afterwards.
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // With a multiplier of 1.0 the attribute is left alone. Otherwise the value is, for
        // example, 3.0 × 1.5 = 4.5 for this one method_6121 call and goes back to 3.0 afterwards;
        // the finally block restores it even if the call throws.
        if (damageMultiplier == 1.0f) {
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
        }
        finally {
            attackDamage.method_6192(original);
        }
    }

    /**
     * Repeats the combat vetoes of method_18395 and also refuses while an attack is running, so
     * only one pattern is ever active at a time. No damage happens here; it only arms
     * tickMeleeAttack and swings the main hand.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isRecovering() || BondDownedTargeting.isCombatReenableCoolingDown(this) || this.bondcraft$getBehaviorMode() != BondBehaviorMode.NORMAL || this.isAttacking) {
            return;
        }
        this.currentAttackPattern = LOST_BOY_NOEL_ATTACK;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        this.field_6011.method_12778(ATTACKING, true);
        this.method_6104(class_1268.field_5808);
    }

    /**
     * Lets the nested melee goal skip starting a new attack while one is still running.
     */
    private boolean isAttackInProgress() {
        return this.isAttacking;
    }

    /**
     * Resets every field of the attack together with the synced flag. Leaving any one of them set
     * would either keep the animation looping or let a stale target be hit.
     */
    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    /**
     * Runs only on the server for a tamed mob whose owner is loaded in the same level. The owner's
     * attacker is preferred over the owner's own target, and any live target cancels following
     * that tick.
     */
    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        if (this.method_37908().field_9236 || !this.bondcraft$isTamed() || ownerUuid == null) {
            return;
        }
        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }
        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();
        if (revenge != null && revenge.method_5805() && this.method_18395(revenge)) {
            this.method_5980(revenge);
        } else if (attack != null && attack.method_5805() && this.method_18395(attack)) {
            this.method_5980(attack);
        }
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }
        double d = this.method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);
        // Teleport to the owner when farther than 12 blocks.
        if (d > 144.0) {
            // Distances are squared, so 144.0 means more than 12 blocks. In that case the mob is
            // moved next to the owner and its path is cleared.
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            this.method_5942().method_6340();
        } else if (d > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.05);
        } else if (d <= stop * stop) {
            this.method_5942().method_6340();
        }
    }

    /**
     * The same distance rules as tickOwnerFollowAndTargets, but the owner's attackers and targets
     * are never taken on; it is used while the mob follows, recovers or cools down.
     */
    private void tickOwnerFollowOnly() {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        if (this.method_37908().field_9236 || !this.bondcraft$isTamed() || ownerUuid == null) {
            return;
        }
        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }
        double d = this.method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);
        if (d > 144.0) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            this.method_5942().method_6340();
        } else if (d > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.05);
        } else if (d <= stop * stop) {
            this.method_5942().method_6340();
        }
    }

    /**
     * Horizontal speed is set to zero while vertical speed is kept, so a standing mob still falls
     * but cannot drift or start an attack.
     */
    private void enforceStayMode() {
        this.clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        this.method_18800(0.0, this.method_18798().field_1351, 0.0);
    }

    /**
     * Returns false when there is no owner, so a wild mob never treats anyone as its owner.
     */
    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * These four entity types are refused as targets before any other check in method_18395.
     */
    private static boolean isNpc(class_1297 entity) {
        return entity instanceof NyanEntity || entity instanceof EilEntity || entity instanceof NagiEntity || entity instanceof RoanEntity;
    }

    // Adds a 20% exp bonus, carrying the fractional part over to later gains.
    private int applyAdaptationExpBonus(int amount) {
        // No bonus is given, and the remainder is left alone, while the mob is wild, dead, downed
        // or recovering. Example: a gain of 3 gives 0.6, so the bonus is 0 and 0.6 is carried; the
        // next gain of 3 gives about 1.2, so the bonus is 1 and about 0.2 is carried.
        if (!this.bondcraft$isTamed() || !this.method_5805() || this.bondcraft$isDowned() || this.bondcraft$isRecovering() || this.bondcraft$getRecoverTimer() > 0) {
            return amount;
        }
        double bonusWithRemainder = amount * 0.2 + this.adaptationExpRemainder;
        int bonus = (int)Math.floor(bonusWithRemainder);
        this.adaptationExpRemainder = bonusWithRemainder - bonus;
        return amount + bonus;
    }

    /**
     * A tamed mob gets its stats from BondStatGrowth without the level-up flag. A wild mob is set
     * back to 18 max health, and any current health above that is cut down to it.
     */
    private void updateMaxHealthForTamedState(String source) {
        if (this.bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
            return;
        }
        class_1324 maxHealth = this.method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            maxHealth.method_6192(WILD_MAX_HEALTH);
            if (this.method_6032() > (float)WILD_MAX_HEALTH) {
                this.method_6033((float)WILD_MAX_HEALTH);
            }
        }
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

    /**
     * Negative values are stored as 0; DOWN_IMMUNITY_TIMER is clamped the same way.
     */
    @Override
    public void bondcraft$setRecoverTimer(int ticks) {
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

    /**
     * Sets the mirrored field at once, so the server need not wait for the next tick's copy in
     * method_5773.
     */
    @Override
    public void bondcraft$setReserveMode(boolean reserveMode) {
        this.field_6011.method_12778(RESERVE_MODE, reserveMode);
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

    /**
     * Puts the mob in the field_18076 pose and refreshes its dimensions. It then rebuilds the
     * bounding box from method_18377 at the current position, so the box matches the fixed 0.6 by
     * 1.8 size.
     */
    @Override
    public void bondcraft$fixDimensions(String source) {
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    /**
     * The bar sits 0.45 above the top of this mob. bondcraft$getHealthBarYOffset does the same
     * sum, but with the height of the entity passed in.
     */
    public float method_51152() {
        return this.method_17682() + 0.45f;
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        return entity.method_17682() + 0.45f;
    }

    /**
     * A squared distance: 256.0 is 16 blocks, matching FOLLOW_ATTACK_RANGE.
     */
    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 256.0;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return false;
    }

    /**
     * Keeps the longer of the remaining and new stun. Example: 12 ticks left and a new 10 gives
     * 12; 5 left and a new 10 gives 10.
     */
    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.adaptation.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.adaptation.effect";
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

    /**
     * Non-positive gains and gains at the level cap are ignored. One call raises the level by at
     * most 1 and throws away any overflow. Example: experience 8, required 10, gain 5 becomes 6
     * with the bonus, giving 14; the level rises, experience goes back to 0, and the extra 4 is
     * lost.
     */
    @Override
    public void bondcraft$addExp(int amount) {
        if (amount <= 0 || this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }
        this.bondExp += this.applyAdaptationExpBonus(amount);
        if (this.bondExp >= this.bondRequiredExp) {
            int oldLevel = this.bondLevel;
            this.bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, this.bondLevel + 1);
            this.bondExp = 0;
            // Required experience grows by a fixed step here and is not recalculated from the
            // level.
            this.bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
        }
    }

    /**
     * Only the level changes; required experience is not recalculated, so callers that jump
     * several levels must also call bondcraft$setRequiredExp.
     */
    @Override
    public void bondcraft$setLevel(int level) {
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    /**
     * A floor of 1 stops a zero threshold from making every gain a level up.
     */
    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        this.bondRequiredExp = Math.max(1, requiredExp);
    }

    /**
     * Base values for the bonded stat path. Bonded max health is 14 while wild health is 18; the
     * other values match the createAttributes defaults.
     */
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
        return BondMobClass.LOWER;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.HUMANOID);
    }

    /**
     * Returning null here means the mob makes no ambient sound; hurt and death sounds are still
     * set.
     */
    @Override
    protected class_3414 method_5994() {
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_15115;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14904;
    }

    /**
     * The controller reads the synced flag, so clients play the attack as soon as ATTACKING is
     * set. Attacking wins over walking, and walking over idle; a transition length of 0 switches
     * animations at once.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_039_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_039_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_039_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Only the way an attack starts is replaced. When the target is in reach and the cooldown is
     * ready, the cooldown resets and the entity's timed pattern begins, so damage arrives later on
     * the hit frame, not at once.
     */
    private static class LostBoyNoelMeleeAttackGoal extends class_1366 {
        private final LostBoyNoelEntity noel;

        LostBoyNoelMeleeAttackGoal(LostBoyNoelEntity noel, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(noel, speedModifier, followingTargetEvenIfNotSeen);
            this.noel = noel;
        }

        @Override
        protected int method_28349() {
            return LOST_BOY_NOEL_ATTACK.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // No new attack starts while one is running or while stunned, so a hit keeps the mob
            // from swinging until hurtStunTicks reaches 0.
            if (this.noel.isAttackInProgress() || this.noel.bondcraft$isHurtStunned()) {
                return;
            }
            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                this.noel.startDelayedAttack(target);
            }
        }

        /**
         * The starting reach comes from the pattern's hitbox, so it matches what
         * BondMeleeHitbox.canHit later requires at the hit frame.
         */
        @Override
        protected double method_6289(class_1309 target) {
            return BondMeleeHitbox.startReachSqr(LOST_BOY_NOEL_ATTACK, target);
        }
    }
}
