/*
 * Runs a flying, bondable mob that spends its life either wild or bound to an owner. Its per-tick
 * override keeps it hovering, checks the downed, reserve and stay modes in that order, and then
 * runs targeting, a timed claw attack, an owner aura and owner following. Ownership, modes, timers
 * and the attacking flag sit in synced data keys, so both sides read the same values. Level, exp
 * and required exp are plain fields that only the save and load overrides persist. The inner goal
 * chooses when to close in or begin a claw, and the per-tick code then plays out the hit frame and
 * clears the attack.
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
import net.minecraft.class_1936;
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

public class CarvasEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity,
        BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable,
        BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity,
        BondWildPlayerAggression {
    /**
     * Wild and bonded health differ: the attribute default and updateMaxHealthForTamedState use
     * the wild value, while bondcraft$getBaseMaxHealth reports the bonded value for stat growth to
     * work from.
     */
    private static final double WILD_MAX_HEALTH = 209.0D;
    private static final double BONDED_MAX_HEALTH = 95.0D;
    private static final double BASE_ATTACK_DAMAGE = 9.0D;
    private static final double BASE_ARMOR = 5.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.4D;
    private static final double BASE_FLYING_SPEED = 0.46D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.50D;
    private static final double BASE_ATTACK_KNOCKBACK = 0.6D;

    /**
     * Not read anywhere in this class.
     */
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;

    /**
     * Bounds, in blocks above the ground found by flightHeightTick, that pick one of its three
     * vertical correction branches; the preferred height is the target inside that band.
     */
    private static final double FLIGHT_MIN_HEIGHT = 0.15D;
    private static final double FLIGHT_MAX_HEIGHT = 1.40D;
    private static final double PREFERRED_FLIGHT_HEIGHT = 0.45D;

    /**
     * A squared distance, so 64.0 means 8 blocks; the synergy helper may widen it before use.
     */
    private static final double OWNER_AURA_RANGE_SQR = 64.0D;
    private static final int OWNER_AURA_INTERVAL_TICKS = 60;
    private static final int OWNER_AURA_DURATION_TICKS = 60;
    /**
     * Built once and shared by every instance; tickBattlePheromone passes it to
     * BondPassiveAuraTargeting.canTarget along with the owner.
     */
    private static final BondPassiveAuraTargetRules BATTLE_PHEROMONE_TARGET_RULES =
            BondPassiveAuraTargetRules.builder()
                    .onlyOwner()
                    .requiresBonded()
                    .build();
    /**
     * Duration in ticks of the effect that applyHallucinationVenom puts on an attacker.
     */
    private static final int HALLUCINATION_VENOM_TICKS = 80;

    /**
     * Package-visible, and returned for every pose by the dimensions override below.
     */
    static final float HITBOX_WIDTH = 2.20F;
    static final float HITBOX_HEIGHT = 2.60F;
    private static final float EYE_HEIGHT = 1.80F;

    /**
     * The only attack pattern; its hit frame fires when attackAnimTicks reaches 11 and scales base
     * attack damage by 1.20 for that one swing, and tickMeleeAttack, applyAttackHitFrame and
     * startDelayedAttack read its cooldown, total length and hit frames.
     */
    private static final AttackPattern CARVAS_CLAW = new AttackPattern(
            "carvas_claw",
            "BC_024_Attack",
            2.40D,
            7,
            20,
            30,
            List.of(new HitFrame(11, 1.20F, 0.60D, 0.05D, 0.0D))
    );

    /**
     * Synced data keys, each registered against this class and given a default in method_5693; the
     * bondcraft$ getters and setters are the only code here that reads or writes them, apart from
     * ATTACKING.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(CarvasEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(CarvasEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(CarvasEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(CarvasEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(CarvasEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(CarvasEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(CarvasEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(CarvasEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(CarvasEntity.class, class_2943.field_13313);
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(CarvasEntity.class, class_2943.field_13323);

    /**
     * Bond progress lives in plain fields rather than synced keys, so only method_5652 and
     * method_5749 carry it across saves.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * Attack state: a non-null pattern together with isAttacking means a claw is in progress;
     * clearPendingAttack resets all four fields and the ATTACKING key together.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private int attackCooldownTicks;
    /**
     * Captured when the attack starts, so the hit frame strikes this entity even if the current
     * target changes mid-swing.
     */
    private class_1309 lockedAttackTarget;
    /**
     * Read directly by CarvasFlyingClawGoal to avoid starting a second claw while one plays.
     */
    private boolean isAttacking;
    /**
     * Counted down each tick; while above zero, movement is damped and the goal will not start an
     * attack.
     */
    private int hurtStunTicks;
    /**
     * Makes the dimension reset in method_5773 run on the first tick of each instance only.
     */
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Swaps in a custom field_6207 controller right after the superclass constructor.
     */
    public CarvasEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
        this.field_6207 = new class_1331(this, 10, true);
    }

    /**
     * Supplies a class_1407 navigator with three flags set, replacing the default one created by
     * the superclass.
     */
    @Override
    protected class_1408 method_5965(class_1937 level) {
        class_1407 navigation = new class_1407(this, level);
        navigation.method_6332(false);
        navigation.method_6354(true);
        navigation.method_6331(false);
        return navigation;
    }

    /**
     * Each key registered above needs a default here before the bondcraft$ accessors can read it.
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
     * Registers the movement goals, with the custom claw goal at priority 2, and a single target
     * goal.
     */
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new CarvasFlyingClawGoal(this));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));

        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Starts from the wild health value; tamed instances have their max health rewritten later
     * through BondStatGrowth.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, BASE_ATTACK_KNOCKBACK)
                .method_26868(class_5134.field_23720, BASE_FLYING_SPEED);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    /**
     * Despawning is decided wholly by BondCraftSpawnRules; the player distance argument is
     * ignored.
     */
    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    /**
     * Returns the same fixed box for every pose, which is what bondcraft$fixDimensions relies on.
     */
    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    public static boolean canSpawn(
            class_1299<CarvasEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * Bond fields are written after the shared mixin data under their own keys, which method_5749
     * reads back.
     */
    @Override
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
     * Loads the shared mode data first, then the bond fields, then recomputes max health and
     * dimensions from the loaded tamed state.
     */
    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);
        // A missing key falls back to defaults; a stored level is clamped, exp is kept at zero or
        // above and required exp at one or above, so a stored required exp of 0 loads as 1.
        this.bondLevel = tag.method_10545("BondcraftLevel")
                ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel"))
                : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp")
                ? Math.max(0, tag.method_10550("BondcraftExp"))
                : BONDCRAFT_INITIAL_EXP;
        // With no stored value, required exp is derived from the level just loaded, which is why
        // the level is read first.
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // At the max level, exp is forced to zero, matching bondcraft$setLevel and
        // bondcraft$setExp.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        // Runs after the tame data is loaded, so a wild save gets the wild cap and a tamed save
        // goes through stat growth.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    /**
     * Interaction tries the stay toggle, then the status display; any result other than field_5811
     * ends the chain, and only if both pass does the superclass handle it.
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

        return super.method_5992(player, hand);
    }

    /**
     * Damage handling: a downed entity ignores all damage, and otherwise the amount is first
     * adjusted by BondDownable before choosing among three outcomes.
     */
    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        if (bondcraft$isDowned()) {
            return false;
        }

        class_1297 attacker = damageSource.method_5529();
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);

        // When down immunity applies, health is pinned at 1 instead of taking the hit, yet the
        // venom, health sync and highlight still run as if hit.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            applyHallucinationVenom(attacker);
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // A blow that would otherwise kill puts the entity into the downed state; the superclass
        // is never called, so no death follows.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            applyHallucinationVenom(attacker);
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Only a hit the superclass accepted updates wild targeting, applies venom and starts the
        // hurt stun.
        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            applyHallucinationVenom(attacker);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    /**
     * Runs only on the side where field_9236 is false, and only while this entity is alive and not
     * downed.
     */
    private void applyHallucinationVenom(class_1297 attacker) {
        if (this.method_37908().field_9236 || bondcraft$isDowned() || !this.method_5805()) {
            return;
        }

        // The attacker must be a live class_1309 other than this entity and not one that
        // method_5722 counts as allied, such as the owner or a pet of the same owner.
        if (attacker instanceof class_1309 livingAttacker
                && livingAttacker.method_5805()
                && attacker != this
                && !this.method_5722(attacker)) {
            class_1293 blindness = new class_1293(class_1294.field_5919, HALLUCINATION_VENOM_TICKS, 0, false, true, true);
            livingAttacker.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, livingAttacker, blindness));
        }
    }

    /**
     * Returns false regardless of fall distance, and the empty override after it ignores fall
     * updates, so falling never hurts this flier.
     */
    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    /**
     * Healing is mirrored to the party health sync after the superclass applies it.
     */
    @Override
    public void method_6025(float amount) {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Target checks run in a set order: downed targets and a reserve, downed or staying self are
     * refused first; a wild-attack match then returns true before the owner and same-owner
     * exclusions are reached.
     */
    @Override
    public boolean method_18395(class_1309 target) {
        if (BondDownedTargeting.isDownedTarget(target)) {
            return false;
        }

        // Reserve is checked through BondPartyManager here, while method_5773 reads the synced
        // reserve flag.
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode()) {
            return false;
        }

        // Because this check comes before the two tamed checks, anything BondWildTargeting allows
        // is attackable even when those checks would refuse it.
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        if (bondcraft$isTamed() && target instanceof class_1657 player && isOwner(player)) {
            return false;
        }

        if (bondcraft$isTamed() && target instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return false;
        }

        return super.method_18395(target);
    }

    /**
     * The owner and pets sharing the owner count as allied only while tamed; everything else falls
     * back to the superclass.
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

    /**
     * Reserve state is synced before the superclass tick so that the rest of the tick sees the
     * updated flag.
     */
    @Override
    public void method_5773() {
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // method_5875(true) is applied on every tick, and field_5960 is re-copied from the synced
        // reserve flag so both sides agree.
        this.method_5875(true);
        this.field_5960 = bondcraft$isReserveMode();
        // Dimensions are reset once per instance, labelled by side, because hitbox state might not
        // match the fixed box until the first tick.
        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }
        if (attackCooldownTicks > 0) {
            attackCooldownTicks--;
        }
        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed and reserve entities drop any claw and skip all later steps, including the hover
        // correction.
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

        // Hover correction runs before the stay check, so a staying entity still holds its height.
        flightHeightTick();

        if (bondcraft$isStayMode()) {
            enforceStayMode();
            return;
        }

        // Targets are pruned and refreshed before the melee tick so a swing starting now locks
        // onto a current target.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        tickMeleeAttack();

        tickBattlePheromone();
        tickOwnerFollowAndTargets();
    }

    /**
     * Keeps the body in a hover band: it scans down up to 14 blocks for ground, measures height
     * above it and adds a vertical push to damped vertical speed.
     */
    private void flightHeightTick() {
        if (this.method_24828()) {
            // Nudge a landed Carvas back up into the air.
            this.method_18799(this.method_18798().method_1031(0.0D, 0.10D, 0.0D));
        }

        // The loop steps down while the state below passes method_26215, stopping after 14 steps,
        // so over a deep drop ground is 14 blocks below the start.
        class_2338 ground = this.method_24515();
        int downChecks = 0;
        while (downChecks < 14 && this.method_37908().method_8320(ground.method_10074()).method_26215()) {
            ground = ground.method_10074();
            downChecks++;
        }

        // Height is measured from the block position's y, so standing height counts from the
        // bottom of that block.
        double groundTopY = ground.method_10264();
        double heightFromGround = this.method_23318() - groundTopY;
        // With a target within a squared distance of 20 (about 4.5 blocks), it aims lower at 0.35
        // to reach it.
        double desiredHeight = this.method_5968() != null && this.method_5858(this.method_5968()) <= 20.0D
                ? 0.35D
                : PREFERRED_FLIGHT_HEIGHT;

        // Worked cases: at height 0.05, push up by min(0.12, 0.10 * 0.12) = 0.012; at 2.4, push
        // down by min(0.18, 1.0 * 0.16) = 0.16; in between, steer toward the desired height.
        double deltaY;
        if (heightFromGround < FLIGHT_MIN_HEIGHT) {
            deltaY = Math.min(0.12D, (FLIGHT_MIN_HEIGHT - heightFromGround) * 0.12D);
        } else if (heightFromGround > FLIGHT_MAX_HEIGHT) {
            deltaY = -Math.min(0.18D, (heightFromGround - FLIGHT_MAX_HEIGHT) * 0.16D);
        } else {
            // At height 1.0 with desired 0.45, the error -0.55 times 0.04 gives -0.022, inside the
            // plus or minus 0.07 clamp, plus a sine wobble of at most 0.010 phased by age and id
            // so instances drift apart.
            double heightError = desiredHeight - heightFromGround;
            deltaY = Math.max(-0.07D, Math.min(0.07D, heightError * 0.04D))
                    + Math.sin((this.field_6012 + this.method_5628()) * 0.09D) * 0.010D;
        }

        // Old vertical speed is kept at 72 percent before the push is added, so corrections settle
        // rather than stack.
        class_243 v = this.method_18798();
        this.method_18800(v.field_1352, v.field_1351 * 0.72D + deltaY, v.field_1350);
    }

    /**
     * Every 60 ticks on the side where field_9236 is false, a tamed, non-downed entity grants its
     * online owner a 60 tick effect if the owner is within the possibly widened range and passes
     * the aura rules.
     */
    private void tickBattlePheromone() {
        if (this.method_37908().field_9236 || !BondTypeSynergyHelper.isPassiveIntervalTick(this, OWNER_AURA_INTERVAL_TICKS)) {
            return;
        }
        if (!bondcraft$isTamed() || bondcraft$isDowned()) {
            return;
        }

        UUID ownerUuid = bondcraft$getOwnerUuid();
        if (ownerUuid == null) {
            return;
        }

        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        // Range is compared in squared units, matching method_5858.
        if (this.method_5858(owner) <= BondTypeSynergyHelper.applyPassiveAuraRangeSqr(this, OWNER_AURA_RANGE_SQR)
                && BondPassiveAuraTargeting.canTarget(this, owner, BATTLE_PHEROMONE_TARGET_RULES)) {
            owner.method_6092(new class_1293(class_1294.field_5910, OWNER_AURA_DURATION_TICKS, 0, false, true, true));
        }
    }

    /**
     * Plays out a started claw: slows the body, advances the frame counter, fires hit frames on
     * one side only and clears the attack when the pattern's total length is reached.
     */
    private void tickMeleeAttack() {
        if (!isAttacking || currentAttackPattern == null) {
            return;
        }

        // Horizontal speed is cut to 45 percent and vertical to 85 percent each tick while
        // swinging.
        this.method_18799(this.method_18798().method_18805(0.45D, 0.85D, 0.45D));

        // The counter is raised before the check, so the first frame checked is 1 and the frame at
        // 11 fires on the eleventh attacking tick.
        attackAnimTicks++;
        if (!this.method_37908().field_9236) {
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

    /**
     * Strikes the locked target only if it is alive, not downed, inside the pattern hitbox and
     * still valid per method_18395; particles and extra knockback follow only a hit that dealt
     * damage.
     */
    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = lockedAttackTarget;
        // The short-circuit order means doPatternHurtTarget runs last, so no damage is dealt when
        // an earlier check fails.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && this.method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }
    }

    /**
     * Applies the hit frame's multiplier by rewriting base attack damage for one call, for example
     * 9.0 times 1.20 gives 10.8, then restoring it.
     */
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        // With no attribute or a multiplier of exactly 1.0, the plain attack path below is used
        // instead.
        if (attackDamage != null && damageMultiplier != 1.0F) {
            double original = attackDamage.method_6201();
            attackDamage.method_6192(original * damageMultiplier);
            // The finally block restores the base value even if the attack call throws, so the
            // multiplier never persists.
            try {
                return this.method_6121(target);
            } finally {
                attackDamage.method_6192(original);
            }
        }

        return this.method_6121(target);
    }

    /**
     * Begins a claw unless reserve, downed, staying or already swinging; the cooldown starts at
     * once, so it runs down during the swing itself.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode() || isAttacking) {
            return;
        }

        currentAttackPattern = CARVAS_CLAW;
        attackAnimTicks = 0;
        lockedAttackTarget = target;
        isAttacking = true;
        this.field_6011.method_12778(ATTACKING, true);
        // Setting the synced ATTACKING flag above lets the animation controller on either side
        // play the attack.
        attackCooldownTicks = CARVAS_CLAW.cooldownTicks();
        this.method_6104(class_1268.field_5808);
    }

    /**
     * Resets every attack field and the synced flag together; called on finish, downed, reserve
     * and stay.
     */
    private void clearPendingAttack() {
        currentAttackPattern = null;
        attackAnimTicks = 0;
        lockedAttackTarget = null;
        isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    /**
     * On the side where field_9236 is false, a tamed entity whose owner is present picks up the
     * owner's targets and otherwise follows the owner.
     */
    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        if (this.method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        // The entity that last hurt the owner takes priority over the one the owner last attacked;
        // either is used only if alive and allowed by method_18395.
        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();
        if (revenge != null && revenge.method_5805() && this.method_18395(revenge)) {
            this.method_5980(revenge);
        } else if (attack != null && attack.method_5805() && this.method_18395(attack)) {
            this.method_5980(attack);
        }

        // Following is skipped while a live target exists, so combat movement from the goal is not
        // overridden.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        double d = this.method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);

        // Beyond 12 blocks, 144 squared, the position is set straight to the follow point and
        // navigation stopped; the 0.45 lift matches the preferred hover height.
        if (d > 12.0D * 12.0D) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351 + 0.45D, pos.field_1350);
            this.method_5942().method_6340();
        } else if (d > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(pos.field_1352, pos.field_1351 + 0.45D, pos.field_1350, 1.05D);
        } else if (d <= stop * stop) {
            this.method_5942().method_6340();
        }
    }

    /**
     * Drops any attack and, on the side where field_9236 is false, the target, then halts
     * navigation.
     */
    private void enforceStayMode() {
        clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        // Only horizontal speed is zeroed so the hover correction from the same tick still acts.
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * Tamed entities get health through BondStatGrowth; wild ones are set back to the wild cap,
     * with current health lowered to 209 if above it.
     */
    private void updateMaxHealthForTamedState(String source) {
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
     * Both timers are clamped at zero so negative values cannot be stored.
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
     * Also updates field_5960 immediately, which method_5773 would otherwise only refresh on the
     * next tick.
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
    public void bondcraft$setAllyId(UUID uuid) {
        this.field_6011.method_12778(ALLY_ID, Optional.ofNullable(uuid));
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
     * Forces the standard pose field_18076, recomputes dimensions and rebuilds the bounding box at
     * the current position from the fixed size, then logs the given source.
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
     * The health bar sits 0.55 above the given entity's height, so 3.15 for this body's 2.60
     * height.
     */
    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        return entity.method_17682() + 0.55F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 256.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    /**
     * A new stun never shortens one already running; the longer of the two is kept.
     */
    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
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
        return "passive.bondcraft.battle_pheromone_carvas.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.carvas_hallucination_venom.wild.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.carvas_hallucination_venom.bond.effect";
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

    /**
     * Ignores non-positive amounts and the max level; crossing the requirement raises the level by
     * one, resets exp to zero and grows the requirement.
     */
    @Override
    public void bondcraft$addExp(int amount) {
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        bondExp += amount;
        // Example: exp 90 of 100 plus 20 gives 110, so the level rises once and exp resets to 0;
        // the extra 10 is dropped and only one level is gained per call.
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
     * Clamps through BondLeveling; exp is zeroed on reaching the max, but required exp is left as
     * it was.
     */
    @Override
    public void bondcraft$setLevel(int level) {
        bondLevel = BondLeveling.clampLevel(level);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    /**
     * Uses the current level, so calling this after bondcraft$setLevel to max stores zero whatever
     * is passed.
     */
    @Override
    public void bondcraft$setExp(int exp) {
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        bondRequiredExp = Math.max(1, requiredExp);
    }

    /**
     * These base values are reported for stat growth, and the health one differs from the wild
     * attribute default.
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

    /**
     * Fixed class and a single type, returned fresh from Set.of on each call and not modifiable.
     */
    @Override
    public BondMobClass bondcraft$getMobClass() {
        return BondMobClass.MEDIUM_BOSS;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.INSECT);
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_14657;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14579;
    }

    /**
     * A single controller chooses each frame: attack while the synced ATTACKING flag is set,
     * otherwise a moving loop or an idle loop.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Reading the synced flag rather than isAttacking lets the side where field_9236 is true
        // play the attack, since only the synced value is shared.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_024_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_024_Fry"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_024_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Goal that closes on the current target in flight and starts claw attacks once the pattern's
     * start range is met.
     */
    private static class CarvasFlyingClawGoal extends class_1352 {
        private final CarvasEntity carvas;

        private CarvasFlyingClawGoal(CarvasEntity carvas) {
            this.carvas = carvas;
            // Claims the two control flags so lower-priority goals using them do not run at the
            // same time.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        /**
         * Runs only for a live target that method_18395 still accepts, so reserve, downed or
         * staying entities never start it.
         */
        @Override
        public boolean method_6264() {
            class_1309 target = this.carvas.method_5968();
            return target != null && target.method_5805() && this.carvas.method_18395(target);
        }

        /**
         * Each tick it faces the target, then either starts a claw from range or moves toward it.
         */
        @Override
        public void method_6268() {
            class_1309 target = this.carvas.method_5968();
            if (target == null) {
                return;
            }

            this.carvas.method_5988().method_6226(target, 30.0F, 30.0F);
            // While a claw is playing the goal only turns to face the target, leaving motion to
            // tickMeleeAttack.
            if (this.carvas.isAttacking) {
                return;
            }

            this.carvas.method_5858(target);
            // In range it stops moving and waits; a claw starts only when the cooldown is zero, no
            // hurt stun is active and method_6057 passes for the target.
            if (BondMeleeHitbox.canStartAttack(this.carvas, target, CARVAS_CLAW)) {
                this.carvas.method_5942().method_6340();
                if (this.carvas.attackCooldownTicks <= 0 && !this.carvas.bondcraft$isHurtStunned() && this.carvas.method_6057(target)) {
                    this.carvas.startDelayedAttack(target);
                }
                return;
            }

            // Aims slightly above the target's feet, a quarter of its height capped at 0.45: a 1.8
            // tall target gives 0.45, a 0.6 tall one 0.15.
            double targetY = target.method_23318() + Math.min(0.45D, target.method_17682() * 0.25D);
            this.carvas.method_5942().method_6337(target.method_23317(), targetY, target.method_23321(), 1.15D);
        }
    }
}
