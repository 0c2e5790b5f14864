/*
 * Defines a flying, tameable mob that hovers low over the ground and throws skull projectiles at
 * its targets. Synced tracked values hold the tame, owner, stay, downed, reserve, ally and
 * attacking flags, and the per-tick method reads them to choose one path: downed or reserve stops
 * all actions, stay mode freezes horizontal movement, and otherwise targets are refreshed, the
 * ranged attack advances and the owner is followed. The inner skull-throw goal decides when to
 * close in, back off, circle and start an attack, while the tick counts the attack animation and
 * fires on a fixed tick. Bond level, experience and tame data are saved to NBT, and health and
 * hitbox are reapplied after loading or a contract.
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

public class VoodolEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {
    /**
     * Wild health goes into the attribute table and is imposed again by
     * updateMaxHealthForTamedState while untamed; the lower bonded value is only exposed through
     * bondcraft$getBaseMaxHealth for the tamed stat path.
     */
    private static final double WILD_MAX_HEALTH = 36.0D;
    private static final double BONDED_MAX_HEALTH = 24.0D;
    private static final double BASE_ATTACK_DAMAGE = 4.0D;
    private static final double BASE_ARMOR = 1.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.30D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.30D;

    /**
     * Package-visible hitbox size, returned for every pose by method_18377 and used again when
     * bondcraft$fixDimensions rebuilds the bounding box.
     */
    static final float HITBOX_WIDTH = 1.4F;
    static final float HITBOX_HEIGHT = 1.5F;
    private static final float EYE_HEIGHT = 1.1F;
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;
    /**
     * Compared as squares in the goal: an attack can start within 14 blocks (196) but not closer
     * than 4 blocks (16), unless the target is almost straight below.
     */
    private static final double ATTACK_RANGE = 14.0D;
    private static final double MINIMUM_RANGE = 4.0D;
    private static final int WINDUP_TICKS = 8;
    /**
     * Attack timing: attackAnimTicks rises by one per tick from 0, the skull leaves on tick 12
     * (server only) and the attack clears at 20. The 38-tick cooldown is set when the attack
     * starts and counts down alongside the animation, so the next throw can begin 18 ticks after
     * the animation ends.
     */
    private static final int FIRE_TICK = 12;
    private static final int TOTAL_ANIM_TICKS = 20;
    private static final int COOLDOWN_TICKS = 38;
    private static final float PROJECTILE_SPEED = 0.90F;
    private static final float PROJECTILE_INACCURACY = 1.5F;
    /**
     * preferredFlightHeight starts at 1.0; the hover code pushes back inside the 0.5 to 2.0 band
     * and, in normal phases, picks a random target between 0.7 and 1.3.
     */
    private static final double HOVER_HEIGHT = 1.0D;
    private static final double MIN_FLIGHT_HEIGHT = 0.5D;
    private static final double MAX_FLIGHT_HEIGHT = 2.0D;
    private static final double NORMAL_MIN_FLIGHT_HEIGHT = 0.7D;
    private static final double NORMAL_MAX_FLIGHT_HEIGHT = 1.3D;
    /**
     * Every 160-tick cycle, the first 45 ticks form a low phase whose target height is drawn from
     * 0.55 to 0.80.
     */
    private static final int LOW_ALTITUDE_INTERVAL_TICKS = 20 * 8;
    private static final int LOW_ALTITUDE_DURATION_TICKS = 45;
    /**
     * Drift points sit 6 to 8 blocks from the target, since driftAroundTarget adds up to 2.0 at
     * random.
     */
    private static final double COMBAT_DRIFT_RADIUS = 6.0D;

    /**
     * Keys registered on this class and given their defaults in method_5693; ATTACKING lets the
     * client animation controller see when the server starts or clears an attack.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(VoodolEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(VoodolEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(VoodolEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(VoodolEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(VoodolEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(VoodolEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(VoodolEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(VoodolEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(VoodolEntity.class, class_2943.field_13313);
    private static final class_2940<Boolean> ATTACKING = class_2945.method_12791(VoodolEntity.class, class_2943.field_13323);

    /**
     * Bond progress lives in plain fields, not tracked data, so it persists only through the NBT
     * keys written in method_5652.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * attackAnimTicks counts only while isAttacking is true; lockedAttackTarget is captured at the
     * start so the throw on tick 12 aims at that entity even if the current target has changed
     * since.
     */
    private int attackAnimTicks = 0;
    private int attackCooldownTicks = 0;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking = false;
    /**
     * Stun counter set by bondcraft$startHurtReaction; while positive, movement is damped each
     * tick and the goal will not begin a new attack.
     */
    private int hurtStunTicks = 0;
    /**
     * False until the first tick resets the dimensions once on each side.
     */
    private boolean bondcraftDimensionsFixed = false;
    /**
     * Ticks left before a new preferred height is drawn in the normal phase.
     */
    private int flightTargetTicks = 0;
    private double preferredFlightHeight = HOVER_HEIGHT;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public VoodolEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
        this.field_6207 = new class_1331(this, 10, true);
    }

    @Override
    protected class_1408 method_5965(class_1937 world) {
        class_1407 navigation = new class_1407(this, world);
        navigation.method_6332(false);
        navigation.method_6354(true);
        navigation.method_6331(false);
        return navigation;
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    /**
     * The distance argument is ignored; whether it may despawn is left entirely to the shared
     * spawn rules.
     */
    @Override
    public boolean method_5974(double distanceSquared) {
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        // Each key declared above gets its starting value here: untamed, no owner or ally id, all
        // timers at zero and every mode off.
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
        // Lower numbers take precedence, so the skull-throw goal at 2 wins over the wander goal at
        // 7 and the look goals at 8 whenever it can start.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new VoodolSkullThrowGoal());
        this.field_6201.method_6277(7, new class_1394(this, 0.80D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));

        this.field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Wild stat table: 36 health, 4 attack, 0.30 speed, 1 armor and 0.30 knockback resistance,
        // with two further attributes at 0.0 and 0.3.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 0.0D)
                .method_26868(class_5134.field_23720, 0.3D);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    public static boolean checkVoodolSpawnRules(class_1299<VoodolEntity> entityType, class_5425 world, class_3730 reason, class_2338 pos, class_5819 random) {
        // Thin wrapper that widens the world type and hands off to canSpawn, which in turn defers
        // to the shared natural-spawn rules.
        return canSpawn(entityType, world, reason, pos, random);
    }

    public static boolean canSpawn(class_1299<VoodolEntity> entityType, class_1936 world, class_3730 reason, class_2338 pos, class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, world, reason, pos, random);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        // Base data first, then the tame, ally, stay, downed and reserve helpers, then the three
        // bond counters; method_5749 reads them back in the same order.
        super.method_5652(nbt);
        this.bondcraft$saveTameData(nbt);
        this.bondcraft$saveAllyIdentityData(nbt);
        this.bondcraft$saveStayModeData(nbt);
        this.bondcraft$saveDownedData(nbt);
        this.bondcraft$saveReserveModeData(nbt);
        nbt.method_10569("BondcraftLevel", this.bondLevel);
        nbt.method_10569("BondcraftExp", this.bondExp);
        nbt.method_10569("BondcraftRequiredExp", this.bondRequiredExp);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.bondcraft$loadTameData(nbt);
        this.bondcraft$loadAllyIdentityData(nbt);
        this.bondcraft$loadStayModeData(nbt);
        this.bondcraft$loadDownedData(nbt);
        this.bondcraft$loadReserveModeData(nbt);
        // Missing keys fall back to defaults. The level is clamped, exp is floored at 0 (a saved
        // -5 becomes 0), and required exp is floored at 1 or, if absent, computed from the
        // restored level. At max level exp is forced to 0.
        this.bondLevel = nbt.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(nbt.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = nbt.method_10545("BondcraftExp") ? Math.max(0, nbt.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = nbt.method_10545("BondcraftRequiredExp") ? Math.max(1, nbt.method_10550("BondcraftRequiredExp")) : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        // The tame flag has been loaded by this point, so this picks the tamed stat path or the
        // wild 36-health cap correctly.
        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Handlers are tried in order; anything other than the field_5811 result ends handling at
        // that step, so stay toggling and the status display take priority over the certificate.
        class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayModeResult != class_1269.field_5811) {
            return stayModeResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.VOODOL_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // Only the server changes state, but both sides return the same field_5812 result for a
        // held certificate.
        if (!this.method_37908().field_9236) {
            // A tamed one is never re-contracted; the message depends on whether the clicker is
            // the owner.
            if (this.bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(this.isOwner(player) ? "message.bondcraft.contract.already_tamed" : "message.bondcraft.contract.not_owner"));
                return class_1269.field_5812;
            }

            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // Contract sequence: mark tamed, record owner, make sure an ally id exists, then
            // switch to tamed stats and reset the hitbox before the party and effects steps.
            this.bondcraft$setTamed(true);
            this.bondcraft$setOwnerUuid(player.method_5667());
            this.bondcraft$getOrCreateAllyId();
            this.updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");
            // A certified Voodol becomes an active party slot immediately.
            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }

            if (this.method_37908() instanceof class_3218 serverWorld) {
                // Six particles about one block above its position, spread 0.3, 0.5 and 0.3 on the
                // three axes with zero speed.
                serverWorld.method_14199(class_2398.field_11201, this.method_23317(), this.method_23318() + 1.0D, this.method_23321(), 6, 0.3D, 0.5D, 0.3D, 0.0D);
            }

            // Drops any current target and stops navigation so a freshly bonded mob does not keep
            // fighting or wandering.
            this.method_5980(null);
            this.method_5942().method_6340();

            // The certificate is used up unless that ability flag on the player is set.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }

            player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", BondMobNames.displayName(this)));
        }

        return class_1269.field_5812;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // A downed mob ignores all damage. Otherwise the amount is adjusted first, then two
        // special cases apply before normal damage: with down-immunity active the hit leaves it at
        // 1 health, and a hit that would kill can down it instead.
        if (this.bondcraft$isDowned()) {
            return false;
        }
        amount = BondDownable.adjustIncomingDamage(this, source, amount);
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

        // The normal path runs the wild retargeting, party health sync, a 20-tick hurt highlight
        // and the stun reaction only if the base method reports that damage was taken.
        boolean damaged = super.method_5643(source, amount);
        if (damaged) {
            BondWildTargeting.updateTargetOnDamage(this, source);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            this.bondcraft$startHurtReaction(source.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return damaged;
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) {
        return false;
    }

    @Override
    protected void method_5623(double dy, boolean onGround, class_2680 state, class_2338 pos) {
        // Flying body: no fall handling.
    }

    @Override
    public void method_6025(float amount) {
        // Every heal is pushed to the party health display.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // Refusals come first: a downed target, or this mob in reserve, downed or in stay mode.
        // Permission for a wild attack is checked next and wins outright, so the owner and
        // same-owner checks below only matter when that rule says no.
        if (BondDownedTargeting.isDownedTarget(target) || BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode()) {
            return false;
        }
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }
        if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player)) {
            return false;
        }
        if (this.bondcraft$isTamed() && target instanceof BondTameable tameable && this.bondcraft$hasSameOwner(tameable)) {
            return false;
        }
        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 other) {
        // Tamed ones count the owner and any tameable with the same owner as teammates; everything
        // else falls back to the base rule.
        if (this.bondcraft$isTamed() && other instanceof class_1657 player && this.isOwner(player)) {
            return true;
        }
        if (this.bondcraft$isTamed() && other instanceof BondTameable tameable && this.bondcraft$hasSameOwner(tameable)) {
            return true;
        }
        return super.method_5722(other);
    }

    @Override
    public void method_5773() {
        // Reserve state is synced from the party on the server before the base tick, so the early
        // returns below already see the current value.
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        this.method_5875(true);
        // The base flag follows reserve mode every tick, matching what bondcraft$setReserveMode
        // sets immediately.
        this.field_5960 = this.bondcraft$isReserveMode();

        if (!this.bondcraftDimensionsFixed) {
            // The string only labels the log entry; the reset runs once per side on the first
            // tick.
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }

        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }

        if (attackCooldownTicks > 0) {
            attackCooldownTicks--;
        }
        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        // Timers advance and recovery is tried before the downed check, so a mob that recovers
        // this tick acts on this same tick.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        if (this.bondcraft$isDowned()) {
            this.clearPendingAttack();
            BondDownable.stopActions(this);
            return;
        }

        if (this.bondcraft$isReserveMode()) {
            // Reserve is a backup state: no actions.
            this.clearPendingAttack();
            BondPartyManager.stopReserveActions(this);
            return;
        }

        // Curse and hovering run before the stay check, so a mob in stay mode keeps hovering while
        // its horizontal motion is frozen.
        this.applyMoonboundCurse();
        // Keep hovering at a low altitude above the ground.
        this.lowHoverTick();

        if (this.bondcraft$isStayMode()) {
            this.enforceStayMode();
            return;
        }

        // Targets are cleaned up before the attack step, and following runs last so it can see any
        // target chosen this tick.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        this.tickRangedAttack();
        this.tickOwnerFollowAndTargets();
    }

    /**
     * Runs on both sides so the slowdown matches, but only the server fires. Example: a start on
     * tick T fires at T+12 and clears at T+20, and horizontal speed is multiplied by 0.45 on each
     * tick in between.
     */
    private void tickRangedAttack() {
        if (!isAttacking) {
            return;
        }

        // Slow horizontal movement while the attack animation plays.
        this.method_18799(this.method_18798().method_18805(0.45D, 1.0D, 0.45D));
        attackAnimTicks++;

        if (!this.method_37908().field_9236 && attackAnimTicks == FIRE_TICK) {
            this.fireSkullProjectile();
        }

        if (attackAnimTicks >= TOTAL_ANIM_TICKS) {
            this.clearPendingAttack();
        }
    }

    /**
     * Targeting can be switched off between the start and the throw, so it is checked again here.
     * If the locked target has died or may no longer be targeted, nothing is thrown but the
     * animation still plays out.
     */
    private void fireSkullProjectile() {
        class_1309 target = lockedAttackTarget;
        if (BondDownedTargeting.isTargetingDisabledForBondMob(this)) {
            BondDownedTargeting.logDisabledAction(this, "projectile.fireSkullProjectile", target, "VoodolEntity");
            this.clearPendingAttack();
            return;
        }
        if (target != null && target.method_5805() && this.method_18395(target)) {
            VoodolSkullProjectile projectile = new VoodolSkullProjectile(ModEntities.VOODOL_SKULL_PROJECTILE, this.method_37908());
            projectile.method_7432(this);
            // Damage comes from the live attack attribute, so stat growth after taming changes
            // throw damage.
            projectile.setDamage((float) this.method_26825(class_5134.field_23721));
            // Spawns 0.15 below eye height and aims from that point at the target's eye height,
            // using the fixed speed and spread.
            projectile.method_5814(this.method_23317(), this.method_23320() - 0.15D, this.method_23321());
            double dx = target.method_23317() - projectile.method_23317();
            double dy = target.method_23320() - projectile.method_23318();
            double dz = target.method_23321() - projectile.method_23321();
            projectile.method_7485(dx, dy, dz, PROJECTILE_SPEED, PROJECTILE_INACCURACY);
            this.method_37908().method_8649(projectile);
        }
    }

    private void startRangedAttack(class_1309 target) {
        // Unlike the guards below, a disabled-targeting result also cancels any attack already in
        // progress.
        if (BondDownedTargeting.isTargetingDisabledForBondMob(this)) {
            BondDownedTargeting.logDisabledAction(this, "rangedAttack.start", target, "VoodolEntity");
            this.clearPendingAttack();
            return;
        }
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode() || this.isAttacking) {
            return;
        }
        lockedAttackTarget = target;
        attackAnimTicks = 0;
        isAttacking = true;
        this.field_6011.method_12778(ATTACKING, true);
        // The cooldown starts now, not when the animation ends.
        attackCooldownTicks = COOLDOWN_TICKS;
        this.method_6104(class_1268.field_5808);
    }

    /**
     * Resets the whole attack state and clears the synced flag so the client animation leaves the
     * attack clip.
     */
    private void clearPendingAttack() {
        lockedAttackTarget = null;
        attackAnimTicks = 0;
        isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    private void applyMoonboundCurse() {
        // Server only, once per 60-tick interval from the shared helper, and only for tamed mobs
        // that are not downed.
        if (this.method_37908().field_9236) {
            return;
        }
        if (!BondTypeSynergyHelper.isPassiveIntervalTick(this, 60) || !this.bondcraft$isTamed() || this.bondcraft$isDowned()) {
            return;
        }
        if (this.method_37908().method_23886()) {
            // Re-applied every interval so it fades once the night ends.
            this.method_6092(new class_1293(class_1294.field_5904, 60, 0, false, true, true));
        }
    }

    private void lowHoverTick() {
        // Stays in the air using vertical servo movement.
        if (this.method_24828()) {
            // Nudges it up by 0.05 when standing on the ground so the servo below can take over.
            this.method_18799(this.method_18798().method_1031(0.0D, 0.05D, 0.0D));
        }

        class_2338 ground = this.method_24515();
        int guard = 0;
        // Walks down through air blocks at most 8 times, so over a deep drop the measured height
        // is taken from 8 blocks below its own block rather than from real ground.
        while (guard < 8 && this.method_37908().method_8320(ground.method_10074()).method_26215()) {
            ground = ground.method_10074();
            guard++;
        }

        double groundTopY = ground.method_10264();
        double heightFromGround = this.method_23318() - groundTopY;
        double force;

        this.updatePreferredFlightHeight();

        // Example: 0.2 above ground gives (0.5 - 0.2) * 0.10 = 0.03 upward, capped at 0.08.
        if (heightFromGround < MIN_FLIGHT_HEIGHT) {
            // Too low or close to a solid floor: rise away from collision.
            force = Math.min(0.08D, (MIN_FLIGHT_HEIGHT - heightFromGround) * 0.10D);
        } else if (heightFromGround > MAX_FLIGHT_HEIGHT) {
            // Too high: smoothly descend instead of snapping downward.
            force = -Math.min(0.12D, (heightFromGround - MAX_FLIGHT_HEIGHT) * 0.14D);
        } else {
            // Tiny servo keeps it hovering over the random preferred altitude.
            double heightError = preferredFlightHeight - heightFromGround;
            // Example: preferred 1.0 at height 1.5 gives -0.5 * 0.035 = -0.0175, clamped to
            // +/-0.05. The sine term adds a +/-0.01 bob, offset by entity id, repeating about
            // every 78.5 ticks (2 pi / 0.08).
            force = Math.max(-0.05D, Math.min(0.05D, heightError * 0.035D));
            force += Math.sin((this.field_6012 + this.method_5628()) * 0.08D) * 0.010D;
        }

        class_243 velocity = this.method_18798();
        // Old vertical speed keeps 72 percent before the force is added, which damps oscillation;
        // horizontal speed is left as it was.
        this.method_18800(velocity.field_1352, velocity.field_1351 * 0.72D + force, velocity.field_1350);
    }

    private void updatePreferredFlightHeight() {
        // Adding id * 13 puts entities out of phase. Example: age 100 and id 5 give 165 mod 160 =
        // 5, which is under 45, so the low phase applies.
        int cycle = Math.floorMod(this.field_6012 + this.method_5628() * 13, LOW_ALTITUDE_INTERVAL_TICKS);
        if (cycle < LOW_ALTITUDE_DURATION_TICKS) {
            preferredFlightHeight = 0.55D + this.method_6051().method_43058() * 0.25D;
            // The counter is refilled to 20 on each low-phase tick, so the low height is still
            // held for 20 ticks after the phase ends.
            flightTargetTicks = 20;
            return;
        }

        flightTargetTicks--;
        if (flightTargetTicks > 0) {
            return;
        }

        // The next normal height is held for 45 to 99 ticks.
        flightTargetTicks = 45 + this.method_6051().method_43048(55);
        preferredFlightHeight = NORMAL_MIN_FLIGHT_HEIGHT + this.method_6051().method_43058() * (NORMAL_MAX_FLIGHT_HEIGHT - NORMAL_MIN_FLIGHT_HEIGHT);
    }

    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        // Server only, and only when tamed with a known owner who is present in this world.
        if (this.method_37908().field_9236 || !this.bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        class_1309 ownerAttackTarget = owner.method_6052();
        class_1309 ownerRevengeTarget = owner.method_6065();
        // The owner's value from method_6065 takes priority over the one from method_6052; each is
        // adopted only if alive and allowed by method_18395.
        if (ownerRevengeTarget != null && ownerRevengeTarget.method_5805() && this.method_18395(ownerRevengeTarget)) {
            this.method_5980(ownerRevengeTarget);
        } else if (ownerAttackTarget != null && ownerAttackTarget.method_5805() && this.method_18395(ownerAttackTarget)) {
            this.method_5980(ownerAttackTarget);
        }

        // While it has a live target, following is skipped so the combat goal can steer it.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        double distanceSqr = this.method_5858(owner);
        double followDistance = BondFollowDistances.followDistance(this);
        double stopDistance = BondFollowDistances.stopDistance(this);

        // Beyond 12 blocks (144 squared) it is moved straight to the follow point one block up and
        // its path is cleared. Between follow and 12 blocks it paths there at 0.90. Inside stop
        // distance it halts, and between stop and follow distance the current path is left alone.
        if (distanceSqr > 12.0D * 12.0D) {
            class_243 followPos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(followPos.field_1352, followPos.field_1351 + 1.0D, followPos.field_1350);
            this.method_5942().method_6340();
        } else if (distanceSqr > followDistance * followDistance) {
            class_243 followPos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(followPos.field_1352, followPos.field_1351 + 1.0D, followPos.field_1350, 0.90D);
        } else if (distanceSqr <= stopDistance * stopDistance) {
            this.method_5942().method_6340();
        }
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        // Without an owner nobody is the owner.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private void enforceStayMode() {
        // The target is cleared only on the server; horizontal velocity is zeroed but vertical
        // velocity is kept so hovering continues.
        this.clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
    }

    @Override
    public boolean method_5810() {
        // Reserve mode forces both of these base checks to false.
        return !this.bondcraft$isReserveMode() && super.method_5810();
    }

    @Override
    public boolean method_5863() {
        return !this.bondcraft$isReserveMode() && super.method_5863();
    }

    private void updateMaxHealthForTamedState(String context) {
        // Tamed stats go through the shared growth path. Wild ones get base health 36 and current
        // health clamped to it, so 40 drops to 36.
        if (this.bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, context);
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
        // Tame state and owner live in tracked data so the client sees the same values; an empty
        // owner reads as null.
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
        // Both timers are floored at 0, so negative input stores 0.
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
        // Sets the base flag at once instead of waiting for the next tick to copy it.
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
    public void bondcraft$fixDimensions(String context) {
        // Forces the given pose, recomputes dimensions and rebuilds the bounding box from
        // method_18377 at the current position, giving a 1.4 by 1.5 box.
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, context);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 mob) {
        // Health bar sits 0.45 above the given mob's height.
        return mob.method_17682() + 0.45F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 16 blocks, returned squared as 256.
        return 16.0D * 16.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Taking the maximum means a shorter stun never cuts short a longer one already running.
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.moonbound_curse.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.moonbound_curse.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.voodol_skull_blindness.wild.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.voodol_skull_blindness.bond.effect";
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
        // Nothing happens for zero or negative amounts or at max level. One call raises at most
        // one level and drops the surplus: exp 90 of 100 plus 30 gives 120, the level rises, and
        // exp restarts at 0, losing 20.
        if (amount <= 0 || this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        this.bondExp += amount;
        if (this.bondExp >= this.bondRequiredExp) {
            int oldLevel = this.bondLevel;
            this.bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, this.bondLevel + 1);
            this.bondExp = 0;
            // Required exp grows by a fixed step, while the load fallback uses
            // getRequiredExpForLevel instead, so the two can differ.
            this.bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // Only the level changes; required exp and stats are not recomputed here.
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // At max level exp is pinned to 0; otherwise it is floored at 0.
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // Floored at 1.
        this.bondRequiredExp = Math.max(1, requiredExp);
    }

    @Override
    public double bondcraft$getBaseMaxHealth() {
        // Returns the same constants as the attribute table, except health, which is the lower
        // bonded value rather than the wild 36.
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
        // A fixed immutable single-type set.
        return Set.of(BondMobType.CURSED);
    }

    @Override
    protected class_3414 method_5994() {
        // The two parameterless sound hooks return null, while the hook that takes a damage source
        // returns a fixed sound.
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_15115;
    }

    @Override
    protected class_3414 method_6002() {
        return null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The synced ATTACKING flag picks the one-shot attack clip; otherwise walk or idle loops
        // are chosen by movement.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_009_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_009_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_009_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Combat steering goal; it holds two control flags so the lower-priority wander and look goals
     * cannot act while it runs.
     */
    private class VoodolSkullThrowGoal extends class_1352 {
        private int driftTicks;

        public VoodolSkullThrowGoal() {
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1309 target = VoodolEntity.this.method_5968();
            // Can run whenever the current target is alive and allowed by method_18395.
            return target != null && target.method_5805() && VoodolEntity.this.method_18395(target);
        }

        @Override
        public void method_6268() {
            class_1309 target = VoodolEntity.this.method_5968();
            if (target == null) {
                return;
            }

            double distanceSqr = VoodolEntity.this.method_5858(target);
            double dx = VoodolEntity.this.method_23317() - target.method_23317();
            double dz = VoodolEntity.this.method_23321() - target.method_23321();
            double horizontalDistanceSqr = dx * dx + dz * dz;
            // Counts as straight below when horizontally under 1 block (squared) and less than 3
            // blocks apart vertically; this lets it throw at something directly under it despite
            // the minimum range.
            boolean targetIsDirectlyBelow = horizontalDistanceSqr < 1.0D && Math.abs(VoodolEntity.this.method_23318() - target.method_23318()) < 3.0D;
            boolean canStartAttack = distanceSqr <= ATTACK_RANGE * ATTACK_RANGE
                    && (distanceSqr >= MINIMUM_RANGE * MINIMUM_RANGE || targetIsDirectlyBelow);

            VoodolEntity.this.method_5988().method_6226(target, 30.0F, 30.0F);

            // Too close and not straight below: it backs off 4 blocks horizontally, directly away
            // from the target. Example: a target 2 blocks east sends it 4 blocks west.
            if (!canStartAttack && distanceSqr < MINIMUM_RANGE * MINIMUM_RANGE) {
                class_243 away = new class_243(dx, 0.0D, dz);
                if (away.method_1027() < 0.0001D) {
                    // When exactly on top, the away vector is near zero, so a direction derived
                    // from its own yaw is used instead.
                    away = class_243.method_1030(0.0F, VoodolEntity.this.method_36454()).method_22882();
                } else {
                    away = away.method_1029();
                }
                VoodolEntity.this.method_5942().method_6337(
                        VoodolEntity.this.method_23317() + away.field_1352 * 4.0D,
                        VoodolEntity.this.method_23318(),
                        VoodolEntity.this.method_23321() + away.field_1350 * 4.0D,
                        0.90D
                );
            } else if (distanceSqr > ATTACK_RANGE * ATTACK_RANGE) {
                // Beyond 14 blocks it paths toward the target at 0.90.
                VoodolEntity.this.method_5942().method_6335(target, 0.90D);
            } else {
                this.driftAroundTarget(target);

                // Inside the band a throw needs no attack running, the cooldown finished, no stun
                // and a clear line of sight to the target.
                if (!VoodolEntity.this.isAttacking && VoodolEntity.this.attackCooldownTicks <= 0 && !VoodolEntity.this.bondcraft$isHurtStunned() && VoodolEntity.this.method_6057(target)) {
                    VoodolEntity.this.startRangedAttack(target);
                }
            }
        }

        private void driftAroundTarget(class_1309 target) {
            // No repositioning while the attack animation plays.
            if (VoodolEntity.this.isAttacking) {
                return;
            }
            this.driftTicks--;
            // A new point is chosen when the timer runs out or when the navigation reports true
            // from method_6357.
            if (this.driftTicks > 0 && !VoodolEntity.this.method_5942().method_6357()) {
                return;
            }

            this.driftTicks = 25 + VoodolEntity.this.method_6051().method_43048(20);
            double angle = Math.atan2(VoodolEntity.this.method_23321() - target.method_23321(), VoodolEntity.this.method_23317() - target.method_23317());
            // Starts from its current bearing around the target and turns 0.65 to 1.10 radians
            // either way. Example: due east (angle 0), turned +0.8 at radius 7, gives an offset of
            // about (4.88, 5.02).
            angle += (VoodolEntity.this.method_6051().method_43056() ? 1.0D : -1.0D) * (0.65D + VoodolEntity.this.method_6051().method_43058() * 0.45D);
            double radius = COMBAT_DRIFT_RADIUS + VoodolEntity.this.method_6051().method_43058() * 2.0D;
            double x = target.method_23317() + Math.cos(angle) * radius;
            double z = target.method_23321() + Math.sin(angle) * radius;
            // Its own Y is kept so height stays with the hover code; the next drift comes 25 to 44
            // ticks later.
            VoodolEntity.this.method_5942().method_6337(x, VoodolEntity.this.method_23318(), z, 0.65D);
        }
    }
}
