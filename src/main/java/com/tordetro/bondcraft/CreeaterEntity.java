/*
 * Defines a mob that starts wild and hostile, can be bound to a player with a certificate item,
 * and then fights for, follows and shares party state with that owner. Flags that both sides need
 * live in keys registered on field_6011 and are also written to and read from the saved tag, while
 * level and exp are plain fields kept only in the tag. Each method_5773 call runs timers and the
 * downed, reserve and stay checks first, and returns early for them, so targeting, biting and
 * following only run for an active mob. Attacks go through CreeaterMeleeAttackGoal, which starts a
 * timed bite whose damage lands on hit-frame ticks counted in tickMeleeAttack.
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
import net.minecraft.class_1548;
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
import net.minecraft.class_8103;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CreeaterEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo,
        BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity,
        BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {
    /**
     * Wild and bonded health differ: createAttributes and the untamed branch of
     * updateMaxHealthForTamedState use 72, while a tamed mob reports 40 through
     * bondcraft$getBaseMaxHealth for BondStatGrowth to build on.
     */
    private static final double WILD_MAX_HEALTH = 72.0D;
    private static final double BONDED_MAX_HEALTH = 40.0D;
    private static final double BASE_ATTACK_DAMAGE = 6.0D;
    private static final double BASE_ARMOR = 4.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.30D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.50D;
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;
    /**
     * Used twice: as the fixed search radius for picking class_1548 targets, and as the base
     * radius that BondTypeSynergyHelper.applyPassiveAuraRange adjusts for the devour passive.
     */
    private static final double CREEPER_DETECT_RANGE = 5.0D;
    private static final int DEVOUR_INSTINCT_INTERVAL_TICKS = 60;
    private static final int DEVOUR_INSTINCT_DURATION_TICKS = 60;
    /**
     * Package-private so other classes can read the same box size; method_18377 returns it for
     * every pose.
     */
    static final float HITBOX_WIDTH = 1.80F;
    static final float HITBOX_HEIGHT = 2.10F;
    private static final float EYE_HEIGHT = 1.45F;
    /**
     * The animation name here must match the string the animation controller plays; the pattern's
     * hitFrames(), totalAnimTicks() and cooldownTicks() drive tickMeleeAttack and the melee goal.
     */
    private static final AttackPattern CREEATER_BITE = new AttackPattern(
            "creeater_bite",
            "BC_023_Attack",
            2.10D,
            6,
            20,
            28,
            List.of(new HitFrame(10, 1.15F, 0.20D, 0.03D, 0.0D))
    );

    /**
     * Each key gets its default in method_5693 and is read and written only through the bondcraft$
     * accessors below, except ATTACKING, which is set directly by the attack start and clear
     * methods.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(CreeaterEntity.class, class_2943.field_13323);
    private static final class_2940<java.util.Optional<UUID>> OWNER_UUID = class_2945.method_12791(CreeaterEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(CreeaterEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(CreeaterEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(CreeaterEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(CreeaterEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(CreeaterEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(CreeaterEntity.class, class_2943.field_13323);
    private static final class_2940<java.util.Optional<UUID>> ALLY_ID = class_2945.method_12791(CreeaterEntity.class, class_2943.field_13313);
    /**
     * Mirrors the server-side isAttacking field so the animation controller, which only sees keyed
     * values, can pick the attack animation.
     */
    private static final class_2940<Boolean> ATTACKING = class_2945.method_12791(CreeaterEntity.class, class_2943.field_13323);
    /**
     * Unlike the keyed flags, these three are never shared with the other side; they persist only
     * through the BondcraftLevel, BondcraftExp and BondcraftRequiredExp tag entries.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * Bite state: the pattern and tick counter advance in tickMeleeAttack, and the target is
     * locked at start so hit frames strike that entity even if method_5968 changes mid-animation.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Counts down once per method_5773 call while movement is damped; the melee goal refuses to
     * start a bite while it is above zero.
     */
    private int hurtStunTicks;
    /**
     * False on every new instance, so the first tick on each side resets dimensions exactly once.
     */
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public CreeaterEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693() {
        // Every key declared above must get a default here, because the accessors read them
        // without checking.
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
        this.field_6011.method_12784(ATTACKING, false);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        // The custom goal replaces immediate melee hits with the timed bite that tickMeleeAttack
        // resolves.
        this.field_6201.method_6277(2, new CreeaterMeleeAttackGoal(this, 1.0D, false));
        this.field_6201.method_6277(6, new class_1394(this, 0.85D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * These are the wild values; once tamed, BondStatGrowth reapplies stats from the
     * bondcraft$getBase... methods.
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

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // The distance argument is ignored; BondCraftSpawnRules alone decides despawning.
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // Same size for every pose, which bondcraft$fixDimensions relies on when it rebuilds the
        // box.
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    public static boolean canSpawn(
            class_1299<CreeaterEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
        // Each interface helper writes its own keys; the three bond values follow as plain
        // integers.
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
        // Level is assigned first because the fallback for missing required exp is derived from
        // it, e.g. a tag with level 5 but no BondcraftRequiredExp gets getRequiredExpForLevel(5);
        // loaded exp is floored at 0 and required exp at 1.
        this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);

        // At the top level exp is always kept at 0, the same rule addExp and setExp apply.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }

        // Runs after the tame flag is loaded so the tamed or wild health branch is chosen
        // correctly.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Handlers are tried in order and the first result other than field_5811 ends the
        // interaction, so stay toggling and status display take precedence over the certificate.
        class_1269 stayResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayResult != class_1269.field_5811) {
            return stayResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);

        if (!stack.method_31574(ModItems.CREEATER_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // Only the server side applies the contract; the other side skips the block and still
        // returns field_5812, the same result the server gives.
        if (!this.method_37908().field_9236) {
            if (this.bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(
                        this.isOwner(player)
                                ? "message.bondcraft.contract.already_tamed"
                                : "message.bondcraft.contract.not_owner"
                ));
                return class_1269.field_5812;
            }

            // The party capacity check comes before any state change, so a full party leaves the
            // mob fully wild.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // Tame flag and owner are set before updateMaxHealthForTamedState so it takes the
            // BondStatGrowth branch; an ally id is created here if none exists.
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
                        this.method_23318() + 1.2D,
                        this.method_23321(),
                        6,
                        0.40D,
                        0.45D,
                        0.40D,
                        0.0D
                );
            }

            // Clears the target and stops navigation so a mob that was chasing the new owner stops
            // at once.
            this.method_5980(null);
            this.method_5942().method_6340();

            // One certificate is consumed only when player.method_31549().field_7477 is false.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }

            player.method_43496(class_2561.method_43469(
                    "message.bondcraft.contract.success",
                    new Object[]{BondMobNames.displayName(this)}
            ));
        }

        return class_1269.field_5812;
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        if (this.isCreeperExplosion(damageSource)) {
            return false;
        }

        if (this.bondcraft$isDowned()) {
            return false;
        }

        float incomingDamage = BondDownable.adjustIncomingDamage(this, damageSource, amount);

        // A hit that would down the mob while its immunity still runs leaves it at 1 health
        // instead, and still counts as a hit.
        if (BondDownable.shouldPreventDownWithImmunity(this, incomingDamage)) {
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Lethal damage on a mob that may be downed switches it to the downed state instead of
        // passing the damage on.
        if (BondDownable.shouldDownInsteadOfDie(this, incomingDamage)) {
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // The adjusted amount, not the raw one, reaches the base method; retargeting, sync,
        // highlight and stun only follow when it reports the hit landed.
        boolean wasHurt = super.method_5643(damageSource, incomingDamage);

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
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // Refusals come first: downed targets, reserve, downed self and stay mode all return false
        // before any rule can return true.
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

        // Wild aggression is checked before the owner rules, so whatever BondWildTargeting allows
        // is accepted without them.
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        // class_1548 targets are accepted before the owner and same-owner checks, as long as the
        // four refusals above did not apply.
        if (target instanceof class_1548) {
            return true;
        }

        // A tamed mob never targets its own owner or another bond mob with the same owner;
        // anything else falls back to the base rule.
        if (this.bondcraft$isTamed() && target instanceof class_1657 targetPlayer && this.isOwner(targetPlayer)) {
            return false;
        }

        if (this.bondcraft$isTamed() && target instanceof BondTameable tameable && this.bondcraft$hasSameOwner(tameable)) {
            return false;
        }

        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        // Mirrors method_18395: the owner and same-owner bond mobs are treated as allied only
        // while this mob is tamed.
        if (this.bondcraft$isTamed() && entity instanceof class_1657 owner && this.isOwner(owner)) {
            return true;
        }

        if (this.bondcraft$isTamed() && entity instanceof BondTameable tameable && this.bondcraft$hasSameOwner(tameable)) {
            return true;
        }

        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        if (!this.method_37908().field_9236) {
            // Reserve state is synced before the base tick so the rest of this call sees the
            // current party status.
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        // Reapplied every call from the reserve key, matching what bondcraft$setReserveMode sets.
        this.field_5960 = this.bondcraft$isReserveMode();

        if (!this.bondcraftDimensionsFixed) {
            // Deferred to the first tick because the level side is known by then; the source label
            // records which side ran it.
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }

        // Set to 20 by the damage paths, so the highlight lasts 20 calls before reaching 0.
        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }

        if (this.hurtStunTicks > 0) {
            this.hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        // Timers tick and recovery is checked before the downed test, so a mob whose recovery
        // finishes acts in this same call.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed outranks reserve, which outranks stay; each clears any bite in progress and skips
        // everything below.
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

        // Targets are gathered first and the downed-target clear runs after the two steps that may
        // set one; owner follow runs last, so the owner's aggressor or victim replaces a
        // class_1548 target picked earlier.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        this.tickCreeperTargeting();
        BondDownedTargeting.clearDownedTarget(this);
        this.tickMeleeAttack();
        this.tickDevourInstinct();
        this.tickOwnerFollowAndTargets();
    }

    /**
     * Needs both the field_42249 tag on the source and a class_1548 as either its method_5529() or
     * method_5526() entity; other tagged damage is not filtered.
     */
    private boolean isCreeperExplosion(class_1282 source) {
        if (!source.method_48789(class_8103.field_42249)) {
            return false;
        }

        return source.method_5529() instanceof class_1548
                || source.method_5526() instanceof class_1548;
    }

    /**
     * Server only; the nearest living class_1548 within range replaces the current target each
     * call, provided method_18395 accepts it.
     */
    private void tickCreeperTargeting() {
        if (this.method_37908().field_9236
                || this.bondcraft$isDowned()
                || this.bondcraft$isReserveMode()
                || this.bondcraft$isStayMode()) {
            return;
        }

        class_1548 creeper = this.findNearbyCreeper(CREEPER_DETECT_RANGE);

        if (creeper != null && this.method_18395(creeper)) {
            this.method_5980(creeper);
        }
    }

    private class_1548 findNearbyCreeper(double range) {
        // The bounding box grows by the range on every side, so the search area is a box and not a
        // sphere.
        class_238 area = this.method_5829().method_1014(range);
        class_1548 nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        // Compares squared distances; on a tie the first entity returned is kept, and null means
        // none was found.
        for (class_1548 creeper : this.method_37908().method_8390(class_1548.class, area, class_1297::method_5805)) {
            double distance = this.method_5858(creeper);

            if (distance < nearestDistance) {
                nearest = creeper;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    /**
     * A passive for tamed mobs only: on interval ticks, a class_1548 within the adjusted aura
     * range grants the field_5910 effect for DEVOUR_INSTINCT_DURATION_TICKS.
     */
    private void tickDevourInstinct() {
        if (this.method_37908().field_9236) {
            return;
        }

        // Checks every tick would be wasteful; the helper decides which ticks fall on the 60-tick
        // interval.
        if (!BondTypeSynergyHelper.isPassiveIntervalTick(this, DEVOUR_INSTINCT_INTERVAL_TICKS)) {
            return;
        }

        if (!this.bondcraft$isTamed() || this.bondcraft$isDowned() || !this.method_5805()) {
            return;
        }

        double range = BondTypeSynergyHelper.applyPassiveAuraRange(this, CREEPER_DETECT_RANGE);
        class_1548 creeper = this.findNearbyCreeper(range);

        if (creeper != null) {
            this.method_6092(new class_1293(
                    class_1294.field_5910,
                    DEVOUR_INSTINCT_DURATION_TICKS,
                    1,
                    false,
                    true,
                    true
            ));
        }
    }

    /**
     * Both sides count ticks so their timing agrees, but only the server applies hit frames.
     */
    private void tickMeleeAttack() {
        if (!this.isAttacking || this.currentAttackPattern == null) {
            return;
        }

        // Incremented before the frame check, so the first call after a bite starts sees tick 1
        // and a frame with tick() 10 fires on the tenth call.
        this.attackAnimTicks++;

        if (!this.method_37908().field_9236) {
            for (HitFrame hitFrame : this.currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == this.attackAnimTicks) {
                    this.applyAttackHitFrame(hitFrame);
                }
            }
        }

        // Ends the bite once the pattern's total length is reached, which also frees the goal to
        // start the next one.
        if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks()) {
            this.clearPendingAttack();
        }
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = this.lockedAttackTarget;

        // The checks short-circuit in order, so damage is dealt only when the target is alive, not
        // downed, inside the pattern's hitbox and still a valid target; particles and knockback
        // follow only a landed hit.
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
    }

    /**
     * Scales damage by changing the attack attribute's base value for the duration of one hit,
     * e.g. base 6.0 with multiplier 1.5 becomes 9.0 and returns to 6.0 afterwards.
     */
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // A multiplier of exactly 1.0 skips the swap.
        if (damageMultiplier == 1.0F) {
            return this.method_6121(target);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);

        if (attackDamage == null) {
            return this.method_6121(target);
        }

        double original = attackDamage.method_6201();
        attackDamage.method_6192(original * damageMultiplier);

        // The finally block restores the base even if the hit throws, so a boosted value never
        // persists.
        try {
            return this.method_6121(target);
        } finally {
            attackDamage.method_6192(original);
        }
    }

    /**
     * Refuses while reserve, downed, in stay mode or mid-bite, so a second call cannot restart a
     * running animation.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this)
                || this.bondcraft$isDowned()
                || this.bondcraft$isStayMode()
                || this.isAttacking) {
            return;
        }

        this.currentAttackPattern = CREEATER_BITE;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        // Sets the shared key so the animation controller switches to the attack animation on both
        // sides.
        this.field_6011.method_12778(ATTACKING, true);
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return this.isAttacking;
    }

    /**
     * Resets every piece of bite state together; the shared key must be cleared too or the attack
     * animation keeps being chosen.
     */
    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    /**
     * Server only and only for a tamed mob whose owner is loaded in this same level; otherwise the
     * method does nothing.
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

        // The owner's method_6065() entity takes priority; method_6052() is tried only when the
        // first is missing, dead or rejected by method_18395.
        class_1309 ownerLastAggressor = owner.method_6065();

        if (ownerLastAggressor != null
                && ownerLastAggressor.method_5805()
                && this.method_18395(ownerLastAggressor)) {
            this.method_5980(ownerLastAggressor);
        } else {
            class_1309 ownerLastAttacked = owner.method_6052();

            if (ownerLastAttacked != null
                    && ownerLastAttacked.method_5805()
                    && this.method_18395(ownerLastAttacked)) {
                this.method_5980(ownerLastAttacked);
            }
        }

        // Any living target suppresses following, so the mob fights rather than returning to its
        // owner.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        double distanceSqr = this.method_5858(owner);
        double followDistance = BondFollowDistances.followDistance(this);
        double stopDistance = BondFollowDistances.stopDistance(this);

        // Beyond 12 blocks (144 squared) the mob is placed at the follow position with method_5859
        // and pathing stops; e.g. 20 blocks away gives 400, which exceeds 144.
        if (distanceSqr > 12.0D * 12.0D) {
            class_243 followPos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(followPos.field_1352, followPos.field_1351, followPos.field_1350);
            this.method_5942().method_6340();
            return;
        }

        // Between the follow distance and 12 blocks it paths toward the follow position at speed
        // 1.0.
        if (distanceSqr > followDistance * followDistance) {
            class_243 followPos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(followPos.field_1352, followPos.field_1351, followPos.field_1350, 1.0D);
            return;
        }

        // Inside the stop distance navigation halts; between stop and follow distance the current
        // path is left as is.
        if (distanceSqr <= stopDistance * stopDistance) {
            this.method_5942().method_6340();
        }
    }

    /**
     * Called every tick in stay mode: clears the bite, drops the target on the server, stops
     * pathing and zeroes horizontal velocity while keeping the vertical part so the mob still
     * falls.
     */
    private void enforceStayMode() {
        this.clearPendingAttack();

        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }

        this.method_5942().method_6340();

        this.method_18800(
                0.0D,
                this.method_18798().field_1351,
                0.0D
        );
    }

    /**
     * An unowned mob has a null owner and so matches no player.
     */
    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * Tamed mobs get stats from BondStatGrowth; wild mobs get max health 72 and any current health
     * above it is cut down to 72.
     */
    private void updateMaxHealthForTamedState(String source) {
        if (this.bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
        } else {
            class_1324 maxHealth = this.method_5996(class_5134.field_23716);

            if (maxHealth != null) {
                maxHealth.method_6192(WILD_MAX_HEALTH);

                if (this.method_6032() > WILD_MAX_HEALTH) {
                    this.method_6033((float) WILD_MAX_HEALTH);
                }
            }
        }
    }

    @Override
    public boolean bondcraft$isTamed() {
        return this.field_6011.method_12789(TAMED);
    }

    @Override
    public UUID bondcraft$getOwnerUuid() {
        // An empty key reads as null, which callers such as isOwner check for.
        return this.field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    @Override
    public void bondcraft$setTamed(boolean tamed) {
        this.field_6011.method_12778(TAMED, tamed);
    }

    @Override
    public void bondcraft$setOwnerUuid(UUID ownerUuid) {
        this.field_6011.method_12778(OWNER_UUID, java.util.Optional.ofNullable(ownerUuid));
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
     * Negative values are stored as 0, as with the immunity timer below.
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

    @Override
    public void bondcraft$setReserveMode(boolean reserveMode) {
        this.field_6011.method_12778(RESERVE_MODE, reserveMode);
        // Applied at once as well as on each tick, so the value is right before the next
        // method_5773 call.
        this.field_5960 = reserveMode;
    }

    @Override
    public java.util.UUID bondcraft$getAllyId() {
        return this.field_6011.method_12789(ALLY_ID).orElse(null);
    }

    @Override
    public void bondcraft$setAllyId(java.util.UUID allyId) {
        this.field_6011.method_12778(ALLY_ID, java.util.Optional.ofNullable(allyId));
    }

    @Override
    public int bondcraft$getHurtHighlightTicks() {
        return this.field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    @Override
    public void bondcraft$setHurtHighlightTicks(int ticks) {
        // Stored without clamping; the tick countdown stops at 0.
        this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    @Override
    public void bondcraft$fixDimensions(String source) {
        // Forces pose class_4050.field_18076 and rebuilds the box from method_18377 at the current
        // position, so the box always matches the fixed hitbox size.
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // Uses the height of the entity passed in, not this mob's, plus 1.25.
        return entity.method_17682() + 1.25F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 16 blocks squared, that is 256.
        return 16.0D * 16.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Keeps the longer stun: 5 remaining with 10 requested gives 10, while 12 remaining with
        // 10 requested stays 12.
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    /**
     * Both keys name the devour passive that tickDevourInstinct implements.
     */
    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.devour_instinct.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.devour_instinct.effect";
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
        // Non-positive amounts and mobs at the top level gain nothing.
        if (amount <= 0 || this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        this.bondExp += amount;

        // At most one level per call and any excess is dropped, e.g. required 100, exp 90, add 30
        // gives 120, so the level rises and exp resets to 0.
        if (this.bondExp >= this.bondRequiredExp) {
            int oldLevel = this.bondLevel;
            this.bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, this.bondLevel + 1);
            this.bondExp = 0;
            // Required exp grows by a fixed increment rather than being recomputed with
            // BondLeveling.getRequiredExpForLevel.
            this.bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // Only the level is clamped; required exp and stats are not recomputed here.
        this.bondLevel = BondLeveling.clampLevel(level);

        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // Exp is forced to 0 at the top level and floored at 0 otherwise.
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // Floored at 1 so the level-up check in addExp always needs some exp.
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
        return BondMobClass.UPPER;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.PLANT);
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_15037;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_15037;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The shared ATTACKING key is checked first, so the bite animation outranks walking and
        // idle; the names must match the model's animations and CREEATER_BITE.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then(
                        "BC_023_Attack",
                        Animation.LoopType.PLAY_ONCE
                ));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_023_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_023_Idle"));
            }

            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Swaps the base goal's attack for the timed bite: cooldown and reach come from CREEATER_BITE,
     * and method_6288 starts startDelayedAttack instead of dealing damage directly.
     */
    private static class CreeaterMeleeAttackGoal extends class_1366 {
        private final CreeaterEntity creeater;

        CreeaterMeleeAttackGoal(CreeaterEntity creeater, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(creeater, speedModifier, followingTargetEvenIfNotSeen);
            this.creeater = creeater;
        }

        @Override
        protected int method_28349() {
            return CREEATER_BITE.cooldownTicks();
        }

        @Override
        protected double method_6289(class_1309 target) {
            return BondMeleeHitbox.startReachSqr(CREEATER_BITE, target);
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // Skips while a bite runs or the mob is stunned, so the goal never overlaps bites or
            // attacks through a hurt reaction.
            if (this.creeater.isAttackInProgress() || this.creeater.bondcraft$isHurtStunned()) {
                return;
            }

            // A bite starts only inside the pattern's start reach and when method_28347 allows it;
            // method_28346 is called just before starting.
            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                this.creeater.startDelayedAttack(target);
            }
        }
    }
}
