/*
 * Runs a flying, bondable insect mob: a wild one attacks players, and a bonded one follows its
 * owner, fights the owner's targets and buffs the owner. All state that the client needs is kept
 * in data-tracker entries that are given defaults in method_5693 and read through the bondcraft$
 * accessors. Level, exp and required exp live in plain fields and persist only through the tag
 * save and load overrides. Each server tick, method_5773 checks downed, reserve and stay mode in
 * that order, and then runs targeting, the bite state machine, the owner aura and owner following.
 * A bite is started by the inner goal, advanced by tickMeleeAttack, resolved by
 * applyAttackHitFrame on its hit frame, and reset by clearPendingAttack.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1314;
import net.minecraft.class_1324;
import net.minecraft.class_1331;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1399;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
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
import net.minecraft.class_5425;
import net.minecraft.class_5819;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ScarvaEntity extends class_1314
        implements GeoEntity,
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
        BondEvolutionInfo,
        BondWildPlayerAggression {
    /**
     * The wild value is the attribute default in createAttributes and is reapplied to untamed mobs
     * in updateMaxHealthForTamedState. The bonded value is only exposed through
     * bondcraft$getBaseMaxHealth.
     */
    private static final double WILD_MAX_HEALTH = 38.0D;
    private static final double BONDED_MAX_HEALTH = 25.0D;
    private static final double BASE_ATTACK_DAMAGE = 4.0D;
    private static final double BASE_ARMOR = 1.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.48D;
    private static final double BASE_FLYING_SPEED = 0.54D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.0D;

    /**
     * Package-visible, and used by method_18377 for every pose, so bondcraft$fixDimensions
     * rebuilds the same 1.2 by 1.0 box.
     */
    static final float HITBOX_WIDTH = 1.2F;
    static final float HITBOX_HEIGHT = 1.0F;
    private static final float EYE_HEIGHT = 0.7F;

    private static final double FOLLOW_ATTACK_RANGE = 16.0D;

    private static final double ATTACK_RANGE = 2.0D;
    private static final double FLIGHT_MIN_HEIGHT = 0.5D;
    private static final double FLIGHT_MAX_HEIGHT = 2.0D;
    private static final double PREFERRED_FLIGHT_HEIGHT = 1.0D;
    /**
     * Squared distance, 6 blocks squared. It is passed through applyPassiveAuraRangeSqr before
     * being compared with method_5858 in tickBattlePheromone.
     */
    private static final double OWNER_AURA_RANGE_SQR = 36.0D;
    /**
     * The aura effect lasts 60 ticks and is granted at most once per 20-tick interval, so
     * successive grants overlap by 40 ticks while the owner stays in range.
     */
    private static final int OWNER_AURA_INTERVAL_TICKS = 20;
    private static final int OWNER_AURA_DURATION_TICKS = 60;
    private static final int DARKWING_DUST_TICKS = 60;
    /**
     * The animation name must match the one registerControllers plays while ATTACKING is set. The
     * single hit frame fires in tickMeleeAttack when attackAnimTicks equals its tick. Its 1.0F
     * multiplier sends doPatternHurtTarget down its direct path.
     */
    private static final AttackPattern SCARVA_BITE = new AttackPattern(
            "scarva_bite",
            "BC_011_Attack",
            ATTACK_RANGE,
            5,
            16,
            28,
            List.of(
                    new HitFrame(10, 1.0F, 0.20D, 0.04D, 0.0D)
            )
    );

    /**
     * Each method_12791 call registers a separate tracker entry for this class, even where two
     * entries share the same serializer. Every entry must get its default in method_5693 before
     * any get or set runs.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(ScarvaEntity.class, class_2943.field_13323);

    /**
     * Stored as an Optional because the tracker holds no null. bondcraft$getOwnerUuid maps an
     * empty value back to null, so callers must null-check it.
     */
    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(ScarvaEntity.class, class_2943.field_13313);
    /**
     * Set to 20 on every accepted hit in method_5643 and counted down by one per tick in
     * method_5773.
     */
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(ScarvaEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(ScarvaEntity.class, class_2943.field_13323);
    /**
     * DOWNED and the two timers after it are only written through the clamped setters.
     * BondDownable reads them from method_5643 and method_5773.
     */
    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(ScarvaEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(ScarvaEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(ScarvaEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(ScarvaEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(ScarvaEntity.class, class_2943.field_13313);
    /**
     * Mirrors the isAttacking field into the tracker, because the animation controller reads only
     * tracked data.
     */
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(ScarvaEntity.class, class_2943.field_13323);

    /**
     * Bond progress is kept in plain fields, not tracker entries. It survives only through
     * method_5652 and method_5749.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * Bite state. Non-null currentAttackPattern and isAttacking are set together in
     * startDelayedAttack and cleared together in clearPendingAttack. lockedAttackTarget fixes whom
     * the hit frame checks, whatever the current target becomes.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks = 0;
    private int attackCooldownTicks = 0;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking = false;
    private int hurtStunTicks = 0;
    /**
     * Not saved, so every new instance, freshly loaded or spawned, runs one BondEntityDimensions
     * reset on its first tick on each side.
     */
    private boolean bondcraftDimensionsFixed = false;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ScarvaEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
        this.field_6207 = new class_1331(this, 10, true);
    }

    @Override
    protected class_1408 method_5965(class_1937 level) {
        class_1407 navigation = new class_1407(this, level);
        navigation.method_6332(false);
        navigation.method_6354(true);
        navigation.method_6331(false);
        return navigation;
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // Ignores the player distance; the decision comes only from BondCraftSpawnRules.
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    protected void method_5693() {
        // super must run first to register the base entries before these ten defaults are added.
        // An untamed, ownerless, active mob is the starting state.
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
        // The bite goal at priority 2 ranks above both priority-8 goals; the control flags set in
        // its constructor decide which goals it can preempt.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new ScarvaFlyingBiteGoal(this));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        // The target selector's only goal here is class_1399. Other targets are set directly by
        // tickOwnerFollowAndTargets and the BondWildTargeting calls in method_5773.
        this.field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Starts from WILD_MAX_HEALTH, so a new mob has wild health until a contract or load runs
        // updateMaxHealthForTamedState.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 0.0D)
                .method_26868(class_5134.field_23720, BASE_FLYING_SPEED);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    public static boolean checkScarvaSpawnRules(
            class_1299<ScarvaEntity> entityType,
            class_5425 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        // Thin wrapper: the class_5425 level is passed where canSpawn expects class_1936, and both
        // defer to BondCraftSpawnRules.
        return canSpawn(entityType, level, spawnType, pos, random);
    }

    public static boolean canSpawn(
            class_1299<ScarvaEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
        // Saves after super, in the same order that method_5749 loads.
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
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);
        // Clamped through BondLeveling, with a fallback to the minimum level when the key is
        // absent.
        this.bondLevel = tag.method_10545("BondcraftLevel")
                ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel"))
                : BONDCRAFT_MIN_LEVEL;
        // Negative stored exp becomes 0.
        this.bondExp = tag.method_10545("BondcraftExp")
                ? Math.max(0, tag.method_10550("BondcraftExp"))
                : BONDCRAFT_INITIAL_EXP;
        // Must follow the level read, because the fallback derives required exp from bondLevel.
        // For example, a tag holding level 3 but no BondcraftRequiredExp gets
        // getRequiredExpForLevel(3). A stored value of 0 or less becomes 1, so addExp never
        // compares against zero.
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // Keeps the rule, shared with the setters, that a max-level mob carries no exp.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        // Runs after the tame data is loaded, so the tamed flag chooses between the BondStatGrowth
        // path and the wild-health reset.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Stay-mode toggling and status display get first claim on the interaction. Only a
        // field_5811 result from both lets the certificate check run.
        class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayModeResult != class_1269.field_5811) {
            return stayModeResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);

        // Any other held item falls through to the superclass.
        if (!stack.method_31574(ModItems.SCARVA_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // On the client, holding a certificate returns field_5812 without changing anything. All
        // taming happens on the server below.
        if (!this.method_37908().field_9236) {
            if (bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(
                        isOwner(player)
                                ? "message.bondcraft.contract.already_tamed"
                                : "message.bondcraft.contract.not_owner"
                ));
                return class_1269.field_5812;
            }
            // Party capacity is checked before any state changes, so a refusal leaves the mob
            // wild.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // The order matters: the tamed flag and owner must be set before
            // updateMaxHealthForTamedState, which branches on the tamed flag, and before the party
            // add.
            bondcraft$setTamed(true);
            bondcraft$setOwnerUuid(player.method_5667());
            bondcraft$getOrCreateAllyId();
            updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");
            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }

            if (this.method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(
                        class_2398.field_11201,
                        this.method_23317(),
                        this.method_23318() + 1.0D,
                        this.method_23321(),
                        6,
                        0.3D,
                        0.5D,
                        0.3D,
                        0.0D
                );
            }

            // Drops whatever the wild mob was targeting and halts its path, so it does not keep
            // attacking after the contract.
            this.method_5980(null);
            this.method_5942().method_6340();

            // The certificate is consumed one at a time, except when the player's
            // method_31549().field_7477 flag is set.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }

            player.method_43496(class_2561.method_43469(
                    "message.bondcraft.contract.success",
                    BondMobNames.displayName(this)
            ));
        }

        return class_1269.field_5812;
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        // A downed mob rejects all damage and returns false, without adjusting it or applying
        // dust.
        if (bondcraft$isDowned()) {
            return false;
        }

        // The attacker may be null; applyDarkwingDust handles that through its instanceof check.
        class_1297 attacker = damageSource.method_5529();

        // The amount is adjusted once, and the adjusted value feeds both down checks and, if
        // neither fires, the superclass call.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        // Immunity path: health is pinned at 1.0 and the method returns true without calling
        // super. No hurt reaction or wild retargeting happens on this path.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            applyDarkwingDust(attacker);
            method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            // Dust is applied before BondDownable.down, because applyDarkwingDust returns early
            // once the mob is downed.
            applyDarkwingDust(attacker);
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Side effects follow only when super accepts the damage. A rejected hit causes no
        // retarget, dust, sync, highlight or stun.
        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            applyDarkwingDust(attacker);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    private void applyDarkwingDust(class_1297 attacker) {
        // Server only, and only while this mob is alive and not downed.
        if (this.method_37908().field_9236 || bondcraft$isDowned() || !this.method_5805()) {
            return;
        }
        if (!(attacker instanceof class_1309 livingAttacker)) {
            return;
        }
        // Skips dead attackers, self-damage, and anything method_5722 treats as a teammate, which
        // includes the owner and same-owner bonded mobs.
        if (!livingAttacker.method_5805() || attacker == this || this.method_5722(attacker)) {
            return;
        }

        // A 60-tick, amplifier-0 class_1294.field_5919 effect. BondTypeSynergyHelper may swap or
        // change it before it is applied to the attacker.
        class_1293 blindness = new class_1293(class_1294.field_5919, DARKWING_DUST_TICKS, 0, false, true, true);
        livingAttacker.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, livingAttacker, blindness));
    }

    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    @Override
    public void method_6025(float amount) {
        // Healing resyncs the party's view of this ally's health after the superclass updates it.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // Hard vetoes come before anything else. A downed target, or this mob being in reserve,
        // downed or in stay mode, blocks targeting even for wild aggression.
        if (BondDownedTargeting.isDownedTarget(target)
                || BondPartyManager.isReserve(this)
                || bondcraft$isDowned()
                || bondcraft$isStayMode()) {
            return false;
        }
        // Wild aggression is checked before the owner and ally exclusions. Those exclusions apply
        // only to tamed mobs, so the order does not let a tamed mob attack its owner unless
        // BondWildTargeting allows it.
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        if (bondcraft$isTamed() && target instanceof class_1657 player && isOwner(player)) {
            return false;
        }

        // Bonded mobs sharing an owner never target each other.
        if (bondcraft$isTamed() && target instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return false;
        }
        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        // The owner and same-owner bonded mobs count as teammates, which is what applyDarkwingDust
        // relies on to skip them.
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
        // Reserve state is synced from the party before super, so this tick's logic sees the
        // current value.
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        this.method_5875(true);
        // field_5960 is copied from the reserve flag every tick, so it stays in step even when the
        // tracker value changes on the client.
        this.field_5960 = bondcraft$isReserveMode();

        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236
                    ? "client_initial_tick"
                    : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }

        // The decrement stops at 0, so the highlight lasts 20 ticks after the last hit.
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }

        // Cooldown and stun count down before the downed and reserve returns, so both keep running
        // while the mob is downed or benched.
        if (attackCooldownTicks > 0) {
            attackCooldownTicks--;
        }
        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed and reserve states end the tick before flight, so the mob gets no hover lift and
        // any half-finished bite is dropped.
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

        // Flight runs before the stay-mode return, so a mob told to stay still hovers at its
        // preferred height.
        flightHeightTick();

        if (bondcraft$isStayMode()) {
            enforceStayMode();
            return;
        }

        // Invalid or downed targets are cleared before the bite advances, so the goal and the hit
        // frame see the cleaned-up target.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        tickMeleeAttack();
        tickBattlePheromone();
        tickOwnerFollowAndTargets();
    }

    private void tickMeleeAttack() {
        // Idle unless a bite is in progress.
        if (!isAttacking || currentAttackPattern == null) {
            return;
        }

        double horizontalFactor = 0.45D;
        // Damps velocity every tick of the bite, horizontal to 45% and vertical to 85%, so the mob
        // nearly stops while it strikes.
        method_18799(method_18798().method_18805(horizontalFactor, 0.85D, horizontalFactor));

        // Incremented before the frame check, so the first compared tick is 1 and a frame at tick
        // 10 fires on the tenth tick after the start.
        attackAnimTicks++;

        // Damage is resolved only on the server. The client still advances and clears the counter,
        // but only its tracker-driven animation matters there.
        if (!this.method_37908().field_9236) {
            for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == attackAnimTicks) {
                    applyAttackHitFrame(hitFrame);
                }
            }
        }

        // The bite ends when the counter reaches the pattern's total. The cooldown, already set at
        // the start, keeps running separately.
        if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
            clearPendingAttack();
        }
    }

    private void flightHeightTick() {
        // A grounded mob gets a 0.08 upward kick so it lifts off instead of walking.
        if (method_24828()) {
            method_18799(method_18798().method_1031(0.0D, 0.08D, 0.0D));
        }

        // Scan down at most 12 blocks through air to find the ground below.
        class_2338 ground = method_24515();
        int i = 0;
        while (i < 12 && this.method_37908().method_8320(ground.method_10074()).method_26215()) {
            ground = ground.method_10074();
            i++;
        }
        // Height is measured from ground.y, the bottom of the air block resting on the ground. If
        // the scan stops at y 65, groundTopY is 65, and at y 66.2 heightFromGround is 1.2.
        double groundTopY = ground.method_10264();

        double heightFromGround = this.method_23318() - groundTopY;
        double desiredHeight = PREFERRED_FLIGHT_HEIGHT;
        class_1309 target = this.method_5968();
        // Near a target the desired height becomes max(0.5, min(1.0, 0.75)) = 0.75, which lowers
        // the hover toward bite level.
        if (target != null && this.method_5858(target) <= FOLLOW_ATTACK_RANGE) {
            desiredHeight = Math.max(FLIGHT_MIN_HEIGHT, Math.min(PREFERRED_FLIGHT_HEIGHT, 0.75D));
        }

        double deltaY;
        // Three bands. Below 0.5, the climb is (0.5 - h) * 0.12, capped at 0.10; h = 0 gives 0.06.
        // Above 2.0, the descent is (h - 2.0) * 0.16, capped at 0.16; h = 2.5 gives -0.08 and h =
        // 3 gives -0.16.
        if (heightFromGround < FLIGHT_MIN_HEIGHT) {
            deltaY = Math.min(0.10D, (FLIGHT_MIN_HEIGHT - heightFromGround) * 0.12D);
        } else if (heightFromGround > FLIGHT_MAX_HEIGHT) {
            deltaY = -Math.min(0.16D, (heightFromGround - FLIGHT_MAX_HEIGHT) * 0.16D);
        } else {
            // Inside the band the correction is the error times 0.04, clamped to ±0.07; with
            // desired 1.0 and h = 1.5 that is -0.02. A ±0.01 sine bob is added, phased by the
            // entity id so that mobs do not bob in sync.
            double heightError = desiredHeight - heightFromGround;
            deltaY = Math.max(-0.07D, Math.min(0.07D, heightError * 0.04D));
            deltaY += Math.sin((this.field_6012 + this.method_5628()) * 0.1D) * 0.01D;
        }

        class_243 velocity = method_18798();
        // Existing vertical speed is kept at 72% before the correction is added, which damps
        // oscillation. Horizontal speed is left as it is.
        method_18800(velocity.field_1352, (velocity.field_1351 * 0.72D) + deltaY, velocity.field_1350);
    }

    private void tickBattlePheromone() {
        // Server-only, once per interval tick, for tamed mobs that are not downed.
        if (this.method_37908().field_9236
                || !BondTypeSynergyHelper.isPassiveIntervalTick(this, OWNER_AURA_INTERVAL_TICKS)
                || !bondcraft$isTamed()
                || bondcraft$isDowned()) {
            return;
        }

        UUID ownerUuid = bondcraft$getOwnerUuid();
        if (ownerUuid == null) {
            return;
        }

        // The owner is looked up only in this mob's level, so an owner in another level or
        // unloaded gets no aura.
        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null || !owner.method_5805()) {
            return;
        }

        // The range is first adjusted by BondTypeSynergyHelper. The owner gets a 60-tick,
        // amplifier-0 class_1294.field_5910 effect.
        if (this.method_5858(owner) <= BondTypeSynergyHelper.applyPassiveAuraRangeSqr(this, OWNER_AURA_RANGE_SQR)) {
            owner.method_6092(new class_1293(class_1294.field_5910, OWNER_AURA_DURATION_TICKS, 0, false, true, true));
        }
    }

    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // Server only, tamed only, with an owner UUID set.
        if (this.method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        class_1309 ownerAttackTarget = owner.method_6052();
        class_1309 ownerRevengeTarget = owner.method_6065();
        // The owner's method_6065 target is preferred over its method_6052 target. Both must be
        // alive and pass method_18395, so the owner, same-owner allies and downed mobs are never
        // adopted.
        if (ownerRevengeTarget != null && ownerRevengeTarget.method_5805() && method_18395(ownerRevengeTarget)) {
            this.method_5980(ownerRevengeTarget);
        } else if (ownerAttackTarget != null && ownerAttackTarget.method_5805() && method_18395(ownerAttackTarget)) {
            this.method_5980(ownerAttackTarget);
        }

        // Following pauses while the mob has a live target, so combat takes over from staying near
        // the owner.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        double distanceSqr = this.method_5858(owner);
        double followDistance = BondFollowDistances.followDistance(this);
        double stopDistance = BondFollowDistances.stopDistance(this);
        // 144 is 12 blocks squared. Beyond it the mob is moved straight to the follow position,
        // one block above it, and its path is cleared rather than walked.
        if (distanceSqr > 144.0D) {
            class_243 followPos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(followPos.field_1352, followPos.field_1351 + 1.0D, followPos.field_1350);
            this.method_5942().method_6340();
        } else if (distanceSqr > followDistance * followDistance) {
            class_243 followPos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(followPos.field_1352, followPos.field_1351 + 1.0D, followPos.field_1350, 1.0D);
        } else if (distanceSqr <= stopDistance * stopDistance) {
            this.method_5942().method_6340();
        }
    }

    private void startDelayedAttack(class_1309 target) {
        // Refuses while benched, downed, staying, or already mid-bite, so an active bite is never
        // restarted.
        if (BondPartyManager.isReserve(this)
                || bondcraft$isDowned()
                || bondcraft$isStayMode()
                || isAttacking) {
            return;
        }

        // The pattern, counter, locked target and both attacking flags are set together.
        // clearPendingAttack undoes all of them except the cooldown.
        this.currentAttackPattern = SCARVA_BITE;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        this.field_6011.method_12778(ATTACKING, true);
        // Cooldown starts with the bite, not after it, so it counts down during the animation too.
        this.attackCooldownTicks = SCARVA_BITE.cooldownTicks();
        this.method_6104(class_1268.field_5808);
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        // Uses the target locked at start, not the current one, so a retarget mid-bite does not
        // move the hit.
        class_1309 target = this.lockedAttackTarget;

        // A state change during the wind-up cancels the hit, even though the animation continues
        // until the end.
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode()) {
            logAttackDebug(currentAttackPattern, hitFrame, target, Double.NaN, "miss");
            return;
        }

        double distanceSqr = target == null ? Double.MAX_VALUE : this.method_5858(target);
        // The checks short-circuit in order, so damage through doPatternHurtTarget runs only after
        // the range, hitbox and targeting checks all pass.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            // Particles and knockback are applied only on a successful hit.
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }

        logAttackDebug(currentAttackPattern, hitFrame, target, distanceSqr, hit ? "hit" : "miss");
    }

    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // The usual multiplier of 1.0F uses the attribute unchanged.
        if (damageMultiplier == 1.0F) {
            return method_6121(target);
        }

        class_1324 attackDamage = method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return method_6121(target);
        }

        // For other multipliers the attribute's method_6201 value is swapped in for the call and
        // restored in finally, even if method_6121 throws. With a base of 4.0 and a multiplier of
        // 1.5, the call sees 6.0 and the base goes back to 4.0.
        double originalValue = attackDamage.method_6201();
        attackDamage.method_6192(originalValue * damageMultiplier);
        try {
            return method_6121(target);
        } finally {
            attackDamage.method_6192(originalValue);
        }
    }

    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
        // Resetting the tracked flag lets the animation controller leave its attack branch on the
        // client.
        this.field_6011.method_12778(ATTACKING, false);
    }

    private void logAttackDebug(
            AttackPattern pattern,
            HitFrame hitFrame,
            class_1309 target,
            double distanceSqr,
            String result
    ) {
        return;
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // Null-safe: with no owner set, no player counts as owner.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private void enforceStayMode() {
        clearPendingAttack();
        // Only the server clears the target. Navigation and horizontal motion are stopped on both
        // sides so the client does not drift.
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        // Vertical speed is kept, so the lift computed by flightHeightTick earlier in the same
        // tick still applies.
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
    }

    @Override
    public boolean method_5810() {
        // In reserve mode both of these overrides return false regardless of super.
        return !bondcraft$isReserveMode() && super.method_5810();
    }

    @Override
    public boolean method_5863() {
        return !bondcraft$isReserveMode() && super.method_5863();
    }

    private void updateMaxHealthForTamedState(String source) {
        // Tamed mobs hand health to BondStatGrowth. Untamed ones get a fixed 38 maximum, and any
        // current health above it is cut down, so 45 becomes 38.
        if (bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
            return;
        }

        class_1324 maxHealth = this.method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            maxHealth.method_6192(WILD_MAX_HEALTH);
            if (this.method_6032() > WILD_MAX_HEALTH) {
                this.method_6033((float) WILD_MAX_HEALTH);
            }
        }
    }

    @Override
    public boolean bondcraft$isTamed() {
        return this.field_6011.method_12789(TAMED);
    }

    @Override
    public UUID bondcraft$getOwnerUuid() {
        // Maps the empty Optional to null. Callers such as isOwner and tickBattlePheromone check
        // for it.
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
        // Negative values are stored as 0, here and in setDownImmunityTimer.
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
        // Sets field_5960 immediately rather than waiting for the next tick's copy in method_5773.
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
        // Not clamped; the tick countdown only decrements while the value is above 0.
        this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    @Override
    public void bondcraft$fixDimensions(String source) {
        // The pose is reset before the dimensions are recomputed. The box is then rebuilt at the
        // current position from the field_18076 pose size, which method_18377 returns for every
        // pose.
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(
                this.method_23317(),
                this.method_23318(),
                this.method_23321()
        ));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // Places the bar 0.55 above the given entity's height; at height 1.0 that is 1.55.
        return entity.method_17682() + 0.55F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 16 blocks squared.
        return 256.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Takes the larger value, so a weaker hit never shortens a stun already running.
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.battle_pheromone.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.battle_pheromone.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.scarva_darkwing_dust.wild.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.scarva_darkwing_dust.bond.effect";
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
        // Non-positive amounts and max-level mobs gain nothing.
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        bondExp += amount;
        // At most one level per call. Exp resets to 0 rather than carrying the remainder: 8 of 10
        // plus 5 gives a level up, with exp 0 and required exp 10 plus the increment.
        if (bondExp >= bondRequiredExp) {
            int oldLevel = bondLevel;
            bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, bondLevel + 1);
            bondExp = 0;
            bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            // Stats are regrown before the health sync, so the party sees the new maximum. The
            // owner is then told the old and new levels.
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // Required exp is not recomputed here; setRequiredExp must be called separately.
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // A max-level mob always stores 0; otherwise negative input becomes 0.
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
        return Set.of(BondMobType.INSECT);
    }

    @Override
    public String bondcraft$getEvolutionTargetId() {
        return "carvas";
    }

    @Override
    public String bondcraft$getEvolutionTargetNameKey() {
        return "entity.bondcraft.carvas";
    }

    @Override
    protected class_3414 method_5994() {
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_14657;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14579;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The transition argument is 0. Because the controller reads the tracked ATTACKING entry,
        // the client plays the bite once and otherwise chooses between the moving loop and the
        // idle loop.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_011_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_011_Fry"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_011_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Drives the approach and the bite start. Damage and timing stay in the entity's own tick
     * methods.
     */
    private static class ScarvaFlyingBiteGoal extends class_1352 {
        private final ScarvaEntity scarva;

        private ScarvaFlyingBiteGoal(ScarvaEntity scarva) {
            this.scarva = scarva;
            // Claims the field_18405 and field_18406 controls, so lower-priority goals that need
            // them are held off while a target exists.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1309 target = scarva.method_5968();
            // Active only for a live target that method_18395 accepts, so stay mode, reserve and
            // downed state also turn the goal off.
            return target != null && target.method_5805() && scarva.method_18395(target);
        }

        @Override
        public void method_6268() {
            class_1309 target = scarva.method_5968();
            if (target == null) {
                return;
            }

            scarva.method_5988().method_6226(target, 30.0F, 30.0F);
            // During a bite the goal only turns the head. tickMeleeAttack owns the rest of the
            // sequence.
            if (scarva.isAttacking) {
                return;
            }

            // Once in bite range the mob stops moving, and starts a bite only after the cooldown
            // ends, when it is not stunned and when method_6057 accepts the target. Otherwise it
            // simply waits in place.
            if (BondMeleeHitbox.canStartAttack(scarva, target, SCARVA_BITE)) {
                scarva.method_5942().method_6340();
                if (scarva.attackCooldownTicks <= 0 && !scarva.bondcraft$isHurtStunned() && scarva.method_6057(target)) {
                    scarva.startDelayedAttack(target);
                }
                return;
            }

            // Aims at 45% of the target's height, capped at one block: a target 1.8 tall gives
            // 0.81 and one 3.0 tall gives 1.0. It then navigates there at speed 1.18.
            double targetY = target.method_23318() + Math.min(target.method_17682() * 0.45D, 1.0D);
            scarva.method_5942().method_6337(
                    target.method_23317(),
                    targetY,
                    target.method_23321(),
                    1.18D
            );
        }
    }
}
