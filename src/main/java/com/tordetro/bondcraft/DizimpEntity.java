/*
 * Defines a tameable creature animated with GeckoLib, and hooks its taming, downed handling, party
 * membership and passive aura into the shared Bond helpers. Most flags that are saved or shown on
 * clients live in tracked keys registered in method_5693 and read through the bondcraft$
 * accessors, while level, experience and attack progress are plain fields. Each tick in
 * method_5773 counts down timers, stops early when downed, in reserve or staying, and otherwise
 * runs the melee timeline, the aura pulse and owner following, in that order.
 * DizimpMeleeAttackGoal only starts an attack; tickMeleeAttack applies damage later, at the
 * pattern's hit frame. Using a DIZIMP_BOND_CERTIFICATE on a wild one binds it to that player
 * through method_5992.
 */
package com.tordetro.bondcraft;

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
import net.minecraft.class_238;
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
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Each Bond interface is satisfied by the bondcraft$ methods further down. Most of them read or
 * write a tracked key, so the value reaches clients, while the leveling methods work on plain int
 * fields that only the save and load methods persist.
 */
public class DizimpEntity extends class_1314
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
        BondWildPlayerAggression {

    /*
     * Dizimp
     * Model: BC_016
     *
     * Animation keys:
     * - Walk: BC_016_Walk
     * - Attack: BC_016_Attack
     * - Idle: BC_016_Idle
     *
     * Vertigo Presence passive (every 40 ticks):
     * - Wild: applies Nausea to nearby players and the current target.
     * - Amplifier 0.
     * - Duration 100 ticks.
     * - Bonded: clears Nausea from the owner within range.
     *
     * Melee pattern:
     * - BC_016_Attack total ticks: 28.
     * - Default delayed hit frame: tick 9.
     */

    private static final double WILD_MAX_HEALTH = 18.0D;
    /**
     * The wild value of 18 is set in createAttributes and again by updateMaxHealthForTamedState,
     * while this bonded value of 14 is only handed out through bondcraft$getBaseMaxHealth. A newly
     * bonded Dizimp can therefore end up with less maximum health than it had while wild,
     * depending on what BondStatGrowth.apply computes.
     */
    private static final double BONDED_MAX_HEALTH = 14.0D;
    private static final double BASE_ATTACK_DAMAGE = 2.0D;
    private static final double BASE_ARMOR = 0.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.27D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.0D;
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;
    /**
     * The raw range is never used as-is: both aura branches first pass it through
     * BondTypeSynergyHelper. Unmodified, 16 blocks becomes a squared limit of 256.
     */
    private static final double AURA_RANGE = 16.0D;
    private static final int AURA_INTERVAL_TICKS = 40;
    private static final int NAUSEA_TICKS = 100;
    /**
     * Used only in the tamed branch of tickVertigoAura, so the cleanse can reach no one but the
     * owner, and only while bonded.
     */
    private static final BondPassiveAuraTargetRules VERTIGO_OWNER_CLEANSE_TARGET_RULES =
            BondPassiveAuraTargetRules.builder().onlyOwner().requiresBonded().build();
    /**
     * Package-private so other code in this package can read the same size. method_18377 returns
     * it for every pose, so the box never changes with pose.
     */
    static final float HITBOX_WIDTH = 0.8F;
    static final float HITBOX_HEIGHT = 1.2F;
    private static final float EYE_HEIGHT = 0.85F;

    /**
     * The same pattern serves three places: the goal's cooldown and start reach, the hit frame
     * timeline in tickMeleeAttack, and the hitbox check in applyAttackHitFrame. Its
     * totalAnimTicks() value ends the attack, and the single HitFrame fires only on the tick whose
     * number matches its tick() exactly.
     */
    private static final AttackPattern DIZIMP_HORN_POKE = new AttackPattern(
            "dizimp_horn_poke",
            "BC_016_Attack",
            1.5D,
            5,
            20,
            28,
            List.of(
                    new HitFrame(9, 1.00F, 0.15D, 0.02D, 0.00D)
            )
    );

    /**
     * Each key comes from its own method_12791 call, so keys sharing a serializer, such as the
     * five Boolean flags, are still separate values. A new key has to be given a starting value in
     * method_5693 before it is read.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(DizimpEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(DizimpEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(DizimpEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(DizimpEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(DizimpEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(DizimpEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(DizimpEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(DizimpEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(DizimpEntity.class, class_2943.field_13313);
    /**
     * Mirrors the isAttacking field for the animation controller, which reads only this key.
     * Without it the attack animation would not show on other sides.
     */
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(DizimpEntity.class, class_2943.field_13323);

    /**
     * Holds the GeckoLib animation state; getAnimatableInstanceCache returns this single instance.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Plain fields that are not tracked, so they persist only through method_5652 and method_5749.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * State of one attack. startDelayedAttack fills it in and clearPendingAttack empties it.
     * lockedAttackTarget is fixed when the attack starts, so the hit frame strikes the creature
     * chosen at wind-up even if the current target changes in between.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Neither field is saved. A reloaded Dizimp starts with no stun, and it repeats the dimension
     * reset on its first tick.
     */
    private int hurtStunTicks;
    private boolean bondcraftDimensionsFixed;

    public DizimpEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    /**
     * Gives every key declared above its starting value: false for flags, empty for UUIDs, and 0
     * for counters. The saved values are applied later, in method_5749.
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
     * Only DizimpMeleeAttackGoal is a custom goal; it sits at priority 2 in field_6201. The single
     * goal in field_6185 takes part in choosing the target.
     */
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new DizimpMeleeAttackGoal(this, 1.0D, false));
        this.field_6201.method_6277(6, new class_1394(this, 0.80D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Sets the wild maximum health of 18. The last attribute, class_5134.field_23722, is set to
     * 0.0. Bonded values are applied later through BondStatGrowth.apply.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 0.0D);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    /**
     * The distance to the closest player is ignored; the shared spawn rules alone decide.
     */
    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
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

    /**
     * Defers to the shared natural spawn rule, with nothing specific to Dizimp.
     */
    public static boolean canSpawn(
            class_1299<DizimpEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * The Bond helper blocks are written first, then the three leveling ints under the keys that
     * method_5749 reads back.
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
    }

    /**
     * Loads in the same order as saving. Missing or out-of-range numbers are repaired: a saved exp
     * of -5 becomes 0, a saved required exp of 0 becomes 1, and a missing required exp is computed
     * from the loaded level. Health and dimensions are set again last, because the loaded tamed
     * flag decides which health rule applies.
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
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // At the level cap, experience is forced to 0 so that saved progress cannot sit above the
        // cap.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    /**
     * Three handlers are tried in order: stay toggle, status display, then the certificate. Any
     * result other than field_5811 from the first two ends the interaction. Items other than the
     * certificate fall through to the parent method.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1269 stayResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayResult != class_1269.field_5811) {
            return stayResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.DIZIMP_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // The client returns field_5812 before any state changes, so only the server does the
        // binding.
        if (this.method_37908().field_9236) {
            return class_1269.field_5812;
        }

        if (this.bondcraft$isTamed()) {
            player.method_43496(class_2561.method_43471(this.isOwner(player)
                    ? "message.bondcraft.contract.already_tamed"
                    : "message.bondcraft.contract.not_owner"));
            return class_1269.field_5812;
        }

        // The party capacity check runs before any tamed state is set, so a refused contract
        // leaves the Dizimp wild and the certificate unused.
        if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
            player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
            return class_1269.field_5812;
        }

        // The owner and ally id must be set before updateMaxHealthForTamedState, which takes the
        // tamed path only once the tamed flag is true. Party slot assignment happens only for
        // class_3222 players.
        this.bondcraft$setTamed(true);
        this.bondcraft$setOwnerUuid(player.method_5667());
        this.bondcraft$getOrCreateAllyId();
        this.updateMaxHealthForTamedState("contract");
        BondEntityDimensions.reset(this, "contract");

        if (player instanceof class_3222 serverPlayer) {
            BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
        }

        if (this.method_37908() instanceof class_3218 serverLevel) {
            serverLevel.method_14199(
                    class_2398.field_11201,
                    this.method_23317(),
                    this.method_23318() + 0.8D,
                    this.method_23321(),
                    6,
                    0.25D,
                    0.40D,
                    0.25D,
                    0.0D
            );
        }

        // Clears the value that method_5968 reads back, and stops the current path, so a fight the
        // creature started while wild does not go on against its new owner.
        this.method_5980(null);
        this.method_5942().method_6340();

        // The certificate is used up unless the player's field_7477 ability flag is set.
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }

        player.method_43496(class_2561.method_43469(
                "message.bondcraft.contract.success",
                BondMobNames.displayName(this)
        ));
        return class_1269.field_5812;
    }

    /**
     * Downed Dizimps ignore all damage. Otherwise the amount is adjusted first, then two checks
     * run before normal damage: down immunity pins health at 1.0, and a would-be death turns into
     * a down. Both of these return true, so the hit counts as landed, and both still sync party
     * health and start the 20-tick highlight. Only normal damage triggers retargeting and the hurt
     * stun.
     */
    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        if (this.bondcraft$isDowned()) {
            return false;
        }

        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            this.method_6033(1.0F);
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

        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            this.bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    /**
     * Every heal is pushed to party health so party displays stay current.
     */
    @Override
    public void method_6025(float amount) {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Order matters: downed targets, reserve, downed, and stay mode block everything before any
     * other rule. The wild attack rule is asked next and can return true before the owner and
     * same-owner exclusions are reached.
     */
    @Override
    public boolean method_18395(class_1309 target) {
        if (BondDownedTargeting.isDownedTarget(target) || BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode()) {
            return false;
        }
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }
        if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player)) {
            return false;
        }
        if (this.bondcraft$isTamed() && target instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) {
            return false;
        }
        return super.method_18395(target);
    }

    /**
     * The owner and every Bond creature with the same owner are reported as allied, in addition to
     * whatever the parent method allows.
     */
    @Override
    public boolean method_5722(class_1297 entity) {
        if (this.bondcraft$isTamed() && entity instanceof class_1657 player && this.isOwner(player)) {
            return true;
        }
        if (this.bondcraft$isTamed() && entity instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) {
            return true;
        }
        return super.method_5722(entity);
    }

    /**
     * On the server, reserve state is synced before the parent tick, and field_5960 then follows
     * the reserve flag each tick.
     */
    @Override
    public void method_5773() {
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        this.field_5960 = this.bondcraft$isReserveMode();

        // Runs once per loaded instance on each side, because the flag is not saved; the string
        // only labels the side for BondEntityDimensions.
        if (!this.bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236
                    ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }

        // Both countdowns run before the downed and reserve early returns, so a highlight or stun
        // still runs out while incapacitated.
        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }
        if (this.hurtStunTicks > 0) {
            this.hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        // Timers tick and recovery is checked before testing the downed flag, so a Dizimp that
        // recovers this tick goes on to act in the same tick.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);
        // Each early return cancels any pending attack first, so a hit frame cannot land after the
        // Dizimp becomes downed, enters reserve, or is told to stay.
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
        if (this.bondcraft$isStayMode()) {
            this.enforceStayMode();
            return;
        }
        // Invalid and downed targets are cleared before tickMeleeAttack, but an attack already
        // running keeps its own lockedAttackTarget, and applyAttackHitFrame checks that target
        // again.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        this.tickMeleeAttack();
        this.tickVertigoAura();
        this.tickOwnerFollowAndTargets();
    }

    /**
     * Runs only on the server, and only on ticks that BondTypeSynergyHelper accepts as pulse ticks
     * for the 40-tick interval.
     */
    private void tickVertigoAura() {
        // Interval: 40 ticks.
        // Effect: Nausea amplifier 0 for 100 ticks.
        //
        // Side rule:
        // - Wild Dizimp: apply Nausea to nearby players and the current target within range.
        // - Bonded Dizimp: clear Nausea from the owner within range.
        if (this.method_37908().field_9236 || !BondTypeSynergyHelper.isPassiveIntervalTick(this, AURA_INTERVAL_TICKS)) {
            return;
        }

        if (this.bondcraft$isTamed()) {
            UUID ownerUuid = this.bondcraft$getOwnerUuid();
            if (ownerUuid == null) {
                return;
            }
            // The owner is looked up by UUID in the current level only, so an owner elsewhere is
            // not found and nothing happens. The owner is cleansed only when in range, currently
            // affected by field_5916, and accepted by the aura rules.
            class_1657 owner = this.method_37908().method_18470(ownerUuid);
            double auraRangeSqr = BondTypeSynergyHelper.applyPassiveAuraRangeSqr(this, AURA_RANGE * AURA_RANGE);
            if (owner != null
                    && this.method_5858(owner) <= auraRangeSqr
                    && owner.method_6059(class_1294.field_5916)
                    && BondPassiveAuraTargeting.canTarget(this, owner, VERTIGO_OWNER_CLEANSE_TARGET_RULES)) {
                owner.method_6016(class_1294.field_5916);
            }
            return;
        }

        // The range is adjusted once and then used twice: as the inflation of the bounding box
        // and, squared, as the exact distance limit. With no adjustment the box grows by 16 on
        // each side and the limit is 256.
        double auraRange = BondTypeSynergyHelper.applyPassiveAuraRange(this, AURA_RANGE);
        double auraRangeSqr = auraRange * auraRange;
        class_238 area = this.method_5829().method_1014(auraRange);
        class_1309 target = this.method_5968();

        // The filter drops players for whom method_5805 is false, method_7337 is true, or
        // method_7325 is true, before any distance check.
        for (class_1657 player : this.method_37908().method_8390(class_1657.class, area, nearby ->
                nearby.method_5805() && !nearby.method_7337() && !nearby.method_7325())) {
            // Players beyond the squared range are skipped unless they are the target, whether or
            // not a target exists.
            if (player != target && this.method_5858(player) > auraRangeSqr) {
                continue;
            }
            this.applyVertigoMalice(player);
        }

        // A target that is not a player is reached only here, and only within the squared range.
        if (target != null && target.method_5805() && this.method_5858(target) <= auraRangeSqr) {
            this.applyVertigoMalice(target);
        }
    }

    /**
     * A new effect instance is built for each recipient, with 100 ticks and amplifier 0, and
     * BondTypeSynergyHelper may change it before it is applied.
     */
    private void applyVertigoMalice(class_1309 target) {
        class_1293 nausea = new class_1293(class_1294.field_5916, NAUSEA_TICKS, 0, false, true, true);
        target.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, target, nausea));
    }

    /**
     * The counter is increased before frames are compared, so the first tick after the start
     * counts as 1. With the header's frame at tick 9 and length 28, damage lands on the ninth tick
     * and the attack clears on the twenty-eighth. Only the server applies frames, but the counter
     * and the clearing run wherever isAttacking is set.
     */
    private void tickMeleeAttack() {
        if (!this.isAttacking || this.currentAttackPattern == null) {
            return;
        }

        this.attackAnimTicks++;

        // Server applies the actual damage.
        if (!this.method_37908().field_9236) {
            for (HitFrame hitFrame : this.currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == this.attackAnimTicks) {
                    this.applyAttackHitFrame(hitFrame);
                }
            }
        }

        if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks()) {
            this.clearPendingAttack();
        }
    }

    /**
     * The checks short-circuit in order, so damage is dealt only after the target is confirmed
     * alive, not downed, inside the pattern hitbox, and still a valid target. This covers a target
     * that became an ally or went down during the wind-up. Particles and knockback follow only a
     * successful hit.
     */
    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = this.lockedAttackTarget;

        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, this.currentAttackPattern, hitFrame)
                && this.method_18395(target)
                && this.doPatternHurtTarget(target, hitFrame.damageMultiplier());

        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(
                    this,
                    target,
                    hitFrame.knockback(),
                    hitFrame.verticalKnockback()
            );
        }
    }

    /**
     * For a multiplier other than 1.0, the value read by method_6201 is scaled for one attack and
     * restored in finally, even if the attack throws. Example: 2.0 with a multiplier of 0.5
     * becomes 1.0 during the call, then returns to 2.0. Without an attribute instance, the
     * unscaled attack is used.
     */
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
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
            attackDamage.method_6192(original);
        }
    }

    /**
     * Refuses to start while in reserve, downed, staying, or already attacking, so a second start
     * cannot reset a running timeline. The ATTACKING key is set together with the field so that
     * clients play the animation.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode() || this.isAttacking) {
            return;
        }

        this.currentAttackPattern = DIZIMP_HORN_POKE;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        this.field_6011.method_12778(ATTACKING, true);
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return this.isAttacking;
    }

    /**
     * Resets all attack fields and the tracked flag together. It is called when the pattern ends
     * and by every state that must cancel an attack.
     */
    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    /**
     * Server only, and only for a tamed Dizimp whose owner is loaded in the same level. The
     * creature that last attacked the owner wins over the owner's own last target, and each is
     * adopted only while alive and allowed by method_18395.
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

        // While a live target exists, following is skipped entirely, so the melee goal keeps
        // control of movement.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        double ownerDistanceSqr = this.method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);
        // Three distance bands: beyond 12 blocks (144 squared) it teleports to the follow
        // position, beyond the follow distance it walks there at speed 1.0, and within the stop
        // distance it halts. Example: an owner 13 blocks away gives 169, which is more than 144,
        // so it teleports. Between the stop and follow distances the current path is left alone.
        if (ownerDistanceSqr > 12.0D * 12.0D) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            this.method_5942().method_6340();
        } else if (ownerDistanceSqr > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.0D);
        } else if (ownerDistanceSqr <= stop * stop) {
            this.method_5942().method_6340();
        }
    }

    /**
     * Runs every tick while staying. It cancels attacks, clears the target on the server, halts
     * the path and zeroes horizontal velocity, keeping the vertical part so the Dizimp can still
     * fall.
     */
    private void enforceStayMode() {
        this.clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
    }

    /**
     * A missing owner UUID means no player is the owner.
     */
    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * Tamed Dizimps take their stats from BondStatGrowth. Wild ones are reset to 18 maximum
     * health, and current health is lowered to fit: 20 becomes 18, while 10 stays at 10.
     */
    private void updateMaxHealthForTamedState(String source) {
        if (this.bondcraft$isTamed()) {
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
     * Negative values are clamped to 0 here and in the immunity setter, so the timers never hold
     * negative values.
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
     * Sets field_5960 right away, rather than waiting for method_5773 to copy the flag on the next
     * tick.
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
     * The order matters: it clears state with method_7217(false), forces pose field_18076,
     * recalculates with method_18382 and method_23311, then rebuilds the box from method_18377 at
     * the current position. BondEntityDimensions.log records which caller triggered it.
     */
    @Override
    public void bondcraft$fixDimensions(String source) {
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

    /**
     * Places the bar 0.45 above the height reported by self.
     */
    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 self) {
        return self.method_17682() + 0.45F;
    }

    /**
     * 256 is 16 squared, the same distance as the unmodified aura range.
     */
    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 256.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    /**
     * A new stun extends but never adds: 5 remaining ticks with a new 10 gives 10, and 12
     * remaining with a new 10 stays 12.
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
        return "passive.bondcraft.vertigo_presence.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.vertigo_presence.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.dizimp_vertigo_malice.wild.effect";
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
     * Gains at most one level per call, and any excess experience is dropped. Example: required
     * 10, exp 8, adding 5 gives 13, so the level rises by one, exp becomes 0 (3 are lost), and
     * required becomes 10 plus BONDCRAFT_REQUIRED_EXP_INCREMENT. Required experience grows by that
     * increment and is not computed again from the level.
     */
    @Override
    public void bondcraft$addExp(int amount) {
        if (amount <= 0 || this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }
        this.bondExp += amount;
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

    /**
     * Only clamps the level and zeroes experience at the cap. Required experience is left alone,
     * unlike the missing-key path in method_5749.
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
        // At the level cap every value becomes 0, so set the level before the experience.
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // A floor of 1 keeps the threshold above zero.
        this.bondRequiredExp = Math.max(1, requiredExp);
    }

    /**
     * These base values are exposed to shared code through the bondcraft$ getters. Only the bonded
     * maximum health differs from the wild attribute values.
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
        return Set.of(BondMobType.DEVIL);
    }

    /**
     * Returning null gives this creature no ambient sound.
     */
    @Override
    protected class_3414 method_5994() {
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_14746;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14911;
    }

    /**
     * Reads the tracked ATTACKING key, so every side shows the attack. Attack wins over walking,
     * and walking wins over idle. The attack plays once while walk and idle loop, and the
     * transition length 0 switches clips at once.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                return state.setAndContinue(RawAnimation.begin().then(
                        "BC_016_Attack",
                        Animation.LoopType.PLAY_ONCE
                ));
            }

            if (state.isMoving()) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("BC_016_Walk"));
            }

            return state.setAndContinue(RawAnimation.begin().thenLoop("BC_016_Idle"));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Decides only when to start an attack. Damage comes later, from the owning Dizimp's tick at
     * the hit frame.
     */
    private static class DizimpMeleeAttackGoal extends class_1366 {
        private final DizimpEntity dizimp;

        DizimpMeleeAttackGoal(DizimpEntity dizimp, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(dizimp, speedModifier, followingTargetEvenIfNotSeen);
            this.dizimp = dizimp;
        }

        /**
         * The cooldown comes from the shared pattern, so the goal and the timeline stay in step.
         */
        @Override
        protected int method_28349() {
            return DIZIMP_HORN_POKE.cooldownTicks();
        }

        /**
         * Nothing starts while an attack is running or during a hurt stun. When the target is
         * within reach and method_28347 allows it, method_28346 runs first, and the attack is then
         * handed to startDelayedAttack with this target locked in.
         */
        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            if (dizimp.isAttackInProgress() || dizimp.bondcraft$isHurtStunned()) {
                return;
            }
            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                dizimp.startDelayedAttack(target);
            }
        }

        /**
         * Reach is computed from the pattern and target by BondMeleeHitbox, not from the default
         * reach of the parent goal.
         */
        @Override
        protected double method_6289(class_1309 target) {
            return BondMeleeHitbox.startReachSqr(DIZIMP_HORN_POKE, target);
        }
    }
}
