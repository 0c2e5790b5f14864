/*
 * Defines a hovering, tameable spirit mob that shoots spark projectiles at its targets and can be
 * bonded to a player with a certificate item. Each tick runs these steps in order: reserve
 * syncing, timer countdowns, early exits for downed and reserve mobs, rain effects, flight height
 * correction, stay mode, target cleanup, the attack clock and owner following. The nested goal
 * decides when an attack begins. startRangedAttack, tickRangedAttack and fireSparkProjectile then
 * share attackAnimTicks, lockedAttackTarget and isAttacking, and clearPendingAttack resets all
 * three. Tame, owner, stay, downed, reserve, ally and attack flags live in tracked data, while
 * level and experience are plain fields that are saved to the entity tag.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;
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
import net.minecraft.class_1394;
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
import net.minecraft.class_5819;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Implements the bond interfaces mostly by storing their state in the tracked keys declared below
 * and by returning fixed keys and base stats. The behaviour those interfaces drive lives in the
 * helper classes called from tick, damage and interaction.
 */
public class RaizEntity extends class_1314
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

    /**
     * Wild mobs keep 18 max health. The bonded value 14 is only handed to the stat-growth code
     * through bondcraft$getBaseMaxHealth.
     */
    private static final double WILD_MAX_HEALTH = 18.0D;
    private static final double BONDED_MAX_HEALTH = 14.0D;

    private static final double BASE_ATTACK_DAMAGE = 3.0D;
    private static final double BASE_ARMOR = 0.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.35D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.30D;

    private static final double FOLLOW_ATTACK_RANGE = 16.0D;
    /**
     * Squared in the spark goal. A target within 12 blocks (144 squared) and in line of sight is
     * shot at; farther targets are chased.
     */
    private static final double ATTACK_RANGE = 12.0D;
    /**
     * Below 3 blocks (9 squared), the spark goal pushes the mob horizontally away from its target.
     */
    private static final double MINIMUM_RANGE = 3.0D;

    private static final int WINDUP_TICKS = 8;
    /**
     * Attack timeline in ticks, counted by tickRangedAttack: the spark leaves at tick 12 and the
     * attack clears at tick 20. The 35-tick cooldown starts when the attack starts, so the next
     * attack can begin 15 ticks after this one ends.
     */
    private static final int SHOOT_TICK = 12;
    private static final int TOTAL_ANIM_TICKS = 20;
    private static final int COOLDOWN_TICKS = 35;
    /**
     * With a 60-tick interval and a 60-tick duration, the effect is refreshed just as the previous
     * one runs out, for as long as the rain lasts.
     */
    private static final int RAIN_EFFECT_INTERVAL_TICKS = 60;
    private static final int RAIN_EFFECT_DURATION_TICKS = 60;

    /**
     * Passed to the projectile's aim call as its speed and its spread.
     */
    private static final float PROJECTILE_SPEED = 0.95F;
    private static final float PROJECTILE_INACCURACY = 1.2F;

    /**
     * Flight band, measured from the top of the ground. Below 0.45 the mob climbs, above 1.75 it
     * sinks, and between them it eases toward 0.95. HOVER_HEIGHT is also added to the follow and
     * chase destinations.
     */
    private static final double HOVER_HEIGHT = 0.95D;
    private static final double MIN_FLIGHT_HEIGHT = 0.45D;
    private static final double MAX_FLIGHT_HEIGHT = 1.75D;

    /**
     * Package-visible so other code can use the same box. The dimensions method returns this size
     * for every pose.
     */
    static final float HITBOX_WIDTH = 0.8F;
    static final float HITBOX_HEIGHT = 1.0F;
    private static final float EYE_HEIGHT = 0.75F;

    /**
     * Each key is registered against this class, so it gets its own slot and its value is sent to
     * clients. method_5693 gives each key its starting value, and every bond accessor below reads
     * or writes through these keys.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(
            RaizEntity.class, class_2943.field_13323
    );
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(
            RaizEntity.class, class_2943.field_13313
    );
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(
            RaizEntity.class, class_2943.field_13327
    );
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(
            RaizEntity.class, class_2943.field_13323
    );
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(
            RaizEntity.class, class_2943.field_13323
    );
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(
            RaizEntity.class, class_2943.field_13327
    );
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(
            RaizEntity.class, class_2943.field_13327
    );
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(
            RaizEntity.class, class_2943.field_13323
    );
    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(
            RaizEntity.class, class_2943.field_13313
    );
    /**
     * Mirrors the plain isAttacking field so the attacking state reaches clients. The server-side
     * logic itself checks the field.
     */
    private static final class_2940<Boolean> ATTACKING = class_2945.method_12791(
            RaizEntity.class, class_2943.field_13323
    );

    /**
     * Level, experience and the threshold for the next level are plain fields, not tracked values.
     * They persist only through the three Bondcraft tag keys.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    private int attackAnimTicks;
    private int attackCooldownTicks;
    /**
     * Captured when an attack starts. The shot at tick 12 goes at this entity even if the mob's
     * current target has changed in the meantime.
     */
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Counts down once per tick. While it is positive, movement is damped and the spark goal will
     * not begin a new attack.
     */
    private int hurtStunTicks;
    /**
     * Not saved, so every new instance, including one loaded from disk, resets its dimensions on
     * its first tick.
     */
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public RaizEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
        // Replaces the default move control with a flight controller, so navigation destinations
        // above the ground can be reached.
        this.field_6207 = new class_1331(this, 10, true);
    }

    @Override
    protected class_1408 method_5965(class_1937 level) {
        // Uses flying navigation, so paths can end in the air at the hover offsets used for
        // following and chasing.
        class_1407 navigation = new class_1407(this, level);
        navigation.method_6332(false);
        navigation.method_6354(true);
        navigation.method_6331(false);
        return navigation;
    }

    @Override
    protected void method_5693() {
        // The parent runs first so its own tracked values are registered before these entries.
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
        // When goals compete for the same controls, the lower number wins. The spark goal at 2
        // outranks wandering and looking around, and the revenge goal makes whoever hurt the mob
        // its target.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new RaizSparkGoal(this));
        this.field_6201.method_6277(7, new class_1394(this, 0.85D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));

        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Builds the default attributes for registration. Max health starts at the wild value, attack
     * knockback is 0, and flying speed is given the same value as walking speed.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 0.0D)
                .method_26868(class_5134.field_23720, BASE_MOVEMENT_SPEED);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // Despawning is decided entirely by the shared spawn rules; the player distance is
        // ignored.
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    /**
     * Eye height is fixed at 0.75 for every pose. Sparks are fired from this height.
     */
    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    /**
     * Together with the empty override below, this turns off falling consequences. The mob takes
     * no fall damage and does no fall handling on landing, since it hovers with gravity turned
     * off.
     */
    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    public static boolean canSpawn(class_1299<RaizEntity> entityType,
                                   class_1936 level,
                                   class_3730 spawnType,
                                   class_2338 pos,
                                   class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
        // Writes the shared bond state through the interface helpers, then writes the level fields
        // under three Bondcraft keys that method_5749 reads back.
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

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        this.bondcraft$loadTameData(tag);
        this.bondcraft$loadAllyIdentityData(tag);
        this.bondcraft$loadStayModeData(tag);
        this.bondcraft$loadDownedData(tag);
        this.bondcraft$loadReserveModeData(tag);
        // Missing keys fall back to the starting values, and present ones are clamped so exp is
        // never below 0 and required exp never below 1. If required exp is absent, it is derived
        // from the loaded level.
        this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // At max level, exp is pinned to 0, matching addExp and setExp, which ignore experience
        // once the cap is reached.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        // Health is rebuilt after the tame flag has loaded, so a wild mob returns to 18 and a
        // bonded one gets its grown stats.
        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Earlier handlers take priority: if stay-mode toggling or the status display uses the
        // click, the certificate is never checked. PASS from both means neither of them handled
        // it.
        class_1269 stay = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stay != class_1269.field_5811) {
            return stay;
        }

        class_1269 status = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (status != class_1269.field_5811) {
            return status;
        }

        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.RAIZ_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // The contract only runs on the server. The client still returns SUCCESS for a certificate
        // click, so both sides treat the interaction as handled.
        if (!this.method_37908().field_9236) {
            // An already tamed mob is never re-contracted, and a full party blocks taming before
            // any state changes. Both cases use up the click but not the certificate.
            if (this.bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(
                        this.isOwner(player)
                                ? "message.bondcraft.contract.already_tamed"
                                : "message.bondcraft.contract.not_owner"
                ));
                return class_1269.field_5812;
            }
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // Owner and tame flag are set before health is recomputed, because
            // updateMaxHealthForTamedState branches on the tame flag.
            this.bondcraft$setOwnerUuid(player.method_5667());
            this.bondcraft$setTamed(true);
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
                        0.35D,
                        0.25D,
                        0.0D
                );
            }

            // Drops any current target and path, so the new ally stops fighting or wandering.
            // Creative players keep the certificate.
            this.method_5980(null);
            this.method_5942().method_6340();
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }
            player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", BondMobNames.displayName(this)));
        }

        return class_1269.field_5812;
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        // Downed mobs ignore all damage. Otherwise the amount is adjusted first, and two checks
        // run before normal damage: down-immunity keeps the mob at 1 health, and a lethal hit
        // downs it instead of killing it. Both branches report the hit as taken.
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
        // Only damage that actually lands updates the wild aggro target, syncs party health, and
        // starts the hurt stun and the 20-tick highlight that tick counts down.
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            this.bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    @Override
    public void method_6025(float amount) {
        // Every heal is pushed to the party health display.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // The order of these checks matters. First, downed targets are always refused, and so is
        // any target while this mob is in reserve, downed or staying. Next, a yes from the wild
        // targeting rules is returned before the owner exclusions run. Then tamed mobs refuse
        // their owner and their owner's other bonded mobs, and only after that do the vanilla
        // rules apply.
        if (BondDownedTargeting.isDownedTarget(target)
                || BondPartyManager.isReserve(this)
                || this.bondcraft$isDowned()
                || this.bondcraft$isStayMode()) {
            return false;
        }
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }
        if (this.bondcraft$isTamed()
                && target instanceof class_1657 player
                && this.isOwner(player)) {
            return false;
        }
        if (this.bondcraft$isTamed()
                && target instanceof BondTameable otherTameable
                && this.bondcraft$hasSameOwner(otherTameable)) {
            return false;
        }
        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        // A tamed mob counts its owner and the owner's other bonded mobs as teammates.
        if (this.bondcraft$isTamed()
                && entity instanceof class_1657 player
                && this.isOwner(player)) {
            return true;
        }
        if (this.bondcraft$isTamed()
                && entity instanceof BondTameable otherTameable
                && this.bondcraft$hasSameOwner(otherTameable)) {
            return true;
        }
        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        // Reserve state is synced before the parent tick, so the noClip value copied below
        // reflects the current party state.
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // Gravity is switched off every tick. Vertical motion comes only from flightHeightTick and
        // the flight move control.
        this.method_5875(true);
        // A mob in reserve passes through blocks; the flag follows reserve mode on every tick.
        this.field_5960 = this.bondcraft$isReserveMode();
        if (!this.bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }

        // These countdowns run before the downed and reserve exits, so they keep running while the
        // mob is downed or in reserve.
        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }
        if (this.attackCooldownTicks > 0) {
            this.attackCooldownTicks--;
        }
        if (this.hurtStunTicks > 0) {
            this.hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        // Recovery is checked before the downed flag is tested, so a mob that recovers this tick
        // acts normally at once.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);
        // Downed and reserve mobs cancel any attack in progress and skip rain effects, flight
        // correction, targeting and following for this tick.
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

        this.tickRainEffects();

        this.flightHeightTick();

        // Stay mode still gets rain effects and hover correction, but it cancels attacks, clears
        // the target and freezes horizontal motion.
        if (this.bondcraft$isStayMode()) {
            this.enforceStayMode();
            return;
        }
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        // Targets are cleaned up before the attack clock advances. The shot at tick 12 still
        // re-checks targetability on its own.
        this.tickRangedAttack();
        this.tickOwnerFollowAndTargets();
    }

    private void tickRainEffects() {
        // Runs only on the server, and only for a living, non-downed mob that rain is reaching.
        if (this.method_37908().field_9236
                || !this.isRainActive()
                || this.bondcraft$isDowned()
                || !this.method_5805()) {
            return;
        }

        // Keyed to the entity's age, so this effect lands whenever the age is a multiple of 60: at
        // 0, 60, 120 and so on.
        if (this.field_6012 % RAIN_EFFECT_INTERVAL_TICKS == 0) {
            this.method_6092(new class_1293(
                    class_1294.field_5904,
                    RAIN_EFFECT_DURATION_TICKS,
                    0,
                    false,
                    true,
                    true
            ));
        }

        // Bonded mobs also get a second effect, on the interval tick that the synergy helper picks
        // for the same 60-tick period.
        if (this.bondcraft$isTamed()
                && BondTypeSynergyHelper.isPassiveIntervalTick(this, RAIN_EFFECT_INTERVAL_TICKS)) {
            this.method_6092(new class_1293(
                    class_1294.field_5910,
                    RAIN_EFFECT_DURATION_TICKS,
                    0,
                    false,
                    true,
                    true
            ));
        }
    }

    private boolean isRainActive() {
        // True only while the world is raining or thundering and rain actually falls at the mob's
        // block position.
        return (this.method_37908().method_8419() || this.method_37908().method_8546())
                && this.method_37908().method_8311(this.method_24515());
    }

    // Keeps the mob hovering within its flight band above the nearest ground below it.
    private void flightHeightTick() {
        // A small upward kick lifts the mob off the ground whenever it touches down.
        if (this.method_24828()) {
            this.method_18799(this.method_18798().method_1031(0.0D, 0.08D, 0.0D));
        }

        class_2338 ground = this.method_24515();
        // Walks down at most 12 blocks while the block below is air. ground ends as the lowest air
        // block found, whose Y is the top of the solid block beneath it. Over a deeper drop the
        // scan stops early, the measured height comes out large, and the mob is pulled down.
        for (int i = 0; i < 12 && this.method_37908().method_8320(ground.method_10074()).method_26215(); i++) {
            ground = ground.method_10074();
        }

        double groundTopY = ground.method_10264();
        double heightFromGround = this.method_23318() - groundTopY;
        double deltaY;
        // Examples: at a height of 0.2 the climb is min(0.10, 0.25 × 0.12) = 0.03, and at 3.0 the
        // drop is −min(0.14, 1.25 × 0.14) = −0.14. At 1.2, inside the band, it is −0.01 plus a bob
        // of at most ±0.01 that is offset by the entity id.
        if (heightFromGround < MIN_FLIGHT_HEIGHT) {
            deltaY = Math.min(0.10D, (MIN_FLIGHT_HEIGHT - heightFromGround) * 0.12D);
        } else if (heightFromGround > MAX_FLIGHT_HEIGHT) {
            deltaY = -Math.min(0.14D, (heightFromGround - MAX_FLIGHT_HEIGHT) * 0.14D);
        } else {
            double heightError = HOVER_HEIGHT - heightFromGround;
            deltaY = Math.max(-0.06D, Math.min(0.06D, heightError * 0.04D))
                    + Math.sin((this.field_6012 + this.method_5628()) * 0.1D) * 0.01D;
        }

        class_243 velocity = this.method_18798();
        // Vertical speed is damped to 72% before the correction is added, which keeps the hover
        // from oscillating. Horizontal speed is left as it is.
        this.method_18800(velocity.field_1352, velocity.field_1351 * 0.72D + deltaY, velocity.field_1350);
    }

    private void tickRangedAttack() {
        // Advances the attack clock once per tick and cuts horizontal speed to 55% while
        // attacking. The spark spawns only on the server and only at exactly tick 12; at tick 20
        // the attack state is reset.
        if (!this.isAttacking) {
            return;
        }

        this.method_18799(this.method_18798().method_18805(0.55D, 1.0D, 0.55D));
        this.attackAnimTicks++;
        if (!this.method_37908().field_9236
                && this.attackAnimTicks == SHOOT_TICK) {
            this.fireSparkProjectile();
        }
        if (this.attackAnimTicks >= TOTAL_ANIM_TICKS) {
            this.clearPendingAttack();
        }
    }

    private void fireSparkProjectile() {
        class_1309 target = this.lockedAttackTarget;
        // Disabled targeting cancels the whole attack. A missing, dead or no longer targetable
        // locked target only skips the shot, and the animation then runs out.
        if (BondDownedTargeting.isTargetingDisabledForBondMob(this)) {
            BondDownedTargeting.logDisabledAction(this, "projectile.fireSparkProjectile", target, "RaizEntity");
            this.clearPendingAttack();
            return;
        }
        if (target == null || !target.method_5805() || !this.method_18395(target)) {
            return;
        }

        // The projectile starts at the mob's eye and carries the current attack damage attribute,
        // so stat growth raises spark damage.
        RaizSparkProjectile projectile = new RaizSparkProjectile(ModEntities.RAIZ_SPARK_PROJECTILE, this.method_37908());
        projectile.method_7432(this);
        projectile.setDamage((float) this.method_26825(class_5134.field_23721));
        projectile.method_5814(this.method_23317(), this.method_23320(), this.method_23321());

        // Aims from the projectile's start point at the target's eye height. The aim call scales
        // this direction to PROJECTILE_SPEED and adds spread.
        double dx = target.method_23317() - projectile.method_23317();
        double dy = target.method_23320() - projectile.method_23318();
        double dz = target.method_23321() - projectile.method_23321();
        projectile.method_7485(dx, dy, dz, PROJECTILE_SPEED, PROJECTILE_INACCURACY);
        this.method_37908().method_8649(projectile);
    }

    private void startRangedAttack(class_1309 target) {
        // Refuses while targeting is disabled, while the mob is in reserve, downed or staying, and
        // while an attack is already running. Starting an attack also sets the cooldown, which
        // tick counts down separately from the animation.
        if (BondDownedTargeting.isTargetingDisabledForBondMob(this)) {
            BondDownedTargeting.logDisabledAction(this, "rangedAttack.start", target, "RaizEntity");
            this.clearPendingAttack();
            return;
        }
        if (BondPartyManager.isReserve(this)
                || this.bondcraft$isDowned()
                || this.bondcraft$isStayMode()
                || this.isAttacking) {
            return;
        }

        this.lockedAttackTarget = target;
        this.attackAnimTicks = 0;
        this.isAttacking = true;
        // Keeps the tracked flag in step with the plain field; clearPendingAttack sets both back
        // to false.
        this.field_6011.method_12778(ATTACKING, true);
        this.attackCooldownTicks = COOLDOWN_TICKS;
        this.method_6104(class_1268.field_5808);
    }

    /**
     * Called when an attack finishes, when downed, reserve or stay mode cancels it, and when
     * targeting is disabled. It is also called when no attack is pending.
     */
    private void clearPendingAttack() {
        this.lockedAttackTarget = null;
        this.attackAnimTicks = 0;
        this.isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    private void tickOwnerFollowAndTargets() {
        // Runs only on the server, and only for a tamed mob whose owner is present in this world.
        // The owner's attacker is adopted as the target ahead of the owner's own target, and only
        // if this mob may target it.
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

        // While a live target exists, following is skipped and the spark goal steers the mob.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        double distanceSqr = this.method_5858(owner);
        double followDistance = BondFollowDistances.followDistance(this);
        double stopDistance = BondFollowDistances.stopDistance(this);
        // Past 12 blocks (144 squared) the mob is placed straight at the follow position, at hover
        // height. Between the follow distance and 12 blocks it paths there, and inside the stop
        // distance it halts. Example: 10 blocks away with a follow distance of 6, 100 > 36, so it
        // paths.
        if (distanceSqr > 12.0D * 12.0D) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351 + HOVER_HEIGHT, pos.field_1350);
            this.method_5942().method_6340();
        } else if (distanceSqr > followDistance * followDistance) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(pos.field_1352, pos.field_1351 + HOVER_HEIGHT, pos.field_1350, 0.95D);
        } else if (distanceSqr <= stopDistance * stopDistance) {
            this.method_5942().method_6340();
        }
    }

    private void enforceStayMode() {
        // The target is cleared only on the server. Navigation stops and horizontal velocity is
        // zeroed on both sides, and vertical velocity is kept so the hover continues.
        this.clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
    }

    private boolean isOwner(class_1657 player) {
        // Returns false when the mob has no owner.
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private void updateMaxHealthForTamedState(String source) {
        // Tamed mobs take their stats from BondStatGrowth without level-up handling. Wild mobs get
        // a base max health of 18, and any current health above it is cut down.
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
        // A null becomes an empty optional, and the getter turns it back into null.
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
        // Negative values are stored as 0, and so is the immunity timer below.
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
        // Also updates noClip at once, so the change applies before the next tick copies it again.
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

    @Override
    public void bondcraft$fixDimensions(String source) {
        // Sets the pose to standing, recalculates the dimensions, and rebuilds the bounding box
        // from the fixed size at the current position. It then logs the source label.
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // Places the bar just under the top of the given entity: 0.95 for this mob's 1.0-high box.
        return entity.method_17682() - 0.05F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 256 is 16 blocks squared.
        return 256.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Keeps the longer stun. With 5 ticks left, a new 10-tick stun gives 10; with 12 ticks
        // left, it stays at 12.
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.rain_charge.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.rain_charge.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        // Wild and bonded forms share the same ability text key.
        return "ability.bondcraft.rain_frolic.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.rain_frolic.effect";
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
        // Ignores non-positive amounts and mobs at max level. Reaching the threshold raises the
        // level by only one, discards any surplus, and raises the threshold by a fixed increment.
        // Example: at 8 of 10, adding 5 gives 13, so the level rises, exp becomes 0, and the
        // threshold becomes 10 plus the increment.
        if (amount <= 0 || this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        this.bondExp += amount;
        if (this.bondExp >= this.bondRequiredExp) {
            int oldLevel = this.bondLevel;
            this.bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, this.bondLevel + 1);
            this.bondExp = 0;
            this.bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            // Stats are regrown and party health is synced before the owner is notified.
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // Clamps the level but leaves the required exp as it is.
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // At max level any value is stored as 0; otherwise negatives become 0.
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // Kept at 1 or more, so reaching the threshold always needs some experience.
        this.bondRequiredExp = Math.max(1, requiredExp);
    }

    @Override
    public double bondcraft$getBaseMaxHealth() {
        // Base values used by stat growth. The bonded max health of 14 differs from the wild
        // default of 18.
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
        return Set.of(BondMobType.SPIRIT);
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_38369;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_38367;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with no transition time picks either a movement loop or an idle
        // loop. The attack state does not select a separate animation here.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_026_Fry"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_026_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Claims the move and look controls while it runs, so the lower-priority wandering and looking
     * goals cannot run at the same time.
     */
    private static class RaizSparkGoal extends class_1352 {
        private final RaizEntity raiz;

        private RaizSparkGoal(RaizEntity raiz) {
            this.raiz = raiz;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // Starts only when the current target is alive and passes this mob's targeting rules.
            class_1309 target = this.raiz.method_5968();
            return target != null
                    && target.method_5805()
                    && this.raiz.method_18395(target);
        }

        @Override
        public void method_6268() {
            class_1309 target = this.raiz.method_5968();
            if (target == null) {
                return;
            }

            // The mob always faces the target, even mid-attack. Once an attack has started,
            // movement is left to tickRangedAttack.
            this.raiz.method_5988().method_6226(target, 30.0F, 30.0F);
            if (this.raiz.isAttacking) {
                return;
            }

            double distanceSqr = this.raiz.method_5858(target);
            // In range and visible: the mob stops moving and fires only when the cooldown has run
            // out and it is not stunned.
            if (distanceSqr <= ATTACK_RANGE * ATTACK_RANGE && this.raiz.method_6057(target)) {
                this.raiz.method_5942().method_6340();
                if (this.raiz.attackCooldownTicks <= 0 && !this.raiz.bondcraft$isHurtStunned()) {
                    this.raiz.startRangedAttack(target);
                }
            } else {
                // Chases a point above the target's feet. For a target 1.8 tall, min(0.95, 2.8)
                // gives an offset of 0.95.
                this.raiz.method_5942().method_6337(
                        target.method_23317(),
                        target.method_23318() + Math.min(HOVER_HEIGHT, target.method_17682() + 1.0D),
                        target.method_23321(),
                        1.0D
                );
            }
            // Drift away from targets that get too close.
            if (distanceSqr < MINIMUM_RANGE * MINIMUM_RANGE) {
                // Adds 0.08 per tick to velocity along the horizontal direction away from the
                // target. The vertical part is dropped, so hovering is unaffected.
                class_243 away = this.raiz.method_19538()
                        .method_1020(target.method_19538())
                        .method_1029()
                        .method_1021(0.08D);
                this.raiz.method_18799(this.raiz.method_18798().method_1031(away.field_1352, 0.0D, away.field_1350));
            }
        }
    }
}
