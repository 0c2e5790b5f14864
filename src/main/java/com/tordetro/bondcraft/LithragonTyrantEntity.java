/*
 * Defines a creature that a player bonds to with a certificate item; once bonded it joins the
 * owner's party, fights the owner's targets and otherwise walks after the owner. The tamed flag,
 * owner, stay, downed, reserve, ally id and recovery timers live in tracked-data keys. The
 * interface accessors read and write those keys, and save and load copy them to the tag along with
 * level and experience. Each tick can end early when the creature is downed, in reserve or
 * staying; otherwise it advances a running bite frame by frame and, on the server, handles owner
 * following. The nested goal only starts a bite and locks its target, and the tick lands the hits,
 * while incoming damage passes through the downing rules and spreads a slowness effect.
 */
package com.tordetro.bondcraft;

import java.util.List;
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
import net.minecraft.class_8103;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Mixes the vanilla base class with the mod's bond interfaces; most shared behaviour comes from
 * static helpers that take this entity, so the getters and setters below are what those helpers
 * see.
 */
public class LithragonTyrantEntity extends class_1314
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
        BondEvolutionInfo {
    /**
     * Each side of the entity's box is expanded by this amount to find players for the area
     * slowness, so the reach grows with the 2.8-wide hitbox rather than being a sphere.
     */
    private static final int AREA_SLOWNESS_RADIUS = 8;
    /**
     * Replaces the bite's own cooldown in the attack goal whenever the current target is a
     * DizimpEntity.
     */
    private static final int DIZIMP_ATTACK_INTERVAL_TICKS = 90;
    private static final int WILD_AREA_SLOWNESS_DURATION_TICKS = 40;
    private static final int BONDED_AREA_SLOWNESS_DURATION_TICKS = 40;
    private static final int STONE_GUARD_DURATION_TICKS = 50;

    /**
     * Applied as the attribute default and restored whenever the creature is wild; a bonded
     * creature instead reports BONDED_MAX_HEALTH as its base, and BondStatGrowth scales from that.
     */
    private static final double WILD_MAX_HEALTH = 220.0;
    private static final double BONDED_MAX_HEALTH = 100.0;
    private static final double BASE_ATTACK_DAMAGE = 9.0;
    private static final double BASE_ARMOR = 6.0;
    private static final double BASE_MOVEMENT_SPEED = 0.22;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.6;
    /**
     * Package-visible, unlike the other constants, and used both for the pose dimensions and when
     * fixDimensions rebuilds the bounding box.
     */
    static final float HITBOX_WIDTH = 2.8F;
    static final float HITBOX_HEIGHT = 3.5F;
    private static final float EYE_HEIGHT = 2.7F;
    private static final float HEALTH_BAR_Y_OFFSET = 6.0F;
    private static final float HEALTH_BAR_WIDTH_SCALE = 2.0F;
    /**
     * The only attack pattern: the goal uses its cooldown and start reach, and the tick uses its
     * hit frames and total animation length. The HitFrame values are read back through tick(),
     * damageMultiplier(), knockback() and verticalKnockback().
     */
    private static final AttackPattern LITHRAGON_TYRANT_BITE = new AttackPattern(
            "lithragon_tyrant_bite",
            "swing",
            3.25D,
            8,
            32,
            42,
            List.of(new HitFrame(13, 1.30F, 0.80D, 0.10D, 0.0D))
    );
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;

    /**
     * Tracked-data keys; each must get a default in method_5693 before it is read. TAMED,
     * STAY_MODE, DOWNED and RESERVE_MODE share one boolean serializer but are separate keys.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(LithragonTyrantEntity.class, class_2943.field_13323);
    private static final class_2940<java.util.Optional<UUID>> OWNER_UUID = class_2945.method_12791(LithragonTyrantEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(LithragonTyrantEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(LithragonTyrantEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(LithragonTyrantEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(LithragonTyrantEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(LithragonTyrantEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(LithragonTyrantEntity.class, class_2943.field_13323);
    private static final class_2940<java.util.Optional<UUID>> ALLY_ID = class_2945.method_12791(LithragonTyrantEntity.class, class_2943.field_13313);

    /**
     * Attack state lives in plain fields, not tracked data, so the hit frames advance only on the
     * side that started the attack; clearPendingAttack resets all four attack fields together.
     */
    private final AnimatableInstanceCache cache;
    private int lastHurtHighlightTicks = 0;
    /**
     * Level and experience start from the shared bond constants and change only through addExp,
     * the setters and loading.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks = 0;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking = false;
    private int hurtStunTicks = 0;
    /**
     * Not saved, so a reloaded or newly created instance runs the dimension reset again on its
     * first tick.
     */
    private boolean bondcraftDimensionsFixed = false;

    public LithragonTyrantEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
        this.cache = GeckoLibUtil.createInstanceCache(this);
    }

    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    /**
     * Despawning is decided entirely by BondCraftSpawnRules; the distance to the closest player is
     * ignored here.
     */
    public boolean method_5974(double distanceToClosestPlayer) {
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    /**
     * Defaults for every key: not tamed, no owner, no ally id, all flags false and all timers at
     * zero.
     */
    protected void method_5693() {
        super.method_5693();
        this.field_6011.method_12784(TAMED, false);
        this.field_6011.method_12784(OWNER_UUID, java.util.Optional.empty());
        this.field_6011.method_12784(HURT_HIGHLIGHT_TICKS, 0);
        this.field_6011.method_12784(STAY_MODE, false);
        this.field_6011.method_12784(DOWNED, false);
        this.field_6011.method_12784(RECOVER_TIMER, 0);
        this.field_6011.method_12784(DOWN_IMMUNITY_TIMER, 0);
        this.field_6011.method_12784(RESERVE_MODE, false);
        this.field_6011.method_12784(ALLY_ID, java.util.Optional.empty());
    }

    /**
     * Lower numbers win; the custom melee goal at 2 outranks wandering and looking around, and
     * only one goal picks targets, the one built from class_1399.
     */
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new LithragonTyrantMeleeAttackGoal(this, 1.0D, false));
        this.field_6201.method_6277(7, new class_1394(this, 1.0D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * The attribute defaults match the wild state; updateMaxHealthForTamedState or BondStatGrowth
     * changes them later depending on tamed state.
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

    /**
     * The same fixed size is returned for every pose.
     */
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    public static boolean checkLithragonSpawnRules(
            class_1299<LithragonTyrantEntity> entityType,
            class_5425 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        // Delegates to canSpawn, which accepts the wider class_1936 level type, so both entry
        // points share one rule.
        return canSpawn(entityType, level, spawnType, pos, random);
    }

    public static boolean canSpawn(
            class_1299<LithragonTyrantEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * The tracked-data keys are written through the bond interface helpers first, then the three
     * level integers under their own tag keys.
     */
    public void method_5652(class_2487 tag) {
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

    /**
     * The level is read before the required-experience fallback, because that fallback is derived
     * from the loaded level.
     */
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);
        // Bad saved values are repaired here: the level is clamped, negative experience becomes 0,
        // and a required amount below 1 becomes 1, so it never reaches zero.
        this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);

        // At max level experience is always 0, matching setLevel and setExp.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }

        // Recomputes attributes from the tamed flag just loaded, then rebuilds the hitbox.
        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    /**
     * The order matters: stay-mode toggling and the status display get the first chance, and a
     * result other than field_5811 from either ends the interaction before the certificate is
     * checked.
     */
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayModeResult != class_1269.field_5811) {
            return stayModeResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.LITHRAGON_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // Only runs when field_9236 is false, the side the dimension reset labels "server"; the
        // other side just returns field_5812, so both sides report the same result.
        if (!this.method_37908().field_9236) {
            // A creature that is already bonded is never bonded again; the owner and other players
            // get different messages.
            if (this.bondcraft$isTamed()) {
                if (this.isOwner(player)) {
                    player.method_43496(class_2561.method_43471("message.bondcraft.contract.already_tamed"));
                } else {
                    player.method_43496(class_2561.method_43471("message.bondcraft.contract.not_owner"));
                }
                return class_1269.field_5812;
            }
            // The party limit is checked before any state changes, so a full party leaves the
            // creature wild.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // Bonding order: flags and owner first, so that the ally id, the stat update and the
            // party slot all see the creature as tamed.
            this.bondcraft$setTamed(true);
            this.bondcraft$setOwnerUuid(player.method_5667());
            this.bondcraft$getOrCreateAllyId();
            this.updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");
            // Party placement only happens for a class_3222 player; other player types are bonded
            // but not placed.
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
            // Clears any target and stops the current path so the new pet does not keep attacking
            // its owner.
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
        }

        return class_1269.field_5812;
    }

    /**
     * Receives a damage source and an amount, and the return value says whether the damage was
     * taken.
     */
    public boolean method_5643(class_1282 damageSource, float amount) {
        // Sources with the class_8103.field_42250 tag are ignored outright, as is any damage while
        // downed.
        if (damageSource.method_48789(class_8103.field_42250)) {
            return false;
        }
        if (this.bondcraft$isDowned()) {
            return false;
        }

        class_1297 attacker = damageSource.method_5529();
        // The adjusted amount is used for both downing checks and for the base call, so they all
        // agree.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);

        // Both special paths skip the base call, so neither the wild targeting update nor the hurt
        // stun runs on them. Immunity leaves the creature at exactly 1 health instead of downing
        // it.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            this.tryApplyAreaSlowness();
            this.tryApplyStoneGuard(attacker);
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            this.tryApplyAreaSlowness();
            this.tryApplyStoneGuard(attacker);
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Ordinary damage: the reactions run only when the base call reports that the hit landed.
        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            this.bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
            this.tryApplyAreaSlowness();
            this.tryApplyStoneGuard(attacker);
        }
        return wasHurt;
    }

    /**
     * Runs on each damage path while the creature is not downed, and only where field_9236 is
     * false. It gives amplifier-0 slowness to every living player in the expanded box, and a
     * bonded creature leaves its owner out.
     */
    private void tryApplyAreaSlowness() {
        if (this.method_37908().field_9236 || this.bondcraft$isDowned()) {
            return;
        }

        // Both durations are currently 40 ticks, so taming does not change the length, only who is
        // affected.
        int durationTicks = this.bondcraft$isTamed()
                ? BONDED_AREA_SLOWNESS_DURATION_TICKS
                : WILD_AREA_SLOWNESS_DURATION_TICKS;
        class_238 area = this.method_5829().method_1014(AREA_SLOWNESS_RADIUS);
        for (class_1657 player : this.method_37908().method_8390(
                class_1657.class,
                area,
                candidate -> candidate.method_5805() && this.canAreaSlownessAffect(candidate)
        )) {
            // A fresh effect instance is made per player because adjustOutgoingEffect may tailor
            // it to each target.
            class_1293 slowness = new class_1293(class_1294.field_5909, durationTicks, 0, false, true, true);
            player.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, player, slowness));
        }
    }

    /**
     * A wild creature affects every player; a bonded one affects everyone except its owner.
     */
    private boolean canAreaSlownessAffect(class_1657 player) {
        return !this.bondcraft$isTamed() || !this.isOwner(player);
    }

    /**
     * The bonded-only passive: a living attacker that is neither the owner nor a pet of the same
     * owner gets 50 ticks of slowness.
     */
    private void tryApplyStoneGuard(class_1297 attacker) {
        if (!this.bondcraft$isTamed() || this.bondcraft$isDowned() || !(attacker instanceof class_1309 livingAttacker)) {
            return;
        }

        if (!this.canStoneGuardAffect(livingAttacker)) {
            return;
        }

        class_1293 slowness = new class_1293(class_1294.field_5909, STONE_GUARD_DURATION_TICKS, 0, false, true, true);
        livingAttacker.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, livingAttacker, slowness));
    }

    private boolean canStoneGuardAffect(class_1309 attacker) {
        if (attacker instanceof class_1657 player && this.isOwner(player)) {
            return false;
        }
        if (attacker instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) {
            return false;
        }
        return true;
    }

    /**
     * Every heal is mirrored to the party display.
     */
    public void method_6025(float amount) {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Checks run in order, and the first match decides. Downed targets and a creature in reserve,
     * downed or staying are always refused. If canWildAttack allows the target, the owner
     * exclusions below never run.
     */
    public boolean method_18395(class_1309 target) {
        if (BondDownedTargeting.isDownedTarget(target)) {
            return false;
        }
        if (BondPartyManager.isReserve(this)) {
            return false;
        }
        if (this.bondcraft$isDowned()) {
            return false;
        }
        if (this.bondcraft$isStayMode()) {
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
     * The owner and pets with the same owner count as allies, but only while this creature is
     * tamed.
     */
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
     * Reserve state is synced before the base tick so the rest of the tick sees current party
     * data; field_5960 is then re-applied every tick from the reserve flag.
     */
    public void method_5773() {
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        this.field_5960 = this.bondcraft$isReserveMode();

        // Runs once per instance, on whichever side the instance lives; the label records which
        // side it was.
        if (!this.bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }

        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }
        // While stunned, movement is damped each tick; the goal also refuses to start a bite
        // during the stun.
        if (this.hurtStunTicks > 0) {
            this.hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }
        // Timers tick and recovery is checked before the downed test, so a creature that recovers
        // this tick acts in the same tick.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed, reserve and stay each cancel any bite in progress and end the tick, so neither
        // hit frames nor owner following run.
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
        BondWildTargeting.clearInvalidTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        // During a bite the creature holds still horizontally but keeps its vertical velocity. The
        // counter is raised before the frame check, so the first frame tick it can match is 1, and
        // a frame at tick 0 never fires.
        if (this.isAttacking && this.currentAttackPattern != null) {
            this.method_5942().method_6340();
            this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
            this.attackAnimTicks++;

            if (!this.method_37908().field_9236) {
                // Every frame whose tick equals the counter fires, so two frames sharing a tick
                // both apply.
                for (HitFrame hitFrame : this.currentAttackPattern.hitFrames()) {
                    if (hitFrame.tick() == this.attackAnimTicks) {
                        this.applyAttackHitFrame(hitFrame);
                    }
                }
            }

            // Ending the pattern clears the locked target as well, so the goal can start the next
            // bite.
            if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks()) {
                this.clearPendingAttack();
            }
        }

        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        // Owner handling runs only on the side where field_9236 is false, and only when the owner
        // is found in the same level.
        if (!this.method_37908().field_9236 && this.bondcraft$isTamed() && ownerUuid != null) {
            class_1657 owner = this.method_37908().method_18470(ownerUuid);
            if (owner != null) {
                double distanceSqr = this.method_5858(owner);
                class_1309 ownerAttackTarget = owner.method_6052();
                class_1309 ownerRevengeTarget = owner.method_6065();

                // The owner's revenge target takes priority over the owner's attack target, and
                // either must be alive and pass method_18395.
                if (ownerRevengeTarget != null
                        && ownerRevengeTarget.method_5805()
                        && this.method_18395(ownerRevengeTarget)) {
                    this.method_5980(ownerRevengeTarget);
                } else if (ownerAttackTarget != null
                        && ownerAttackTarget.method_5805()
                        && this.method_18395(ownerAttackTarget)) {
                    this.method_5980(ownerAttackTarget);
                }

                // Following only happens without a live target. Example: at 15 blocks the squared
                // distance 225 is above 144, so the creature is moved straight to the follow
                // position; inside followDistance the path is stopped.
                if (this.method_5968() == null || !this.method_5968().method_5805()) {
                    double followDistance = BondFollowDistances.followDistance(this);
                    double stopDistance = BondFollowDistances.stopDistance(this);
                    BondFollowDistances.logFollowDistance(this, owner, distanceSqr);

                    // This 12-block check comes first, so it wins even if followDistance is set
                    // above 12.
                    if (distanceSqr > 12.0 * 12.0) {
                        class_243 followPos = BondFollowDistances.followPosition(this, owner);
                        this.method_5859(followPos.field_1352, followPos.field_1351, followPos.field_1350);
                        this.method_5942().method_6340();
                    } else if (distanceSqr > followDistance * followDistance) {
                        class_243 followPos = BondFollowDistances.followPosition(this, owner);
                        this.method_5942().method_6337(followPos.field_1352, followPos.field_1351, followPos.field_1350, 1.0D);
                    } else if (distanceSqr <= stopDistance * stopDistance) {
                        this.method_5942().method_6340();
                    } else {
                        this.method_5942().method_6340();
                    }
                }
            }
        }
    }

    /**
     * False when no owner is set, so a wild creature has no owner.
     */
    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * The target is cleared only where field_9236 is false; path stopping and the halt in
     * horizontal motion happen on both sides each tick.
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
     * Both checks are false in reserve whatever the base class says.
     */
    public boolean method_5810() {
        return !this.bondcraft$isReserveMode() && super.method_5810();
    }

    public boolean method_5863() {
        return !this.bondcraft$isReserveMode() && super.method_5863();
    }

    /**
     * The same three guards as startDelayedAttack; they are checked again here because a hit frame
     * lands several ticks after the bite starts.
     */
    public boolean method_6121(class_1297 entity) {
        if (BondPartyManager.isReserve(this)) {
            return false;
        }
        if (this.bondcraft$isDowned()) {
            return false;
        }
        if (this.bondcraft$isStayMode()) {
            return false;
        }
        return this.doRecoverScaledHurtTarget(entity);
    }

    // While the recover timer runs, attacks deal reduced damage.
    private boolean doRecoverScaledHurtTarget(class_1297 entity) {
        // With no recovery time left the hit uses the unmodified attribute.
        if (this.bondcraft$getRecoverTimer() <= 0) {
            return super.method_6121(entity);
        }

        // The base attack damage is scaled for this one hit and then restored in finally, even if
        // the hit throws. The factor 0.7 is stored as a float, so it is slightly below 0.7.
        // Example: a base of 9.0 hits for about 6.3.
        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return super.method_6121(entity);
        }

        double originalValue = attackDamage.method_6201();
        attackDamage.method_6192(originalValue * BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER);
        try {
            return super.method_6121(entity);
        } finally {
            attackDamage.method_6192(originalValue);
        }
    }

    /**
     * A tamed creature gets its stats from BondStatGrowth. A wild one has max health, speed and
     * knockback resistance reset to their base values, with current health capped, e.g. 250 down
     * to 220. Attack and armor are not touched in the wild branch.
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
                this.method_6033((float)WILD_MAX_HEALTH);
            }
        }

        class_1324 movementSpeed = this.method_5996(class_5134.field_23719);
        if (movementSpeed != null) {
            movementSpeed.method_6192(BASE_MOVEMENT_SPEED);
        }

        class_1324 knockbackResistance = this.method_5996(class_5134.field_23718);
        if (knockbackResistance != null) {
            knockbackResistance.method_6192(BASE_KNOCKBACK_RESISTANCE);
        }
    }

    public boolean bondcraft$isTamed() {
        return this.field_6011.method_12789(TAMED);
    }

    public UUID bondcraft$getOwnerUuid() {
        return this.field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    public void bondcraft$setTamed(boolean tamed) {
        this.field_6011.method_12778(TAMED, tamed);
    }

    public void bondcraft$setOwnerUuid(UUID ownerUuid) {
        this.field_6011.method_12778(OWNER_UUID, java.util.Optional.ofNullable(ownerUuid));
    }

    public boolean bondcraft$isStayMode() {
        return this.field_6011.method_12789(STAY_MODE);
    }

    public void bondcraft$setStayMode(boolean stayMode) {
        this.field_6011.method_12778(STAY_MODE, stayMode);
    }

    public boolean bondcraft$isDowned() {
        return this.field_6011.method_12789(DOWNED);
    }

    public void bondcraft$setDowned(boolean downed) {
        this.field_6011.method_12778(DOWNED, downed);
    }

    public int bondcraft$getRecoverTimer() {
        return this.field_6011.method_12789(RECOVER_TIMER);
    }

    /**
     * Negative input is stored as 0, e.g. -5 becomes 0, so timer checks like getRecoverTimer() <=
     * 0 see a plain zero.
     */
    public void bondcraft$setRecoverTimer(int ticks) {
        this.field_6011.method_12778(RECOVER_TIMER, Math.max(0, ticks));
    }

    public int bondcraft$getDownImmunityTimer() {
        return this.field_6011.method_12789(DOWN_IMMUNITY_TIMER);
    }

    public void bondcraft$setDownImmunityTimer(int ticks) {
        this.field_6011.method_12778(DOWN_IMMUNITY_TIMER, Math.max(0, ticks));
    }

    public boolean bondcraft$isReserveMode() {
        return this.field_6011.method_12789(RESERVE_MODE);
    }

    /**
     * Sets field_5960 at once as well, rather than waiting for the next tick to copy it over.
     */
    public void bondcraft$setReserveMode(boolean reserveMode) {
        this.field_6011.method_12778(RESERVE_MODE, reserveMode);
        this.field_5960 = reserveMode;
    }

    public UUID bondcraft$getAllyId() {
        return this.field_6011.method_12789(ALLY_ID).orElse(null);
    }

    public void bondcraft$setAllyId(UUID allyId) {
        this.field_6011.method_12778(ALLY_ID, java.util.Optional.ofNullable(allyId));
    }

    public int bondcraft$getHurtHighlightTicks() {
        return this.field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    /**
     * Callers pass 20 after damage, and the tick counts the tracked value down by one per tick
     * until 0.
     */
    public void bondcraft$setHurtHighlightTicks(int ticks) {
        this.lastHurtHighlightTicks = ticks;
        this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    /**
     * Resets the pose to field_18076 and rebuilds the bounding box at the current position from
     * the fixed 2.8 by 3.5 size, undoing any stale box from earlier state.
     */
    public void bondcraft$fixDimensions(String source) {
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        return HEALTH_BAR_Y_OFFSET;
    }

    public float bondcraft$getHealthBarWidthScale(class_1309 entity) {
        return HEALTH_BAR_WIDTH_SCALE;
    }

    /**
     * 256 is 16 squared, so the squared-distance threshold matches a 16-block range.
     */
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 256.0D;
    }

    /**
     * A new stun never shortens one already running: with 5 ticks left, a request for 3 keeps 5.
     */
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    /**
     * Locks the target for the whole animation; the hit frames later in the tick use this locked
     * target, not whatever the current target has become. The swing with field_5808 starts the
     * hand animation.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode()) {
            return;
        }

        this.currentAttackPattern = LITHRAGON_TYRANT_BITE;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        this.method_5942().method_6340();
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return this.isAttacking;
    }

    /**
     * Each check on the locked target must pass, in order, before damage is dealt; the
     * short-circuit means doPatternHurtTarget runs only after the hitbox and targeting checks.
     * Knockback and particles follow only a successful hit.
     */
    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = this.lockedAttackTarget;
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode()) {
            this.logAttackDebug(this.currentAttackPattern, hitFrame, target, Double.NaN, "miss");
            return;
        }
        // A missing target gets the largest double as its distance, so any distance check treats
        // it as out of range.
        double distanceSqr = target == null ? Double.MAX_VALUE : this.method_5858(target);
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, this.currentAttackPattern, hitFrame)
                && this.method_18395(target)
                && this.doPatternHurtTarget(target, hitFrame.damageMultiplier());

        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }

        this.logAttackDebug(this.currentAttackPattern, hitFrame, target, distanceSqr, hit ? "hit" : "miss");
    }

    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
    }

    /**
     * A multiplier of exactly 1 skips the attribute change. Otherwise the base value is scaled for
     * the hit and restored in finally. method_6121 may apply recovery scaling on top, so the
     * factors multiply: base 9.0 with a multiplier of 2.0 gives 18.0 before any recovery factor.
     */
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        if (damageMultiplier == 1.0F) {
            return this.method_6121(target);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return this.method_6121(target);
        }

        double originalValue = attackDamage.method_6201();
        attackDamage.method_6192(originalValue * damageMultiplier);
        try {
            return this.method_6121(target);
        } finally {
            attackDamage.method_6192(originalValue);
        }
    }

    private void logAttackDebug(AttackPattern pattern, HitFrame hitFrame, class_1309 target, double distanceSqr, String result) {
    }

    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.stone_guard.name";
    }

    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.stone_guard_tyrant.effect";
    }

    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.lithragon_tyrant_area_slow.wild.effect";
    }

    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.lithragon_tyrant_area_slow.bond.effect";
    }

    /**
     * Only decides when a bite may start; the damage itself lands later, from the tick, through
     * the hit frames.
     */
    private static class LithragonTyrantMeleeAttackGoal extends class_1366 {
        private final LithragonTyrantEntity lithragon;

        public LithragonTyrantMeleeAttackGoal(LithragonTyrantEntity lithragon, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(lithragon, speedModifier, followingTargetEvenIfNotSeen);
            this.lithragon = lithragon;
        }

        /**
         * Sets the wait between attacks: DIZIMP_ATTACK_INTERVAL_TICKS against a DizimpEntity
         * target, otherwise the bite pattern's cooldown.
         */
        protected int method_28349() {
            if (this.lithragon.method_5968() instanceof DizimpEntity) {
                return DIZIMP_ATTACK_INTERVAL_TICKS;
            }
            return LITHRAGON_TYRANT_BITE.cooldownTicks();
        }

        /**
         * A new bite starts only if none is running, no stun is active, the target is within the
         * pattern's start reach and method_28347 allows it. method_28346 is called before the bite
         * begins.
         */
        protected void method_6288(class_1309 target, double distanceSqr) {
            if (this.lithragon.isAttackInProgress()) {
                return;
            }
            if (lithragon.bondcraft$isHurtStunned()) {
                return;
            }
            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                this.lithragon.startDelayedAttack(target);
            }
        }

        /**
         * Reach comes from the bite pattern and the target rather than from the vanilla formula.
         */
        protected double method_6289(class_1309 target) {
            return BondMeleeHitbox.startReachSqr(LITHRAGON_TYRANT_BITE, target);
        }
    }

    public int bondcraft$getLevel() {
        return this.bondLevel;
    }

    public int bondcraft$getExp() {
        return this.bondExp;
    }

    public int bondcraft$getRequiredExp() {
        return this.bondRequiredExp;
    }

    /**
     * At most one level is gained per call, and any excess experience is dropped. Example: 90 of
     * 100 plus 20 gives 110, so the level rises by one, experience resets to 0 and the requirement
     * grows by BONDCRAFT_REQUIRED_EXP_INCREMENT.
     */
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
     * Clamps the level but leaves the required experience as it was; at max level the experience
     * is forced to 0.
     */
    public void bondcraft$setLevel(int level) {
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    /**
     * At max level any amount is stored as 0; below it, negative values become 0.
     */
    public void bondcraft$setExp(int exp) {
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    public void bondcraft$setRequiredExp(int requiredExp) {
        this.bondRequiredExp = Math.max(1, requiredExp);
    }

    /**
     * The bonded base of 100 is lower than the wild attribute of 220, so health drops when bonding
     * applies stat growth.
     */
    public double bondcraft$getBaseMaxHealth() { return BONDED_MAX_HEALTH; }
    public double bondcraft$getBaseAttackDamage() { return BASE_ATTACK_DAMAGE; }
    public double bondcraft$getBaseArmor() { return BASE_ARMOR; }
    public double bondcraft$getBaseMovementSpeed() { return BASE_MOVEMENT_SPEED; }
    public double bondcraft$getBaseKnockbackResistance() { return BASE_KNOCKBACK_RESISTANCE; }
    public BondMobClass bondcraft$getMobClass() { return BondMobClass.MEDIUM_BOSS; }
    public java.util.Set<BondMobType> bondcraft$getMobTypes() { return java.util.Set.of(BondMobType.DRAGON); }
    public String bondcraft$getEvolutionTargetId() { return ""; }
    public String bondcraft$getEvolutionTargetNameKey() { return ""; }
    /**
     * No sound is returned for method_5994 or method_6002, and method_5712 plays nothing; only the
     * class_1282 variant returns a sound.
     */
    protected class_3414 method_5994() {
        return null;
    }

    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_15115;
    }

    protected class_3414 method_6002() {
        return null;
    }

    protected void method_5712(class_2338 pos, class_2680 state) {
    }

    /**
     * One controller with a transition length of 0 switches between looping walk and idle
     * animations, depending on whether the animation state reports movement.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(
                new AnimationController<>(this, "controller", 0, state -> {
                    if (state.isMoving()) {
                        state.setAndContinue(RawAnimation.begin().thenLoop("BC_006_Walk"));
                    } else {
                        state.setAndContinue(RawAnimation.begin().thenLoop("BC_006_Idle"));
                    }
                    return PlayState.CONTINUE;
                })
        );
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
