/*
 * Runs a melee creature that can be wild or bonded to an owner, with bond level and exp, downed
 * and recovery states, stay and reserve modes, and a bite whose damage lands some ticks after it
 * starts. Flags that clients must see live in data entries registered in method_5693, while level,
 * exp and attack progress are plain fields, and the save and load overrides persist the tame,
 * ally, mode and level data. Each call of method_5773 counts down timers and then returns early
 * when downed, reserve or stay mode applies. Otherwise it advances the current bite and, on the
 * server, takes up the owner's targets or follows the owner. The inner goal starts a bite when the
 * target is in reach, and the damage itself is dealt later at the pattern's hit-frame tick.
 * Incoming damage may down the creature instead of killing it, and a tamed one poisons living
 * attackers that are neither its owner nor a same-owner tameable.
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

public class MolgalEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo,
        BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity,
        BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {
    /**
     * Duration of the parasitic poison: 120 ticks, which is six seconds at the standard 20 ticks
     * per second.
     */
    private static final int PARASITIC_POISON_DURATION_TICKS = 6 * 20;
    /**
     * Max health while wild; createAttributes starts from it, and updateMaxHealthForTamedState
     * restores it when the creature is not tamed, also capping current health at 65.
     */
    private static final double WILD_MAX_HEALTH = 65;
    /**
     * Lower than the wild value; it is reported to stat growth as the base max health once tamed.
     */
    private static final double BONDED_MAX_HEALTH = 36;
    private static final double BASE_ATTACK_DAMAGE = 6;
    private static final double BASE_ARMOR = 4;
    private static final double BASE_MOVEMENT_SPEED = 0.32;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.40;
    static final float HITBOX_WIDTH = 1.6F;
    static final float HITBOX_HEIGHT = 1.8F;
    private static final float EYE_HEIGHT = 1.35F;
    /**
     * The only attack pattern; its animation name matches the one the animation controller plays
     * while the ATTACKING entry is true.
     */
    private static final AttackPattern MOLGAL_BITE = new AttackPattern(
            "molgal_bite",
            "BC_008_Attack",
            2.8,
            6,
            30,
            34,
            List.of(new HitFrame(10, 1.0F, 0.25, 0.04, 0.0)));
    private static final double FOLLOW_ATTACK_RANGE = 16.0;

    /**
     * Data entries set through field_6011; each needs a default in method_5693 before it can be
     * read or set.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(MolgalEntity.class,
            class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(MolgalEntity.class,
            class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(MolgalEntity.class,
            class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(MolgalEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(MolgalEntity.class,
            class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(MolgalEntity.class,
            class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(MolgalEntity.class,
            class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(MolgalEntity.class,
            class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(MolgalEntity.class,
            class_2943.field_13313);
    /**
     * Synced twin of the isAttacking field, so that the animation controller can read the bite
     * state through field_6011.
     */
    private static final class_2940<Boolean> ATTACKING = class_2945.method_12791(MolgalEntity.class,
            class_2943.field_13323);

    private int lastHurtHighlightTicks = 0;
    /**
     * Bond progression is kept in plain fields rather than data entries; method_5652 and
     * method_5749 persist it under the Bondcraft* keys.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * The four attack fields are set together by startDelayedAttack and reset together by
     * clearPendingAttack; currentAttackPattern is non-null only while a bite is running.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks = 0;
    /**
     * The target captured when the bite starts; the hit frame strikes this entity even if the
     * current target has changed since.
     */
    private class_1309 lockedAttackTarget;
    private boolean isAttacking = false;
    /**
     * Remaining stun ticks; while positive, movement is damped each tick and the melee goal starts
     * no new bite.
     */
    private int hurtStunTicks = 0;
    /**
     * Makes sure BondEntityDimensions.reset runs once, on the first tick of this instance on each
     * side.
     */
    private boolean bondcraftDimensionsFixed = false;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MolgalEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    protected void method_5693() {
        // Every entry declared above gets its default here, so a fresh entity is wild, ownerless,
        // not downed and in no mode.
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
        // Lower numbers take precedence: the bite goal at 2 outranks wandering at 7 and the look
        // goals at 8, and one target goal is registered at priority 1.
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(2, new MolgalEntity.MolgalMeleeAttackGoal(this, 1.0, false));
        field_6201.method_6277(7, new class_1394(this, 1.0));
        field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        field_6201.method_6277(8, new class_1376(this));
        field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Starts from the wild stats; tamed values are applied later by BondStatGrowth through
        // updateMaxHealthForTamedState.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 0.0);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // The size is fixed whatever the pose, so the hitbox never shrinks or grows with pose
        // changes.
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    public static boolean checkMolgalSpawnRules(class_1299<MolgalEntity> entityType, class_5425 level,
            class_3730 spawnType, class_2338 pos, class_5819 random) {
        return canSpawn(entityType, level, spawnType, pos, random);
    }

    public static boolean canSpawn(class_1299<MolgalEntity> entityType, class_1936 level, class_3730 spawnType,
            class_2338 pos, class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
        // The bond helpers write in the same order that method_5749 reads back, followed by the
        // three level and exp integers.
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
        // Values from the tag are sanitized: for example, a stored exp of -5 loads as 0, a stored
        // required exp of 0 loads as 1, and a missing required exp is recomputed from the loaded
        // level.
        bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(bondLevel);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
        // Must run after loadTameData so that tamed creatures get BondStatGrowth and wild ones get
        // the wild values; the dimension reset then rebuilds the hitbox after loading.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Each helper returns field_5811 when it did not handle the interaction, so the first
        // helper that returns anything else ends the chain ahead of the superclass.
        class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayModeResult != class_1269.field_5811) {
            return stayModeResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        return super.method_5992(player, hand);
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        // A downed creature takes no damage at all; false tells the caller that nothing was
        // applied.
        if (bondcraft$isDowned()) {
            return false;
        }

        class_1297 attacker = damageSource.method_5529();
        // The amount is adjusted first, so both down checks below and the normal damage path see
        // the adjusted value.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        // While down-immunity holds, lethal damage leaves the creature at 1 health instead of
        // downing it, and it still reports a hit, syncs allies and highlights.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            tryApplyParasiticPoison(attacker);
            method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // Damage that would kill is turned into the downed state, and the superclass damage path
        // is skipped entirely.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            tryApplyParasiticPoison(attacker);
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // Only on the ordinary path does the superclass handle damage, and then retargeting, the
        // stun and the poison follow only when the hit was accepted.
        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
            tryApplyParasiticPoison(attacker);
        }
        return wasHurt;
    }

    @Override
    public boolean method_6049(class_1293 effectInstance) {
        // Rejects the same effect type that this creature applies as its parasitic poison, so it
        // cannot receive that effect.
        if (effectInstance.method_5579() == class_1294.field_5899) {
            return false;
        }
        return super.method_6049(effectInstance);
    }

    private void tryApplyParasiticPoison(class_1297 attacker) {
        // Only a tamed creature that is not downed poisons attackers, and only attackers that are
        // living entities.
        if (!bondcraft$isTamed() || bondcraft$isDowned() || !(attacker instanceof class_1309 livingAttacker)) {
            return;
        }
        if (canParasiticPoisonAffect(livingAttacker)) {
            // Amplifier 0 for 120 ticks; the synergy helper may adjust the effect before it is
            // applied to the attacker.
            class_1293 poison = new class_1293(class_1294.field_5899, PARASITIC_POISON_DURATION_TICKS, 0, false, true,
                    true);
            livingAttacker.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, livingAttacker, poison));
        }
    }

    private boolean canParasiticPoisonAffect(class_1309 attacker) {
        // Excludes the owner and any tameable with the same owner, so teammates who hit it are
        // never poisoned.
        if (attacker instanceof class_1657 player && isOwner(player)) {
            return false;
        }
        if (attacker instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return false;
        }
        return true;
    }

    @Override
    public void method_6025(float amount) {
        // Every heal is followed by a sync, so the ally health display tracks it.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // The checks run in order: downed targets, reserve, downed self and stay mode veto first,
        // then wild aggression allows, and only after that are the owner and same-owner allies
        // excluded for tamed creatures.
        if (BondDownedTargeting.isDownedTarget(target)) {
            return false;
        }
        if (BondPartyManager.isReserve(this)) {
            return false;
        }
        if (bondcraft$isDowned()) {
            return false;
        }
        if (bondcraft$isStayMode()) {
            return false;
        }
        // Checked before the owner exclusions, so a true result here allows the target without
        // reaching them.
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

    @Override
    public boolean method_5722(class_1297 entity) {
        // Tamed creatures report their owner and same-owner tameables through this check, and
        // anything else falls through to the superclass.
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
        // Reserve state is synced on the server before the superclass tick, so the rest of this
        // tick sees the current flag.
        if (!method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // Mirrors the reserve flag into field_5960 every tick, as bondcraft$setReserveMode also
        // does.
        field_5960 = bondcraft$isReserveMode();
        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }
        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }
        // Timers and recovery run before the downed check, so a creature that recovers on this
        // tick resumes normal behaviour on the same tick.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);
        if (bondcraft$isDowned()) {
            // Downed and reserve states cancel any bite in progress and return before targeting
            // and following.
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

        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        // During a bite, navigation is stopped and horizontal velocity zeroed while vertical
        // velocity is kept, so it can still fall.
        if (isAttacking && currentAttackPattern != null) {
            method_5942().method_6340();
            method_18800(0.0, method_18798().field_1351, 0.0);
            attackAnimTicks++;
            // Only the server applies hit frames; a frame with tick t lands when attackAnimTicks
            // reaches t, which is t ticks after startDelayedAttack reset the counter to 0.
            if (!method_37908().field_9236) {
                for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                    if (hitFrame.tick() == attackAnimTicks) {
                        applyAttackHitFrame(hitFrame);
                    }
                }
            }
            // The bite ends once the counter reaches the pattern's total animation length, which
            // allows the goal to start another one.
            if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
                clearPendingAttack();
            }
        }
        UUID ownerUuid = bondcraft$getOwnerUuid();
        if (!method_37908().field_9236 && bondcraft$isTamed() && ownerUuid != null) {
            class_1657 owner = method_37908().method_18470(ownerUuid);
            if (owner != null) {
                double distanceSqr = method_5858(owner);
                class_1309 ownerAttackTarget = owner.method_6052();
                class_1309 ownerRevengeTarget = owner.method_6065();
                // The owner's revenge target is preferred over the owner's attack target, and each
                // must be alive and pass method_18395 before it is adopted.
                if (ownerRevengeTarget != null && ownerRevengeTarget.method_5805() && method_18395(ownerRevengeTarget)) {
                    method_5980(ownerRevengeTarget);
                } else if (ownerAttackTarget != null && ownerAttackTarget.method_5805() && method_18395(ownerAttackTarget)) {
                    method_5980(ownerAttackTarget);
                }
                // Follow logic runs only when the creature has no living target of its own.
                if (method_5968() == null || !method_5968().method_5805()) {
                    double followDistance = BondFollowDistances.followDistance(this);
                    double stopDistance = BondFollowDistances.stopDistance(this);
                    BondFollowDistances.logFollowDistance(this, owner, distanceSqr);
                    // 144 is 12 squared, so beyond 12 blocks the creature is moved straight to the
                    // follow position and its navigation is stopped.
                    if (distanceSqr > 144.0) {
                        class_243 followPos = BondFollowDistances.followPosition(this, owner);
                        method_5859(followPos.field_1352, followPos.field_1351, followPos.field_1350);
                        method_5942().method_6340();
                    } else if (distanceSqr > followDistance * followDistance) {
                        class_243 followPos = BondFollowDistances.followPosition(this, owner);
                        method_5942().method_6337(followPos.field_1352, followPos.field_1351, followPos.field_1350, 1.0);
                    } else if (distanceSqr <= stopDistance * stopDistance) {
                        method_5942().method_6340();
                    } else {
                        method_5942().method_6340();
                    }
                }
            }
        }
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // Returns false when there is no owner, so an untamed creature never treats a player as
        // its owner.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private void enforceStayMode() {
        // Cancels the bite, clears the target on the server only, and halts horizontal motion
        // while keeping vertical velocity.
        clearPendingAttack();
        if (!method_37908().field_9236) {
            method_5980(null);
        }
        method_5942().method_6340();
        method_18800(0.0, method_18798().field_1351, 0.0);
    }

    @Override
    public boolean method_5810() {
        // Reserve mode makes this override return false regardless of the superclass, as
        // method_5863 below also does.
        return !bondcraft$isReserveMode() && super.method_5810();
    }

    @Override
    public boolean method_5863() {
        return !bondcraft$isReserveMode() && super.method_5863();
    }

    @Override
    public boolean method_6121(class_1297 entity) {
        // A reserve, downed or staying creature deals no melee damage, even if a hit frame reaches
        // here.
        if (BondPartyManager.isReserve(this)) {
            return false;
        }
        if (bondcraft$isDowned()) {
            return false;
        }
        if (bondcraft$isStayMode()) {
            return false;
        }
        return doRecoverScaledHurtTarget(entity);
    }

    // While recovering from being downed, attacks deal reduced damage.
    private boolean doRecoverScaledHurtTarget(class_1297 entity) {
        // The attack damage base value is overwritten only for the duration of the superclass
        // call, and the finally block restores it even if that call throws.
        if (bondcraft$getRecoverTimer() <= 0) {
            return super.method_6121(entity);
        }
        class_1324 attackDamage = method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return super.method_6121(entity);
        }
        double originalValue = attackDamage.method_6201();
        // When called from doPatternHurtTarget the two multipliers stack: with a base of 6 and a
        // frame multiplier of 1.5, this call runs with 6 × 1.5 ×
        // BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER.
        attackDamage.method_6192(originalValue * BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER);
        try {
            return super.method_6121(entity);
        } finally {
            attackDamage.method_6192(originalValue);
        }
    }

    private void updateMaxHealthForTamedState(String source) {
        // Tamed creatures get their stats from BondStatGrowth, while wild ones are reset to the
        // wild health and the base speed and knockback resistance.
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
        class_1324 movementSpeed = method_5996(class_5134.field_23719);
        if (movementSpeed != null) {
            movementSpeed.method_6192(BASE_MOVEMENT_SPEED);
        }
        class_1324 knockbackResistance = method_5996(class_5134.field_23718);
        if (knockbackResistance != null) {
            knockbackResistance.method_6192(BASE_KNOCKBACK_RESISTANCE);
        }
    }

    @Override
    public boolean bondcraft$isTamed() {
        return field_6011.method_12789(TAMED);
    }

    @Override
    public UUID bondcraft$getOwnerUuid() {
        return field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    @Override
    public void bondcraft$setTamed(boolean tamed) {
        field_6011.method_12778(TAMED, tamed);
    }

    @Override
    public void bondcraft$setOwnerUuid(UUID ownerUuid) {
        field_6011.method_12778(OWNER_UUID, Optional.ofNullable(ownerUuid));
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
        // Negative tick counts are stored as 0, and the down-immunity setter below clamps the same
        // way.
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
        // Also sets field_5960 at once, so the flag matches before the next tick.
        field_5960 = reserveMode;
    }

    @Override
    public UUID bondcraft$getAllyId() {
        return field_6011.method_12789(ALLY_ID).orElse(null);
    }

    @Override
    public void bondcraft$setAllyId(UUID allyId) {
        field_6011.method_12778(ALLY_ID, Optional.ofNullable(allyId));
    }

    @Override
    public int bondcraft$getHurtHighlightTicks() {
        return field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    @Override
    public void bondcraft$setHurtHighlightTicks(int ticks) {
        // Keeps a local copy and updates the synced entry; method_5773 counts the synced value
        // down by one each tick.
        lastHurtHighlightTicks = ticks;
        field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    @Override
    public void bondcraft$fixDimensions(String source) {
        // Resets to pose field_18076 and rebuilds the bounding box from that pose's dimensions at
        // the current coordinates, which corrects a hitbox left stale by loading or spawning.
        method_7217(false);
        method_18380(class_4050.field_18076);
        method_18382();
        method_23311();
        method_5857(method_18377(class_4050.field_18076).method_30231(method_23317(), method_23318(), method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // Places the bar 0.25 above the given entity's method_17682 value.
        return entity.method_17682() + 0.25F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 256 is 16 squared, a clear range of 16 blocks.
        return 256.0;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Keeps the longer stun: with 8 ticks left, a new 5-tick stun leaves 8 rather than cutting
        // it to 5.
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    private void startDelayedAttack(class_1309 target) {
        // No damage is dealt here; this only arms the pattern, locks the target, raises the synced
        // flag and swings hand field_5808, and method_5773 then applies the hit frames.
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode()) {
            return;
        }
        currentAttackPattern = MOLGAL_BITE;
        attackAnimTicks = 0;
        lockedAttackTarget = target;
        isAttacking = true;
        field_6011.method_12778(ATTACKING, true);
        method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return isAttacking;
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = lockedAttackTarget;
        // The mode states are checked again at hit time, because they may have changed since the
        // bite started.
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode()) {
            logAttackDebug(currentAttackPattern, hitFrame, target, Double.NaN, "miss");
            return;
        }
        double distanceSqr = target == null ? Double.MAX_VALUE : method_5858(target);
        // The locked target must still be alive, not downed, within the pattern's hitbox for this
        // frame and valid for method_18395, and the damage call itself must succeed for the frame
        // to count as a hit.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());
        if (hit) {
            // Particles and knockback are applied only on a real hit, using this frame's
            // horizontal and vertical knockback.
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }
        logAttackDebug(currentAttackPattern, hitFrame, target, distanceSqr, hit ? "hit" : "miss");
    }

    private void clearPendingAttack() {
        currentAttackPattern = null;
        attackAnimTicks = 0;
        lockedAttackTarget = null;
        isAttacking = false;
        // Lowering the synced flag lets the controller fall back to the walk or idle animation.
        field_6011.method_12778(ATTACKING, false);
    }

    // Temporarily scales the attack damage attribute by the hit frame's multiplier.
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // A multiplier of exactly 1.0 skips the change to the attribute; otherwise the base value
        // is scaled for one call and then restored.
        if (damageMultiplier == 1.0F) {
            return method_6121(target);
        }
        class_1324 attackDamage = method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return method_6121(target);
        }
        double originalValue = attackDamage.method_6201();
        attackDamage.method_6192(originalValue * damageMultiplier);
        try {
            return method_6121(target);
        } finally {
            attackDamage.method_6192(originalValue);
        }
    }

    private void logAttackDebug(
            AttackPattern pattern,
            HitFrame hitFrame,
            class_1309 target,
            double distanceSqr,
            String result
    ) {
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.parasitic_poison.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.parasitic_poison_molgal.effect";
    }

    /**
     * Keeps the superclass chasing behaviour but replaces its attack check, so a bite goes through
     * startDelayedAttack instead of striking immediately.
     */
    private static class MolgalMeleeAttackGoal extends class_1366 {
        private final MolgalEntity molgal;

        public MolgalMeleeAttackGoal(MolgalEntity molgal, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(molgal, speedModifier, followingTargetEvenIfNotSeen);
            this.molgal = molgal;
        }

        @Override
        protected int method_28349() {
            // The cooldown between bites comes from the pattern rather than the superclass
            // default.
            return MOLGAL_BITE.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // Returns without acting while a bite is still running or the creature is stunned, so
            // bites never overlap and a stun delays the next one.
            if (molgal.isAttackInProgress()) {
                return;
            }
            if (molgal.bondcraft$isHurtStunned()) {
                return;
            }
            // When the target is within reach and method_28347 allows it, method_28346 is called
            // before the bite starts.
            if (distanceSqr <= method_6289(target) && method_28347()) {
                method_28346();
                molgal.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            // Reach comes from the pattern's hitbox helper for this target, not from the
            // superclass's size-based default.
            return BondMeleeHitbox.startReachSqr(MOLGAL_BITE, target);
        }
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
        // Non-positive amounts and any amount at max level are ignored.
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }
        bondExp += amount;
        // At most one level is gained per call and any excess is lost: at level 1 with 8 of 10
        // exp, adding 5 gives 13, so the level becomes 2, exp resets to 0 and the requirement
        // grows by BONDCRAFT_REQUIRED_EXP_INCREMENT.
        if (bondExp >= bondRequiredExp) {
            int oldLevel = bondLevel;
            bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, bondLevel + 1);
            bondExp = 0;
            bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            // After the level changes, stats are regrown, ally health is synced and the owner is
            // notified with the old and new levels.
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // Only the level is clamped; the required exp is not recomputed here, so callers set it
        // through bondcraft$setRequiredExp if needed.
        bondLevel = BondLeveling.clampLevel(level);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // Exp is forced to 0 at max level and otherwise floored at 0.
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // Floored at 1, so the level-up comparison in bondcraft$addExp always needs at least one
        // point of exp.
        bondRequiredExp = Math.max(1, requiredExp);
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
        return Set.of(BondMobType.INSECT);
    }

    @Override
    protected class_3414 method_5994() {
        // Returning null here and in method_6002 means neither sound is played, and the empty
        // override below plays no step sound.
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_15115;
    }

    @Override
    protected class_3414 method_6002() {
        return null;
    }

    @Override
    protected void method_5712(class_2338 pos, class_2680 state) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The checks run in order: a raised ATTACKING entry plays the bite once, otherwise
        // movement selects the looping walk and anything else the looping idle.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin()
                        .then("BC_008_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_008_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_008_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
