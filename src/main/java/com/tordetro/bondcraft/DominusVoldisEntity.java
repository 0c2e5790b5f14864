/*
 * Implements a large flying mob, extending DominusGraelionEntity, that fights on its own while
 * wild and, once a certificate item binds it to a player, under that owner's direction. When the
 * world's field_9236 flag is clear, method_5773 decrements four cooldowns and checks the current
 * target. It then either advances a running attack through tickAttack or holds altitude and picks
 * one of three attacks in chooseAttack. An attack is a timeline keyed on attackTick: startAttack
 * locks a target and syncs the AttackState ordinal through ATTACK_STATE, and finishAttack or
 * cancelAttack returns to IDLE. tickOwnerFollowAndTargets turns the owner's fresh hurt or attack
 * events into targets and otherwise follows the owner. The synced ordinal selects the animation in
 * registerControllers.
 */
package com.tordetro.bondcraft;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1324;
import net.minecraft.class_1331;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_247;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_4081;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8111;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Most state here is plain fields. Only the attack ordinal is copied into field_6011, so any other
 * side reads just ATTACK_STATE.
 */
public class DominusVoldisEntity extends DominusGraelionEntity {

    /**
     * The ordinals are what get synced and then clamped back into this array in
     * registerControllers, so reordering or inserting constants changes which animation a stored
     * value maps to.
     */
    public enum AttackState {
        IDLE,
        RANGED_ATTACK,
        CURSE_CAST,
        VOID_COLLAPSE
    }

    /**
     * Used unchanged for every pose by method_18377, and HITBOX_WIDTH also sizes bodyDamageBounds.
     */
    public static final float HITBOX_WIDTH = 7.0F;
    public static final float HITBOX_HEIGHT = 13.5F;

    /**
     * The body damage slab starts 5.5 above the feet and is 8 tall, so it ends at 13.5, exactly
     * the top of HITBOX_HEIGHT, and ignores the lower part of the hitbox.
     */
    private static final double BODY_DAMAGE_BOUNDS_Y_OFFSET = 5.5;
    private static final double BODY_DAMAGE_BOUNDS_HEIGHT = 8.0;
    /**
     * Works out to 1.0, the full width and depth of the eye-level box tested in method_5757.
     */
    private static final double SUFFOCATION_CORE_WIDTH = 16.0 / 16.0;
    /**
     * The ability box is 9 wide, wider than the 7-wide hitbox, but only 10.25 tall. All range
     * checks for attacks, following and debuff protection measure from this box.
     */
    private static final double ABILITY_BOUNDS_WIDTH = 9.0;
    private static final double ABILITY_BOUNDS_HEIGHT = 10.25;
    /**
     * 20/16 = 1.25 blocks added above the bounding box top for the bonded health bar.
     */
    private static final float BONDED_OVERHEAD_DISPLAY_CLEARANCE = 20.0F / 16.0F;

    private static final double BONDED_MAX_HEALTH = 230.0;
    private static final double LARGE_BOSS_WILD_HEALTH_MULTIPLIER = 2.8D;
    /**
     * 230 × 2.8 = 644. This is the wild maximum health set by createAttributes and re-applied by
     * method_5749 to untamed instances.
     */
    private static final double WILD_MAX_HEALTH = BONDED_MAX_HEALTH * LARGE_BOSS_WILD_HEALTH_MULTIPLIER;

    /**
     * Holds an AttackState ordinal as an integer. It is written by startAttack and cancelAttack
     * and read only by the animation controller.
     */
    private static final class_2940<Integer> ATTACK_STATE =
            class_2945.method_12791(DominusVoldisEntity.class, class_2943.field_13327);

    /**
     * The authoritative attack phase. The ATTACK_STATE copy only mirrors it, so logic must test
     * this field, not the synced value.
     */
    private AttackState attackState = AttackState.IDLE;
    /**
     * Counts tickAttack calls since startAttack. Every attack's effects fire on fixed values of
     * it.
     */
    private int attackTick;
    /**
     * These four cooldowns count down by one per method_5773 call until they reach zero.
     * finishAttack reloads them, and chooseAttack needs zero before it starts the matching attack.
     */
    private int rangedCooldown;
    private int curseCooldown;
    private int voidCooldown;
    private int globalCooldown;
    /**
     * Consecutive method_5773 calls with a valid target. It resets to 0 the first call without
     * one, and VOID_COLLAPSE needs at least 200.
     */
    private int combatTicks;
    /**
     * Set by finishAttack after a curse or void attack, which pass special=true. The next
     * chooseAttack then only starts a ranged attack, and waits for rangedCooldown if needed.
     */
    private boolean forceNormalAttack;
    /**
     * The target captured at startAttack. The running attack aims at and checks this entity even
     * if method_5968 changes mid-attack.
     */
    private class_1309 lockedTarget;
    /**
     * An owner-directed target that arrived while an attack was running. It is applied once the
     * state is IDLE and the target still passes isValidOwnerDirectedTarget.
     */
    private class_1309 pendingOwnerTarget;
    /**
     * Both timestamps start at Integer.MIN_VALUE, so the first freshOwnerTarget call treats any
     * other owner value as a new event.
     */
    private int lastOwnerAttackTimestamp = Integer.MIN_VALUE;
    private int lastOwnerHurtTimestamp = Integer.MIN_VALUE;
    /**
     * Hysteresis flag for tickBondedOwnerFollow. Following starts beyond 20 blocks and stops
     * within 12, so the mob does not toggle at one threshold.
     */
    private boolean followingOwner;

    /**
     * Counted in method_5773 calls. For example, VOID_CD of 1200 is sixty times GLOBAL_CD.
     */
    private static final int RANGED_CD = 80;
    private static final int CURSE_CD = 400;
    private static final int VOID_CD = 1200;
    private static final int GLOBAL_CD = 40;
    /**
     * Also exposed as the wild acquire range. Its square, 1600, is the value
     * bondcraft$getWildTargetClearRangeSqr returns.
     */
    private static final double DETECTION_RANGE = 40.0;
    private static final double RANGED_MAX_RANGE = 36.0;
    private static final double CURSE_RADIUS = 16.0;
    private static final double CURSE_HEIGHT = 14.0;
    private static final double VOID_PULL_RADIUS = 32.0;
    private static final double VOID_SHOCKWAVE_RADIUS = 24.0;
    /**
     * Offsets from the feet in the yaw frame: 4.85 forward, about 9.42 up, and -0.125 sideways.
     * rangedProjectileOrigin uses them for both the projectile and the charge particles.
     */
    private static final double RANGED_PROJECTILE_FORWARD_OFFSET = 4.85;
    private static final double RANGED_PROJECTILE_VERTICAL_OFFSET = 9.41666875;
    private static final double RANGED_PROJECTILE_SIDE_OFFSET = -2.0 / 16.0;
    private static final double RANGED_PROJECTILE_SPEED = 1.2;
    /**
     * Four ticks after the charge particles at attackTick 24, and well before the ranged attack
     * ends at 45.
     */
    private static final int RANGED_PROJECTILE_FIRE_TICK = 28;
    /**
     * Curse particles emit every 2 ticks in batches of 42. Void-pull particles emit every 4 ticks
     * in batches of 12.
     */
    private static final int CURSE_PARTICLE_INTERVAL = 2;
    private static final int CURSE_PARTICLES_PER_BATCH = 42;
    private static final int VOID_PARTICLE_INTERVAL = 4;
    private static final int VOID_PARTICLES_PER_BATCH = 12;
    /**
     * Horizontal follow distances. Start beyond 20, aim for a point 12 short of the owner, and
     * teleport instead when farther than 64. The goal hovers 8 above the heightmap, and the move
     * speed passed to navigation is 0.55.
     */
    private static final double BONDED_FOLLOW_START_DISTANCE = 20.0;
    private static final double BONDED_FOLLOW_STOP_DISTANCE = 12.0;
    private static final double BONDED_FOLLOW_TELEPORT_DISTANCE = 64.0;
    private static final double BONDED_FOLLOW_HOVER_HEIGHT = 8.0;
    private static final double BONDED_FOLLOW_SPEED = 0.55;

    /**
     * Replaces field_6207 with a class_1331 built with 28 and false. method_5875(true) is asserted
     * here and again around each super.method_5773.
     */
    public DominusVoldisEntity(class_1299<? extends class_1314> type, class_1937 level) {
        super(type, level);
        this.field_6207 = new class_1331(this, 28, false);
        this.method_5875(true);
        this.field_6194 = 45;
    }

    /**
     * Registers ATTACK_STATE after the parent's entries, starting at IDLE's ordinal, 0.
     */
    @Override
    protected void method_5693() {
        super.method_5693();
        this.field_6011.method_12784(ATTACK_STATE, AttackState.IDLE.ordinal());
    }

    /**
     * Builds a class_1407 navigation with three flags set, replacing the parent's navigation.
     */
    @Override
    protected class_1408 method_5965(class_1937 level) {
        class_1407 navigation = new class_1407(this, level);
        navigation.method_6332(false);
        navigation.method_6354(true);
        navigation.method_6331(true);
        return navigation;
    }

    /**
     * Lower numbers have higher priority. field_6201 gets four goals at 0, 6, 8 and 9, and
     * field_6185 gets one class_1399 goal at 1.
     */
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(6, new class_1394(this, 0.35, 0.001F));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 40.0F));
        this.field_6201.method_6277(9, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Registers the wild maximum of 644. Attack 12, armor 9, speed 0.18 and knockback 0.8 match
     * the bondcraft$getBase* getters, but base maximum health there is 230.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, 12.0)
                .method_26868(class_5134.field_23724, 9.0)
                .method_26868(class_5134.field_23719, 0.18)
                .method_26868(class_5134.field_23720, 0.18)
                .method_26868(class_5134.field_23717, 40.0)
                .method_26868(class_5134.field_23718, 0.8)
                .method_26868(class_5134.field_23722, 0.3);
    }

    /**
     * Ignores pose, so every pose has the same 7 × 13.5 box.
     */
    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    /**
     * A fixed 6.8 regardless of pose or dimensions.
     */
    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return 6.8F;
    }

    /**
     * Wild instances use a flat 12. Bonded ones measure the current box top above the feet plus
     * 1.25; with an unscaled 13.5 box that gives 14.75.
     */
    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        if (!this.bondcraft$isTamed()) {
            return 12.0F;
        }
        return (float) (this.method_5829().field_1325 - this.method_23318()) + BONDED_OVERHEAD_DISPLAY_CLEARANCE;
    }

    @Override
    public float bondcraft$getHealthBarWidthScale(class_1309 entity) {
        return 4.0F;
    }

    /**
     * 40 squared, matching DETECTION_RANGE.
     */
    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 1600.0D;
    }

    @Override
    public double bondcraft$getWildTargetAcquireRange() {
        return DETECTION_RANGE;
    }

    @Override
    public double bondcraft$getBaseMaxHealth() {
        return BONDED_MAX_HEALTH;
    }

    @Override
    public double bondcraft$getBaseAttackDamage() {
        return 12.0D;
    }

    @Override
    public double bondcraft$getBaseArmor() {
        return 9.0D;
    }

    @Override
    public double bondcraft$getBaseMovementSpeed() {
        return 0.18D;
    }

    @Override
    public double bondcraft$getBaseKnockbackResistance() {
        return 0.8D;
    }

    /**
     * Only a single type, CURSED.
     */
    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.CURSED);
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.curse_dominion.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.curse_dominion.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.dominus_voldis.corruption.effect";
    }

    /**
     * Wild and bonded states share the same ability effect key.
     */
    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.dominus_voldis.corruption.effect";
    }

    /**
     * Only the certificate item is handled here; any other stack goes to the parent. The binding
     * runs only when field_9236 is clear. Owner and tamed flag are set before growth and dimension
     * updates run with the "contract" reason. Afterwards the target is cleared and any attack is
     * cancelled so the new bond does not keep fighting.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.DOMINUS_VOLDIS_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }
        if (!this.method_37908().field_9236) {
            // Already bonded, or the owner's party cannot take it: the click is consumed without
            // consuming the item.
            if (this.bondcraft$isTamed()) {
                return class_1269.field_5812;
            }
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                return class_1269.field_5812;
            }
            this.bondcraft$setOwnerUuid(player.method_5667());
            this.bondcraft$setTamed(true);
            this.bondcraft$getOrCreateAllyId();
            BondStatGrowth.apply(this, false, "contract");
            BondEntityDimensions.reset(this, "contract");
            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }
            // Consumes one certificate unless the player's method_31549().field_7477 flag is set.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }
            this.method_5980(null);
            this.cancelAttack();
            player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", BondMobNames.displayName(this)));
        }
        // Returns the result method_29236 gives for the field_9236 flag, so both sides report the
        // interaction consistently.
        return class_1269.method_29236(this.method_37908().field_9236);
    }

    /**
     * Refuses any effect whose category is class_4081.field_18272, or that BondStatusEffectHelper
     * classes as a debuff. A null effect skips this check and goes to the parent.
     */
    @Override
    public boolean method_37222(class_1293 effect, class_1297 source) {
        if (effect != null
                && (effect.method_5579().method_18792() == class_4081.field_18272
                || BondStatusEffectHelper.isDebuff(effect.method_5579()))) {
            return false;
        }
        return super.method_37222(effect, source);
    }

    /**
     * The attack phase is not saved, so loading always starts IDLE. Untamed instances also get
     * base maximum health forced back to 644, overriding whatever value was stored; current health
     * is left alone.
     */
    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        this.cancelAttack();
        if (!this.bondcraft$isTamed()) {
            class_1324 health = this.method_5996(class_5134.field_23716);
            if (health != null) {
                health.method_6192(WILD_MAX_HEALTH);
            }
        }
    }

    @Override
    public void method_5773() {
        this.method_5875(true);
        super.method_5773();
        this.method_5875(true);

        // Cooldowns tick down before the field_9236 return, so they decrease on both sides, but
        // only the side that goes on acts on them.
        if (this.rangedCooldown > 0) this.rangedCooldown--;
        if (this.curseCooldown > 0) this.curseCooldown--;
        if (this.voidCooldown > 0) this.voidCooldown--;
        if (this.globalCooldown > 0) this.globalCooldown--;
        if (this.method_37908().field_9236) {
            return;
        }

        // While downed, recovering, in reserve or on STANDBY, it drops any attack, pending owner
        // target and follow state, and does nothing else.
        if (this.bondcraft$isDowned()
                || this.bondcraft$getRecoverTimer() > 0
                || BondPartyManager.isReserve(this)
                || this.bondcraft$getBehaviorMode() == BondBehaviorMode.STANDBY) {
            if (this.attackState != AttackState.IDLE) {
                this.cancelAttack();
            }
            this.pendingOwnerTarget = null;
            this.followingOwner = false;
            return;
        }

        // A missing, dead or method_18395-rejected target resets combatTicks to 0. The
        // VOID_COLLAPSE 200-tick requirement therefore restarts with every new fight.
        class_1309 target = this.method_5968();
        if (target == null || !target.method_5805() || !this.method_18395(target)) {
            this.combatTicks = 0;
            if (this.attackState != AttackState.IDLE) this.cancelAttack();
            return;
        }

        this.combatTicks++;
        // A running attack owns the turn. Altitude keeping and new attack choices wait until it
        // ends.
        if (this.attackState != AttackState.IDLE) {
            this.tickAttack();
            return;
        }
        this.maintainFlight(target);
        // Needs the global cooldown at zero, a method_6057 check on the target, and the target
        // within 36 of the expanded ability box before chooseAttack runs.
        if (this.globalCooldown == 0 && this.method_6057(target) && VoldisRangeHelper.withinExpandedBox(target, this.abilityBounds(), RANGED_MAX_RANGE)) {
            chooseAttack(target);
        }
    }

    /**
     * Runs only for a bonded mob whose owner is found in the world. STANDBY clears everything and
     * stops navigation. FOLLOW drops targets and only follows. Any other mode takes fresh
     * owner-directed targets, keeps a valid current target, and otherwise follows.
     */
    @Override
    protected void tickOwnerFollowAndTargets() {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        if (this.method_37908().field_9236 || !this.bondcraft$isTamed() || ownerUuid == null) {
            return;
        }
        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        BondBehaviorMode mode = this.bondcraft$getBehaviorMode();
        if (mode == BondBehaviorMode.STANDBY) {
            this.pendingOwnerTarget = null;
            this.followingOwner = false;
            if (this.attackState != AttackState.IDLE) {
                this.cancelAttack();
            }
            this.method_5980(null);
            this.method_5942().method_6340();
            return;
        }
        if (mode == BondBehaviorMode.FOLLOW) {
            this.pendingOwnerTarget = null;
            if (this.attackState != AttackState.IDLE) {
                this.cancelAttack();
            }
            this.method_5980(null);
            this.tickBondedOwnerFollow(owner);
            return;
        }

        // A fresh target replaces the current one only while IDLE; during an attack it is parked
        // in pendingOwnerTarget. With nothing fresh, a parked target that is still valid is
        // applied once the state is IDLE.
        class_1309 freshTarget = this.freshOwnerTarget(owner);
        if (freshTarget != null) {
            if (this.attackState == AttackState.IDLE) {
                this.method_5980(freshTarget);
                this.pendingOwnerTarget = null;
            } else {
                this.pendingOwnerTarget = freshTarget;
            }
        } else if (this.attackState == AttackState.IDLE && this.isValidOwnerDirectedTarget(this.pendingOwnerTarget)) {
            this.method_5980(this.pendingOwnerTarget);
            this.pendingOwnerTarget = null;
        }

        // While a valid target exists, following is switched off and navigation stopped, so combat
        // positioning comes from method_5773. An invalid target is cleared before following
        // resumes.
        class_1309 currentTarget = this.method_5968();
        if (this.isValidOwnerDirectedTarget(currentTarget)) {
            this.followingOwner = false;
            this.method_5942().method_6340();
            return;
        }
        if (currentTarget != null) {
            this.method_5980(null);
        }
        this.tickBondedOwnerFollow(owner);
    }

    /**
     * Both timestamps are stored before checking, so each owner event is seen on one call only. A
     * new hurt event beats a new attack event: the entity that hurt the owner wins over one the
     * owner attacked.
     */
    private class_1309 freshOwnerTarget(class_1657 owner) {
        int hurtTimestamp = owner.method_6117();
        int attackTimestamp = owner.method_6083();
        boolean newlyHurt = hurtTimestamp != this.lastOwnerHurtTimestamp;
        boolean newlyAttacked = attackTimestamp != this.lastOwnerAttackTimestamp;
        this.lastOwnerHurtTimestamp = hurtTimestamp;
        this.lastOwnerAttackTimestamp = attackTimestamp;

        class_1309 attacker = owner.method_6065();
        if (newlyHurt && this.isValidOwnerDirectedTarget(attacker)) {
            return attacker;
        }
        class_1309 attacked = owner.method_6052();
        if (newlyAttacked && this.isValidOwnerDirectedTarget(attacked)) {
            return attacked;
        }
        return null;
    }

    /**
     * Rejects null, itself, dead entities, downed targets, entities on either side's method_5722
     * team check, and any that fail method_18395.
     */
    private boolean isValidOwnerDirectedTarget(class_1309 target) {
        return target != null
                && target != this
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && !this.method_5722(target)
                && !target.method_5722(this)
                && this.method_18395(target);
    }

    /**
     * Hysteresis example: 15 blocks away and not following, nothing happens. At 25 it starts
     * following, and keeps following until within 12. Distances are horizontal only, so height
     * differences never trigger following.
     */
    private void tickBondedOwnerFollow(class_1657 owner) {
        double dx = owner.method_23317() - this.method_23317();
        double dz = owner.method_23321() - this.method_23321();
        double horizontalDistanceSqr = dx * dx + dz * dz;
        if (!this.followingOwner && horizontalDistanceSqr > BONDED_FOLLOW_START_DISTANCE * BONDED_FOLLOW_START_DISTANCE) {
            this.followingOwner = true;
        }
        if (this.followingOwner
                && horizontalDistanceSqr <= BONDED_FOLLOW_STOP_DISTANCE * BONDED_FOLLOW_STOP_DISTANCE) {
            this.followingOwner = false;
        }
        if (!this.followingOwner) {
            this.method_5942().method_6340();
            return;
        }

        // Aims at the point 12 blocks short of the owner on the line from this mob. With this mob
        // at x=0 and the owner at x=30, dx=30 and the goal x is 30 − 12 = 18. The 0.001 floor
        // keeps the division defined when both share a column.
        double horizontalDistance = Math.max(0.001D, Math.sqrt(horizontalDistanceSqr));
        double destinationX = owner.method_23317() - (dx / horizontalDistance) * BONDED_FOLLOW_STOP_DISTANCE;
        double destinationZ = owner.method_23321() - (dz / horizontalDistance) * BONDED_FOLLOW_STOP_DISTANCE;
        // The goal height is the field_13203 heightmap value at the goal column plus 8, so it
        // tracks the terrain rather than the owner's Y.
        int groundY = this.method_37908().method_8624(
                class_2902.class_2903.field_13203,
                class_3532.method_15357(destinationX),
                class_3532.method_15357(destinationZ)
        );
        double destinationY = groundY + BONDED_FOLLOW_HOVER_HEIGHT;

        // Beyond 64 blocks it jumps straight to the goal and resets the follow flag. That leaves
        // it 12 from the owner, the distance at which following stops.
        if (horizontalDistance > BONDED_FOLLOW_TELEPORT_DISTANCE) {
            this.method_5859(destinationX, destinationY, destinationZ);
            this.method_5942().method_6340();
            this.followingOwner = false;
            return;
        }
        this.method_5942().method_6337(destinationX, destinationY, destinationZ, BONDED_FOLLOW_SPEED);
    }

    /**
     * Eases toward 10 blocks above the target. The height error is clamped to ±0.08 and added at
     * 12%, on top of vertical motion damped to 88% and horizontal motion damped to 94% per call.
     * Thirty blocks below the goal, dy is 0.08, so each call adds 0.0096 upward.
     */
    private void maintainFlight(class_1309 target) {
        double desiredY = target.method_23318() + 10.0;
        double dy = class_3532.method_15350(desiredY - this.method_23318(), -0.08, 0.08);
        class_243 motion = this.method_18798();
        this.method_18800(motion.field_1352 * 0.94, motion.field_1351 * 0.88 + dy * 0.12, motion.field_1350 * 0.94);
    }

    /**
     * After a special attack only a ranged attack may follow. Otherwise the priority is void
     * collapse, then curse, then ranged; if the chosen attack's cooldown is not zero, the next one
     * is tried.
     */
    private void chooseAttack(class_1309 target) {
        if (this.forceNormalAttack) {
            if (this.rangedCooldown == 0) {
                this.forceNormalAttack = false;
                this.startAttack(AttackState.RANGED_ATTACK, target);
            }
            return;
        }

        class_238 bounds = this.abilityBounds();
        double horizontal = VoldisRangeHelper.horizontalDistanceToBox(target, bounds);
        // "below" means the target's Y is under the ability box floor plus 3 and it is within 10
        // horizontally of the box.
        boolean below = target.method_23318() < bounds.field_1322 + 3.0 && horizontal <= 10.0;
        // Void collapse needs 200 combat ticks, a ready cooldown and the target within 32 of the
        // box, then passes a 30% roll.
        if (this.combatTicks >= 200 && this.voidCooldown == 0 && horizontal <= VOID_PULL_RADIUS && this.field_5974.method_43057() < 0.30F) {
            this.startAttack(AttackState.VOID_COLLAPSE, target);
        } else if (this.curseCooldown == 0 && (below || horizontal <= 12.0 && this.field_5974.method_43057() < 0.55F)) {
            this.startAttack(AttackState.CURSE_CAST, target);
        } else if (this.rangedCooldown == 0) {
            this.startAttack(AttackState.RANGED_ATTACK, target);
        }
    }

    /**
     * Resets the timeline, locks the target and syncs the ordinal. It also stops navigation and
     * zeroes horizontal motion so the cast starts stationary.
     */
    private void startAttack(AttackState state, class_1309 target) {
        this.attackState = state;
        this.attackTick = 0;
        this.lockedTarget = target;
        this.field_6011.method_12778(ATTACK_STATE, state.ordinal());
        this.method_5942().method_6340();
        this.method_18800(0.0, this.method_18798().field_1351, 0.0);
    }

    /**
     * Each tick keeps the mob still horizontally and damps vertical motion to 85%. The attack is
     * cancelled without a cooldown if the locked target dies, fails method_18395, or leaves 40
     * blocks of the ability box.
     */
    private void tickAttack() {
        this.attackTick++;
        this.method_5942().method_6340();
        this.method_18800(0.0, this.method_18798().field_1351 * 0.85, 0.0);
        if (this.lockedTarget == null || !this.lockedTarget.method_5805() || !this.method_18395(this.lockedTarget)
                || !VoldisRangeHelper.withinExpandedBox(this.lockedTarget, this.abilityBounds(), DETECTION_RANGE)) {
            this.cancelAttack();
            return;
        }

        switch (this.attackState) {
            // Ranged timeline: charge particles at 24, fire at 28, finish at 45. It passes
            // special=false, so the next choice is unrestricted.
            case RANGED_ATTACK -> {
                if (this.attackTick == 24) this.spawnRangedChargeParticles();
                if (this.attackTick == RANGED_PROJECTILE_FIRE_TICK) this.fireProjectile();
                if (this.attackTick >= 45) this.finishAttack(false);
            }
            // Curse pulses at 40, 50, 60, 70 and 80, five applications, with particles every even
            // tick in between. At tick 80 the pulse and particles run before finishAttack ends the
            // cast.
            case CURSE_CAST -> {
                if (this.attackTick >= 40 && this.attackTick <= 80) {
                    if (this.attackTick % 10 == 0) this.applyCurseCylinder();
                    if (this.attackTick % CURSE_PARTICLE_INTERVAL == 0) this.spawnCurseParticles();
                }
                if (this.attackTick >= 80) this.finishAttack(true);
            }
            // Pull runs for ticks 110 to 147, 38 calls. Tick 148 does nothing, the shockwave lands
            // at 149, and the attack closes at 185.
            case VOID_COLLAPSE -> {
                if (this.attackTick >= 110 && this.attackTick < 148) this.applyVoidPull();
                if (this.attackTick == 149) this.applyShockwave();
                if (this.attackTick >= 185) this.finishAttack(true);
            }
            default -> {
            }
        }
    }

    /**
     * A 9-wide box centred on the feet column, running from the feet up 10.25.
     */
    private class_238 abilityBounds() {
        double halfWidth = ABILITY_BOUNDS_WIDTH * 0.5D;
        return new class_238(
                this.method_23317() - halfWidth,
                this.method_23318(),
                this.method_23321() - halfWidth,
                this.method_23317() + halfWidth,
                this.method_23318() + ABILITY_BOUNDS_HEIGHT,
                this.method_23321() + halfWidth
        );
    }

    /**
     * Package-private access to the same box for other classes in this package.
     */
    class_238 bondcraft$getAbilityBounds() {
        return this.abilityBounds();
    }

    /**
     * Spans the full 7-wide hitbox horizontally but only from 5.5 to 13.5 above the feet. It is
     * used by the melee ray test in method_5643.
     */
    private class_238 bodyDamageBounds() {
        double halfWidth = HITBOX_WIDTH * 0.5D;
        return new class_238(
                this.method_23317() - halfWidth,
                this.method_23318() + BODY_DAMAGE_BOUNDS_Y_OFFSET,
                this.method_23321() - halfWidth,
                this.method_23317() + halfWidth,
                this.method_23318() + BODY_DAMAGE_BOUNDS_Y_OFFSET + BODY_DAMAGE_BOUNDS_HEIGHT,
                this.method_23321() + halfWidth
        );
    }

    /**
     * Returns false when field_5960 or method_6113 holds. Otherwise it tests a 1.0 by 1.0 box
     * almost zero in height at the eye against block collision shapes. Only blocks at eye level
     * count, not the whole 7 × 13.5 hitbox.
     */
    @Override
    public boolean method_5757() {
        if (this.field_5960 || this.method_6113()) {
            return false;
        }

        // Only a thin core around the eye counts for suffocation, not the whole hitbox.
        class_243 eye = this.method_33571();
        class_238 core = class_238.method_30048(eye, SUFFOCATION_CORE_WIDTH, 1.0E-6, SUFFOCATION_CORE_WIDTH);
        return class_2338.method_29715(core).anyMatch(pos -> {
            class_2680 state = this.method_37908().method_8320(pos);
            return state.method_26228(this.method_37908(), pos)
                    && class_259.method_1074(
                    state.method_26220(this.method_37908(), pos).method_1096(pos.method_10263(), pos.method_10264(), pos.method_10260()),
                    class_259.method_1078(core),
                    class_247.field_16896
            );
        });
    }

    /**
     * A point 2 above the feet. It is the centre of the curse cylinder and of its particles.
     */
    private class_243 lowerMouth() {
        return new class_243(this.method_23317(), this.method_23318() + 2.0, this.method_23321());
    }

    /**
     * Without method_6057 on the locked target nothing fires. The timeline still reaches 45 and
     * applies the ranged cooldown. Aim runs from the origin to the centre of the target's box,
     * normalised, then scaled to speed 1.2.
     */
    private void fireProjectile() {
        if (!this.method_6057(this.lockedTarget)) return;
        class_243 origin = this.rangedProjectileOrigin();
        class_243 aim = this.lockedTarget.method_5829().method_1005().method_1020(origin).method_1029();
        VoldisCurseProjectile projectile = new VoldisCurseProjectile(this.method_37908(), this);
        projectile.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        projectile.method_18799(aim.method_1021(RANGED_PROJECTILE_SPEED));
        this.method_37908().method_8649(projectile);
        this.method_5783(class_3417.field_15000, 2.0F, 0.65F);
    }

    /**
     * forward comes from yaw alone, and side is forward rotated a quarter turn in the horizontal
     * plane, (−z, 0, x). The offsets therefore follow the body's facing, not its pitch.
     */
    private class_243 rangedProjectileOrigin() {
        class_243 forward = class_243.method_1030(0.0F, this.method_36454()).method_1029();
        class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352);
        return this.method_19538()
                .method_1031(0.0, RANGED_PROJECTILE_VERTICAL_OFFSET, 0.0)
                .method_1019(forward.method_1021(RANGED_PROJECTILE_FORWARD_OFFSET))
                .method_1019(side.method_1021(RANGED_PROJECTILE_SIDE_OFFSET));
    }

    /**
     * Skipped unless the world is a class_3218. It emits 8 particles spread around the projectile
     * origin.
     */
    private void spawnRangedChargeParticles() {
        if (!(this.method_37908() instanceof class_3218 server)) return;
        class_243 origin = this.rangedProjectileOrigin();
        server.method_14199(class_2398.field_11214, origin.field_1352, origin.field_1351, origin.field_1350,
                8, 1.2, 1.0, 1.2, 0.04);
    }

    /**
     * Collects entities in a box reaching 16 out and 14 down from the mouth, then keeps only those
     * within the circle of radius 16. An entity at dx=12, dz=12 has 288 > 256, so it is outside
     * despite being in the box. Each kept entity gets a 160-tick level-0 CORRUPTION, first passed
     * through BondTypeSynergyHelper.adjustOutgoingEffect.
     */
    private void applyCurseCylinder() {
        class_243 mouth = this.lowerMouth();
        class_238 area = new class_238(
                mouth.field_1352 - CURSE_RADIUS, mouth.field_1351 - CURSE_HEIGHT, mouth.field_1350 - CURSE_RADIUS,
                mouth.field_1352 + CURSE_RADIUS, mouth.field_1351, mouth.field_1350 + CURSE_RADIUS);
        for (class_1309 entity : this.method_37908().method_8390(class_1309.class, area, this::isValidAreaAttackTarget)) {
            double dx = entity.method_23317() - mouth.field_1352;
            double dz = entity.method_23321() - mouth.field_1350;
            if (dx * dx + dz * dz <= CURSE_RADIUS * CURSE_RADIUS) {
                entity.method_37222(BondTypeSynergyHelper.adjustOutgoingEffect(this, entity,
                        new class_1293(ModEffects.CORRUPTION, 160, 0)), this);
            }
        }
    }

    /**
     * The batch is built in four parts. The first part is 42×2/10 = 8 in integer division, then 10
     * column particles, then 4 rings × 4 points = 16. That totals 34, and the final loop tops it
     * up with 8 more to reach exactly 42.
     */
    private void spawnCurseParticles() {
        if (!(this.method_37908() instanceof class_3218 server)) return;

        class_243 mouth = this.lowerMouth();
        int emitted = 0;
        for (int i = 0; i < CURSE_PARTICLES_PER_BATCH * 2 / 10; i++) {
            double angle = this.field_5974.method_43058() * Math.PI * 2.0;
            double radius = this.field_5974.method_43058() * 1.4;
            this.sendCurseParticle(server, (i % 4) == 0 ? class_2398.field_11214 : class_2398.field_11237,
                    mouth.field_1352 + Math.cos(angle) * radius,
                    mouth.field_1351 - 0.6 - this.field_5974.method_43058() * 1.2,
                    mouth.field_1350 + Math.sin(angle) * radius,
                    Math.cos(angle) * 0.018,
                    -0.10,
                    Math.sin(angle) * 0.018);
            emitted++;
        }

        int columnParticles = 10;
        for (int i = 0; i < columnParticles; i++) {
            double progress = (i + this.field_5974.method_43058()) / (double) columnParticles;
            double angle = this.field_5974.method_43058() * Math.PI * 2.0;
            double radius = 0.80 + progress * 3.0 * this.field_5974.method_43058();
            this.sendCurseParticle(server, (i % 5) == 0 ? class_2398.field_11214 : class_2398.field_11237,
                    mouth.field_1352 + Math.cos(angle) * radius,
                    mouth.field_1351 - 2.0 - progress * (CURSE_HEIGHT - 3.5),
                    mouth.field_1350 + Math.sin(angle) * radius,
                    Math.cos(angle) * (0.025 + progress * 0.025),
                    -0.065,
                    Math.sin(angle) * (0.025 + progress * 0.025));
            emitted++;
        }

        // Ground height under the mouth, reused as the base height for every filler particle.
        double lowerY = this.findCurseSpreadY(server, mouth);
        double[] ringRadii = {4.0, 8.0, 12.0, 16.0};
        for (int ring = 0; ring < ringRadii.length; ring++) {
            double baseAngle = this.field_5974.method_43058() * Math.PI * 2.0;
            for (int point = 0; point < 4; point++) {
                double angle = baseAngle + point * Math.PI * 0.5;
                // Ring radii are jittered down by up to 10% (4 → 3.6 to 4.0), and outward speed
                // grows by 0.012 per ring.
                double radius = ringRadii[ring] * (0.90 + this.field_5974.method_43058() * 0.10);
                double expansion = 0.055 + ring * 0.012;
                double spreadX = mouth.field_1352 + Math.cos(angle) * radius;
                double spreadZ = mouth.field_1350 + Math.sin(angle) * radius;
                double spreadY = this.findCurseSpreadY(server, mouth, spreadX, spreadZ);
                this.sendCurseParticle(server, point == 0 ? class_2398.field_11214 : class_2398.field_11237,
                        spreadX,
                        spreadY + this.field_5974.method_43058() * 0.70,
                        spreadZ,
                        Math.cos(angle) * expansion,
                        0.012,
                        Math.sin(angle) * expansion);
                emitted++;
            }
        }

        while (emitted < CURSE_PARTICLES_PER_BATCH) {
            double angle = this.field_5974.method_43058() * Math.PI * 2.0;
            double radius = 12.0 + this.field_5974.method_43058() * 4.0;
            double outward = 0.022 + this.field_5974.method_43058() * 0.018;
            this.sendCurseParticle(server, (emitted % 4) == 0 ? class_2398.field_11214 : class_2398.field_11251,
                    mouth.field_1352 + Math.cos(angle) * radius,
                    lowerY + 0.3 + this.field_5974.method_43058() * 1.5,
                    mouth.field_1350 + Math.sin(angle) * radius,
                    Math.cos(angle) * outward,
                    0.008,
                    Math.sin(angle) * outward);
            emitted++;
        }
    }

    /**
     * Sends one particle per call with count 0, putting the velocity into the three spread
     * arguments and 1.0 as the last argument.
     */
    private void sendCurseParticle(class_3218 server, class_2394 particle,
                                   double x, double y, double z,
                                   double velocityX, double velocityY, double velocityZ) {
        server.method_14199(particle, x, y, z, 0, velocityX, velocityY, velocityZ, 1.0);
    }

    private double findCurseSpreadY(class_3218 server, class_243 mouth) {
        return this.findCurseSpreadY(server, mouth, mouth.field_1352, mouth.field_1350);
    }

    /**
     * Scans down one block at a time from one below the mouth to 14 below it. It returns 1.15
     * above the first block with a non-empty shape. For a mouth at y=70.0 it checks 69 down to 56,
     * and if all are empty it returns 70 − 14 + 0.65 = 56.65.
     */
    private double findCurseSpreadY(class_3218 server, class_243 mouth, double sampleX, double sampleZ) {
        int minimumY = class_3532.method_15357(mouth.field_1351 - CURSE_HEIGHT);
        class_2338.class_2339 cursor = new class_2338.class_2339(
                class_3532.method_15357(sampleX),
                class_3532.method_15357(mouth.field_1351) - 1,
                class_3532.method_15357(sampleZ)
        );
        while (cursor.method_10264() >= minimumY) {
            if (!server.method_8320(cursor).method_26220(server, cursor).method_1110()) {
                return cursor.method_10264() + 1.15;
            }
            cursor.method_10100(0, -1, 0);
        }
        return mouth.field_1351 - CURSE_HEIGHT + 0.65;
    }

    /**
     * Strength falls linearly from 0.06 at the box edge to 0.018 at 32 blocks; at 16 blocks it is
     * 0.039. Dividing by the horizontal length, floored at 1, gives a unit direction times
     * strength, while entities within a block of the centre column get proportionally less.
     */
    private void applyVoidPull() {
        class_238 bounds = this.abilityBounds();
        class_238 area = bounds.method_1014(VOID_PULL_RADIUS);
        for (class_1309 entity : this.method_37908().method_8390(class_1309.class, area, this::isValidVoidPullTarget)) {
            double externalDistance = VoldisRangeHelper.horizontalDistanceToBox(entity, bounds);
            if (externalDistance > VOID_PULL_RADIUS) continue;
            class_243 delta = bounds.method_1005().method_1020(entity.method_19538());
            double strength = 0.018 + 0.042 * (1.0 - Math.min(1.0, externalDistance / VOID_PULL_RADIUS));
            double horizontalLength = Math.max(1.0, Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350));
            entity.method_5762(delta.field_1352 * strength / horizontalLength, 0.006, delta.field_1350 * strength / horizontalLength);
            // Players also get a class_2743 velocity packet from their field_13987 so the added
            // motion reaches them.
            if (entity instanceof class_3222 player) {
                player.field_13987.method_14364(new class_2743(player));
            }
        }
        if (this.attackTick % VOID_PARTICLE_INTERVAL == 0) this.spawnVoidPullParticles();
    }

    /**
     * The ring radius grows from 8 toward 32 as attackTick moves through 110 to 148. Since this
     * runs only on multiples of 4, the first batch at 112 has progress 2/38 and radius about 9.3.
     */
    private void spawnVoidPullParticles() {
        if (!(this.method_37908() instanceof class_3218 server)) return;

        double progress = class_3532.method_15350((this.attackTick - 110) / 38.0, 0.0, 1.0);
        double radius = 8.0 + 24.0 * progress;
        class_238 bounds = this.abilityBounds();
        class_243 center = bounds.method_1005();
        for (int i = 0; i < VOID_PARTICLES_PER_BATCH; i++) {
            double angle = this.field_5974.method_43058() * Math.PI * 2.0;
            double sampleRadius = radius * (0.72 + this.field_5974.method_43058() * 0.28);
            double x = center.field_1352 + Math.cos(angle) * sampleRadius;
            double z = center.field_1350 + Math.sin(angle) * sampleRadius;
            double y = bounds.field_1322 + 0.5 + this.field_5974.method_43058() * Math.min(6.0, bounds.method_17940());
            // With 12 particles: indices 0, 4 and 8 use field_11214, indices 3, 6 and 9 use the
            // block particle, and the remaining six use field_11204.
            class_2394 particle = (i % 4) == 0
                    ? class_2398.field_11214
                    : (i % 3) == 0
                        ? new class_2388(class_2398.field_11206, class_2246.field_10102.method_9564())
                        : class_2398.field_11204;
            double inward = 0.08 + progress * 0.05;
            double tangent = 0.035;
            // Combines an inward component with a fixed tangential one, so particles spiral toward
            // the centre instead of moving straight in.
            double vx = -Math.cos(angle) * inward - Math.sin(angle) * tangent;
            double vz = -Math.sin(angle) * inward + Math.cos(angle) * tangent;
            server.method_14199(particle, x, y, z, 0, vx, 0.015, vz, 1.0);
        }
    }

    /**
     * Hits every valid target within 24 horizontally of the ability box. Damage is twice the
     * field_23721 attribute, 24 at a value of 12. Knockback applies only when the hit actually
     * landed. The 48 ring particles cycle radii 8.4, 16.2 and 24.
     */
    private void applyShockwave() {
        class_238 bounds = this.abilityBounds();
        for (class_1309 entity : this.method_37908().method_8390(class_1309.class,
                bounds.method_1014(VOID_SHOCKWAVE_RADIUS), this::isValidAreaAttackTarget)) {
            if (VoldisRangeHelper.horizontalDistanceToBox(entity, bounds) <= VOID_SHOCKWAVE_RADIUS) {
                boolean hurt = entity.method_5643(this.method_48923().method_48812(this),
                        (float) this.method_26825(class_5134.field_23721) * 2.0F);
                if (hurt) {
                    BondAttackKnockback.apply(this, entity, 1.20, 0.18);
                }
            }
        }
        if (this.method_37908() instanceof class_3218 server) {
            for (int i = 0; i < 48; i++) {
                double angle = Math.PI * 2.0 * i / 48.0;
                double radius = VOID_SHOCKWAVE_RADIUS * (0.35 + 0.65 * (i % 3) / 2.0);
                server.method_14199(i % 4 == 0 ? class_2398.field_11214 : class_2398.field_11203,
                        this.method_23317() + Math.cos(angle) * radius, this.method_23318() + 2.0,
                        this.method_23321() + Math.sin(angle) * radius, 0,
                        Math.cos(angle) * 0.35, 0.08, Math.sin(angle) * 0.35, 1.0);
            }
        }
        this.method_5783(class_3417.field_15152, 3.0F, 0.55F);
    }

    /**
     * Excludes players for whom method_7337 or method_7325 holds, itself, dead entities and
     * method_5722 matches, and requires method_18395.
     */
    private boolean isValidAreaAttackTarget(class_1309 target) {
        if (target instanceof class_1657 player && (player.method_7337() || player.method_7325())) return false;
        return target != this && target.method_5805() && !this.method_5722(target) && this.method_18395(target);
    }

    /**
     * A wild mob pulls any eligible player without the method_18395 check. A bonded one pulls
     * players only when that check passes, and non-players need it in both cases.
     */
    private boolean isValidVoidPullTarget(class_1309 target) {
        if (target == this || !target.method_5805() || this.method_5722(target)) return false;
        if (target instanceof class_1657 player) {
            if (player.method_7337() || player.method_7325()) return false;
            return !this.bondcraft$isTamed() || this.method_18395(player);
        }
        return this.method_18395(target);
    }

    /**
     * The cooldown is chosen from attackState before cancelAttack resets it to IDLE; swapping the
     * order would set no cooldown. Every finish also sets the 40-tick global cooldown.
     */
    private void finishAttack(boolean special) {
        if (this.attackState == AttackState.RANGED_ATTACK) this.rangedCooldown = RANGED_CD;
        if (this.attackState == AttackState.CURSE_CAST) this.curseCooldown = CURSE_CD;
        if (this.attackState == AttackState.VOID_COLLAPSE) this.voidCooldown = VOID_CD;
        this.forceNormalAttack = special;
        this.globalCooldown = GLOBAL_CD;
        this.cancelAttack();
    }

    /**
     * Used both for normal endings and for interruptions. The field_6011 null check lets it run
     * even when field_6011 has not been assigned.
     */
    private void cancelAttack() {
        this.attackState = AttackState.IDLE;
        this.attackTick = 0;
        this.lockedTarget = null;
        if (this.field_6011 != null) this.field_6011.method_12778(ATTACK_STATE, AttackState.IDLE.ordinal());
        this.method_5942().method_6340();
    }

    /**
     * True only for a bonded mob that is neither downed nor recovering, and only for targets
     * within 24 of its ability box. Qualifying targets are its own owner, or a BondTameable with
     * the same owner that is not downed or recovering. Other DominusVoldisEntity instances are
     * never covered.
     */
    public boolean protectsFromDebuffs(class_1309 target) {
        if (!this.bondcraft$isTamed() || this.bondcraft$isDowned() || this.bondcraft$isRecovering()) return false;
        if (target == this || target instanceof DominusVoldisEntity) return false;
        if (!VoldisRangeHelper.withinExpandedBox(target, this.abilityBounds(), 24.0)) return false;
        if (target instanceof class_1657 player) {
            return this.bondcraft$getOwnerUuid() != null && this.bondcraft$getOwnerUuid().equals(player.method_5667());
        }
        return target instanceof BondTameable bond
                && this.bondcraft$hasSameOwner(bond)
                && (!(target instanceof BondDownable downable) || (!downable.bondcraft$isDowned() && !downable.bondcraft$isRecovering()));
    }

    /**
     * No sound is supplied for method_5994.
     */
    @Override protected class_3414 method_5994() { return null; }

    /**
     * Logs when the debug flag is on and field_9236 is clear. A player's hit of type field_42320
     * counts only if the ray 32 blocks along that player's look, from the eye, crosses the body
     * slab grown by 0.1; otherwise it is refused.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (BondCraft.DEBUG_VOLDIS_DAMAGE_LOGS && !this.method_37908().field_9236) {
            BondCraft.LOGGER.info(
                    "[VOLDIS_DAMAGE] gameTime={} amount={} msgId={} direct={} attacker={} tamed={} attackState={} onGround={} inWall={} box={} pos={} blockPos={}",
                    this.method_37908().method_8510(),
                    amount,
                    source.method_5525(),
                    source.method_5526(),
                    source.method_5529(),
                    this.bondcraft$isTamed(),
                    this.attackState,
                    this.method_24828(),
                    this.method_5757(),
                    this.method_5829(),
                    this.method_19538(),
                    this.method_24515()
            );
        }
        // Player melee only counts when the player's view ray hits the body volume.
        if (source.method_49708(class_8111.field_42320)
                && source.method_5529() instanceof class_1657 player) {
            class_243 eye = player.method_33571();
            class_243 rayEnd = eye.method_1019(player.method_5828(1.0F).method_1021(32.0));
            if (this.bodyDamageBounds().method_1014(0.1).method_992(eye, rayEnd).isEmpty()) {
                return false;
            }
        }
        // Clear any running attack before a lethal hit lands.
        if (this.attackState != AttackState.IDLE && amount >= this.method_6032()) {
            this.cancelAttack();
        }
        return super.method_5643(source, amount);
    }

    /**
     * Resets the attack before the parent handles removal.
     */
    @Override
    public void method_5650(class_1297.class_5529 reason) {
        this.cancelAttack();
        super.method_5650(reason);
    }

    /**
     * The synced ordinal is clamped to 0–3, so a bad value cannot index past the enum. Each attack
     * state plays its animation once; IDLE loops one of two animations depending on
     * state.isMoving().
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            AttackState synced = AttackState.values()[class_3532.method_15340(this.field_6011.method_12789(ATTACK_STATE), 0, AttackState.values().length - 1)];
            if (synced == AttackState.RANGED_ATTACK) {
                state.setAndContinue(RawAnimation.begin().then("BC_042_Range_Attack_01", Animation.LoopType.PLAY_ONCE));
            } else if (synced == AttackState.CURSE_CAST) {
                state.setAndContinue(RawAnimation.begin().then("BC_042_Curse_Cast", Animation.LoopType.PLAY_ONCE));
            } else if (synced == AttackState.VOID_COLLAPSE) {
                state.setAndContinue(RawAnimation.begin().then("BC_042_Void_Collapse", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_042_Float"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_042_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

}
