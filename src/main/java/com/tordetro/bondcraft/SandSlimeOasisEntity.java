/*
 * Drives a large slime-type creature that can live wild or be bonded to a player owner, and that
 * fights with a single timed melee pattern. Tameness, owner, stay/down/reserve modes, timers and
 * the attacking flag live in synced data keys so both sides see them, while bond level and
 * experience are plain fields written to and read from the save tag. Each tick first runs timers
 * and recovery, then exits early for the downed, reserve, standby and follow states before running
 * targeting, the melee hit frames and owner following. The nested goal starts attacks, and
 * tickMeleeAttack lands the hit on a later tick against the target locked at start.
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
import net.minecraft.class_5819;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SandSlimeOasisEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {

    /**
     * Wild health is the registered attribute default; the bonded base of 40 is only handed to
     * BondStatGrowth through bondcraft$getBaseMaxHealth, and updateMaxHealthForTamedState puts
     * untamed mobs back to 72.
     */
    private static final double WILD_MAX_HEALTH = 72.0;
    private static final double BONDED_MAX_HEALTH = 40.0;
    private static final double BASE_ATTACK_DAMAGE = 6.0;
    private static final double BASE_ARMOR = 4.0;
    private static final double BASE_MOVEMENT_SPEED = 0.22;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.35;
    private static final double BASE_ATTACK_KNOCKBACK = 0.30;
    private static final double FOLLOW_ATTACK_RANGE = 16.0;
    /**
     * Applied to incoming damage only while canActivateSandCoat holds, so a tamed mob hit for 10
     * takes 9.
     */
    private static final float SAND_COAT_DAMAGE_MULTIPLIER = 0.9F;
    /**
     * Compared against a random float per qualifying hit, so roughly one in five such hits grants
     * the resistance effect.
     */
    private static final float SAND_COAT_RESISTANCE_CHANCE = 0.20F;
    /**
     * Rolled once per landed pattern hit in tryApplyQuicksand.
     */
    private static final float QUICKSAND_CHANCE = 0.20F;
    /**
     * Shared duration for both the sand coat effect on this mob and the quicksand effect on its
     * target.
     */
    private static final int EFFECT_DURATION_TICKS = 40;

    /**
     * Used for every pose by method_18377 and by bondcraft$fixDimensions, so the box never shrinks
     * or grows with pose.
     */
    static final float HITBOX_WIDTH = 1.9F;
    static final float HITBOX_HEIGHT = 2.6F;
    private static final float EYE_HEIGHT = 1.95F;

    /**
     * The only attack pattern; its animation name matches the one the animation controller plays
     * while ATTACKING is set, its single hit frame is applied when attackAnimTicks reaches that
     * frame's tick(), and its cooldownTicks() and totalAnimTicks() drive the goal cooldown and the
     * attack's end.
     */
    private static final AttackPattern SAND_SLIME_OASIS_ATTACK =
            new AttackPattern(
                    "sand_slime_oasis_attack",
                    "BC_038_Attack",
                    2.0,
                    6,
                    20,
                    26,
                    java.util.List.of(new HitFrame(10, 1.00F, 0.30, 0.04, 0.0)),
                    1.2,
                    1.0,
                    0.8,
                    1.0
            );

    /**
     * Synced keys registered on this class; each gets its starting value in method_5693, and the
     * interface getters and setters below read and write only these, not local fields.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(SandSlimeOasisEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(SandSlimeOasisEntity.class, class_2943.field_13313);

    /**
     * Set to 20 whenever damage is taken or absorbed and counted down by one each tick.
     */
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(SandSlimeOasisEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(SandSlimeOasisEntity.class, class_2943.field_13323);

    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(SandSlimeOasisEntity.class, class_2943.field_13323);

    /**
     * Both timers go through setters that clamp to zero, so a negative value is never stored.
     */
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(SandSlimeOasisEntity.class, class_2943.field_13327);

    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(SandSlimeOasisEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(SandSlimeOasisEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(SandSlimeOasisEntity.class, class_2943.field_13313);

    /**
     * Mirrors the server-side isAttacking flag so the client animation controller knows to play
     * the attack clip.
     */
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(SandSlimeOasisEntity.class, class_2943.field_13323);

    /**
     * Not synced; these three are kept only on this instance and persisted under the Bondcraft*
     * tag keys.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * Attack state for the current swing; the target is captured at start, so a hit lands on it
     * even if the current target changes mid-animation.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Not saved; only grows through bondcraft$startHurtReaction and shrinks by one per tick.
     */
    private int hurtStunTicks;
    /**
     * Starts false on every new instance, so dimensions are reset once on the first tick after
     * spawn or load.
     */
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SandSlimeOasisEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693() {
        // Starting state is untamed, no owner or ally, all modes off and all timers zero.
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
        // Lower numbers win; the custom melee goal sits above wandering and looking so combat
        // preempts idle movement.
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(2, new SandSlimeOasisMeleeAttackGoal(this, 1.05, false));
        field_6201.method_6277(6, new class_1394(this, 0.75));
        field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        field_6201.method_6277(8, new class_1376(this));

        field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Registers the wild stats; tamed values are applied afterwards by BondStatGrowth from the
     * bondcraft$getBase* getters.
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

    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    /**
     * The distance argument is ignored; despawning is left wholly to BondCraftSpawnRules.
     */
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
     * Falls are never processed here: the arguments are unused and false is returned.
     */
    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    @Override
    public boolean method_6049(class_1293 effectInstance) {
        return false;
    }

    public static boolean canSpawn(
            class_1299<SandSlimeOasisEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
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
        // Missing keys fall back to initial values, and read values are clamped: a saved exp of -5
        // becomes 0 and a saved required exp of 0 becomes 1.
        super.method_5749(tag);
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);
        bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        // Without a saved requirement the value is rebuilt from the loaded level rather than from
        // the initial constant.
        bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(bondLevel);
        // At the level cap experience is always stored as zero, matching bondcraft$addExp which
        // stops adding there.
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
        // Runs after the tame data is loaded, so tamed mobs get grown stats and untamed ones are
        // put back to wild health.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // The stay toggle gets first chance, then the status display; any result other than
        // field_5811 means a helper handled the click and the base interaction is skipped.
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

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        // A downed mob takes no damage at all until it recovers.
        if (bondcraft$isDowned()) {
            return false;
        }
        // Order matters: shared adjustment first, then the sand coat cut, and only the final
        // amount is tested against the down rules; for example 20 adjusted to 20 becomes 18 before
        // those checks.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        boolean sandCoatActive = canActivateSandCoat();
        if (sandCoatActive) {
            amount *= SAND_COAT_DAMAGE_MULTIPLIER;
        }
        // With down immunity active a lethal hit leaves the mob at 1 health instead of downing it,
        // and the base damage handling never runs.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // A hit that would kill a bondable mob downs it instead; the base damage path is skipped,
        // so no hurt reaction or sand coat roll follows.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        boolean wasHurt = super.method_5643(damageSource, amount);

        // All follow-ups run only when the base handler accepted the damage.
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);

            // Hits reduced below 1 never roll for the resistance effect.
            if (sandCoatActive && amount >= 1.0F) {
                tryApplySandCoatResistance();
            }
        }

        return wasHurt;
    }

    @Override
    public void method_6025(float amount) {
        // Every heal is pushed to the party so ally health displays stay in sync.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // Any blocking state refuses the target before owner or ally checks, and a tamed mob
        // attacks only in NORMAL behavior mode.
        if (isNpc(target)
                || BondDownedTargeting.isUnavailableTarget(target)
                || BondPartyManager.isReserve(this)
                || bondcraft$isDowned()
                || bondcraft$isRecovering()
                || BondDownedTargeting.isCombatReenableCoolingDown(this)
                || bondcraft$isStayMode()
                || (bondcraft$isTamed() && bondcraft$getBehaviorMode() != BondBehaviorMode.NORMAL)) {
            return false;
        }

        // Tamed mobs never target their owner or any other bondable mob with the same owner.
        if (bondcraft$isTamed()
                && target instanceof class_1657 player
                && isOwner(player)) {
            return false;
        }

        if (bondcraft$isTamed()
                && target instanceof BondTameable other
                && bondcraft$hasSameOwner(other)) {
            return false;
        }

        // Wild aggression rules can accept a target before the base check is consulted.
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        // Counts the owner and same-owner bondables as allies, mirroring the exclusions in
        // method_18395.
        if (bondcraft$isTamed()
                && entity instanceof class_1657 player
                && isOwner(player)) {
            return true;
        }

        if (bondcraft$isTamed()
                && entity instanceof BondTameable other
                && bondcraft$hasSameOwner(other)) {
            return true;
        }

        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        // Reserve state is synced on the server before the base tick so the rest of this tick sees
        // the current value.
        if (!method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        // Keeps field_5960 equal to reserve mode every tick, as the reserve setter also does.
        field_5960 = bondcraft$isReserveMode();

        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }

        // Highlight and stun timers count down before any state branch, so they expire even while
        // downed or in reserve.
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }

        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        // Timers and recovery run before the downed check, so a mob that recovers this tick goes
        // on to act normally.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);
        BondDownedTargeting.tickCombatReenableCooldown(this);

        // Each early-exit state clears any swing first so a pending hit frame cannot land later.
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

        if (bondcraft$getBehaviorMode() == BondBehaviorMode.STANDBY) {
            enforceStayMode();
            return;
        }

        // Follow mode, recovery and the re-enable cooldown all drop the target on the server, stop
        // pathing and only trail the owner.
        if (bondcraft$getBehaviorMode() == BondBehaviorMode.FOLLOW
                || bondcraft$isRecovering()
                || BondDownedTargeting.isCombatReenableCoolingDown(this)) {
            clearPendingAttack();
            if (!method_37908().field_9236) {
                method_5980(null);
            }
            method_5942().method_6340();
            tickOwnerFollowOnly();
            return;
        }

        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        tickMeleeAttack();
        tickOwnerFollowAndTargets();
    }

    private void tickMeleeAttack() {
        if (!isAttacking || currentAttackPattern == null) {
            return;
        }

        // While attacking, horizontal speed is cut to 35 percent each tick, so the mob nearly
        // roots during the swing; vertical speed is untouched.
        method_18799(method_18798().method_18805(0.35, 1.0, 0.35));
        attackAnimTicks++;
        // Hit frames are applied on the server only; the client just counts ticks for the same
        // timing.
        if (!method_37908().field_9236) {
            for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == attackAnimTicks) {
                    applyAttackHitFrame(hitFrame);
                }
            }
        }

        // The swing ends and state resets once the pattern's total animation length is reached.
        if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
            clearPendingAttack();
        }
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = lockedAttackTarget;
        // Each condition is rechecked at the hit frame, including method_18395, so a target that
        // became an ally, downed or out of reach since wind-up is spared.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());
        // Particles, knockback and the quicksand roll follow only a hit that dealt damage.
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
            tryApplyQuicksand(target);
        }
    }

    // Scales the attack damage base value for this hit only, then restores it.
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // A multiplier of exactly 1 or a missing attribute uses the attack as is; otherwise a base
        // of 6 with multiplier 1.5 hits with 9, and the finally block puts 6 back even if the
        // attack throws.
        if (damageMultiplier == 1.0F) {
            return method_6121(target);
        }

        class_1324 attackDamage = method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return method_6121(target);
        }

        double original = attackDamage.method_6201();
        attackDamage.method_6192(original * damageMultiplier);
        try {
            return method_6121(target);
        } finally {
            attackDamage.method_6192(original);
        }
    }


    private void startDelayedAttack(class_1309 target) {
        // Mirrors the target gates and also refuses a second start while a swing is in progress.
        if (BondPartyManager.isReserve(this)
                || bondcraft$isDowned()
                || bondcraft$isRecovering()
                || BondDownedTargeting.isCombatReenableCoolingDown(this)
                || bondcraft$getBehaviorMode() != BondBehaviorMode.NORMAL
                || isAttacking) {
            return;
        }

        // Resets the tick counter, locks the target and raises the synced ATTACKING flag before
        // the hand swing so the animation starts with the attack.
        currentAttackPattern = SAND_SLIME_OASIS_ATTACK;
        attackAnimTicks = 0;
        lockedAttackTarget = target;
        isAttacking = true;
        field_6011.method_12778(ATTACKING, true);
        method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return isAttacking;
    }

    /**
     * Must stay in step with startDelayedAttack: the local flag and the synced ATTACKING key are
     * always cleared together.
     */
    private void clearPendingAttack() {
        currentAttackPattern = null;
        attackAnimTicks = 0;
        lockedAttackTarget = null;
        isAttacking = false;
        field_6011.method_12778(ATTACKING, false);
    }

    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // Server-only and only for tamed mobs whose owner is loaded in this world.
        if (method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        // The owner's attacker takes precedence over the owner's own target, and either is taken
        // only if it is alive and passes method_18395.
        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();
        if (revenge != null && revenge.method_5805() && method_18395(revenge)) {
            method_5980(revenge);
        } else if (attack != null && attack.method_5805() && method_18395(attack)) {
            method_5980(attack);
        }

        // While a live target exists, following is skipped so the melee goal can chase it.
        if (method_5968() != null && method_5968().method_5805()) {
            return;
        }

        double distanceSq = method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);

        // 144 is 12 blocks squared: an owner 13 blocks away gives 169, so the mob is moved
        // straight to the follow position instead of walking.
        if (distanceSq > 144.0) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            method_5942().method_6340();
        } else if (distanceSq > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.05);
        } else if (distanceSq <= stop * stop) {
            method_5942().method_6340();
        }
    }

    /**
     * Same distance rules as tickOwnerFollowAndTargets but without adopting the owner's targets,
     * for states that must not fight.
     */
    private void tickOwnerFollowOnly() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        if (method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        double distanceSq = method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);

        if (distanceSq > 144.0) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            method_5942().method_6340();
        } else if (distanceSq > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.05);
        } else if (distanceSq <= stop * stop) {
            method_5942().method_6340();
        }
    }

    /**
     * Sand coat is a bonded-only passive and is off while dead, downed, recovering or cooling
     * down.
     */
    private boolean canActivateSandCoat() {
        return bondcraft$isTamed()
                && method_5805()
                && !bondcraft$isDowned()
                && !bondcraft$isRecovering()
                && !BondDownedTargeting.isCombatReenableCoolingDown(this);
    }

    private void tryApplySandCoatResistance() {
        // A random float at or above 0.20 skips the effect, and clients never apply it.
        if (method_37908().field_9236 || method_6051().method_43057() >= SAND_COAT_RESISTANCE_CHANCE) {
            return;
        }

        method_26082(new class_1293(class_1294.field_5907, EFFECT_DURATION_TICKS, 0, false, true, true), this);
    }

    private void tryApplyQuicksand(class_1309 target) {
        // The target is rechecked here, so quicksand never lands on something method_18395 now
        // refuses.
        if (method_37908().field_9236
                || target == null
                || !target.method_5805()
                || !method_18395(target)
                || method_6051().method_43057() >= QUICKSAND_CHANCE) {
            return;
        }

        // The effect passes through BondTypeSynergyHelper, which may change it based on both mobs
        // before it is applied.
        target.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(
                this,
                target,
                new class_1293(class_1294.field_5909, EFFECT_DURATION_TICKS, 0, false, true, true)
        ));
    }

    private void enforceStayMode() {
        // Clears any swing and, on the server, the target, then zeroes horizontal velocity while
        // keeping vertical so the mob can still fall.
        clearPendingAttack();
        if (!method_37908().field_9236) {
            method_5980(null);
        }
        method_5942().method_6340();
        method_18800(0.0, method_18798().field_1351, 0.0);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // A mob with no owner has no owner player, so this is false for every player.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private static boolean isNpc(class_1297 entity) {
        // These four types are never valid targets, checked before any other rule in method_18395.
        return entity instanceof NyanEntity
                || entity instanceof EilEntity
                || entity instanceof NagiEntity
                || entity instanceof RoanEntity;
    }

    private void updateMaxHealthForTamedState(String source) {
        // Tamed mobs get their stats from BondStatGrowth; untamed mobs have max health set back to
        // 72 and current health trimmed down to it.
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
        // Negative tick counts are clamped to zero before being synced.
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
        // Also sets field_5960 immediately, without waiting for the next tick to mirror it.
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
        field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    @Override
    public void bondcraft$fixDimensions(String source) {
        // Forces the standing pose and rebuilds the bounding box from the fixed hitbox at the
        // current position, then logs which caller asked.
        method_7217(false);
        method_18380(class_4050.field_18076);
        method_18382();
        method_23311();
        method_5857(method_18377(class_4050.field_18076).method_30231(method_23317(), method_23318(), method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float method_51152() {
        // Places the value 0.3 above the entity's height, which is 2.9 with the fixed hitbox.
        return method_17682() + 0.3F;
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        return entity.method_17682() + 0.3F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // Sixteen blocks squared, so a wild target further than 16 blocks away is out of this
        // range.
        return 16.0 * 16.0;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Keeps the longer stun: with 10 ticks left, a new 5-tick stun leaves 10.
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.sand_coat.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.sand_slime_oasis.sand_coat.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.quicksand.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.quicksand.effect";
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
        // Non-positive amounts and mobs at the cap gain nothing.
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        bondExp += amount;
        // At most one level per call and leftover experience is dropped: required 100, exp 90, add
        // 30 gives one level, exp 0 and a requirement raised by the increment.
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

    @Override
    public void bondcraft$setLevel(int level) {
        // Changing the level leaves the required experience as it was.
        bondLevel = BondLeveling.clampLevel(level);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // At the level cap experience is forced to zero whatever is passed.
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // Kept at least 1 so the level-up comparison in bondcraft$addExp always has a positive
        // threshold.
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
        return Set.of(BondMobType.SLIME);
    }

    @Override
    protected class_3414 method_5994() {
        // No ambient sound is played.
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_15014;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14763;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The synced ATTACKING flag outranks movement, so the attack clip plays once even while
        // moving; otherwise walk or idle loops depending on motion.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_038_Attack", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }

            if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_038_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_038_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Replaces the base goal's attack step with startDelayedAttack, so damage waits for the
     * pattern's hit frame instead of landing when the goal fires.
     */
    private static class SandSlimeOasisMeleeAttackGoal extends class_1366 {
        private final SandSlimeOasisEntity oasis;

        SandSlimeOasisMeleeAttackGoal(SandSlimeOasisEntity oasis, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(oasis, speedModifier, followingTargetEvenIfNotSeen);
            this.oasis = oasis;
        }

        @Override
        protected int method_28349() {
            // The goal's cooldown comes from the shared pattern, keeping swing spacing in step
            // with the animation data.
            return SAND_SLIME_OASIS_ATTACK.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // No new swing starts while one is running or while the mob is stunned from being hit.
            if (oasis.isAttackInProgress() || oasis.bondcraft$isHurtStunned()) {
                return;
            }

            // Starts only within the pattern's start reach and when the base goal's readiness
            // check passes, resetting that check before handing off the target.
            if (distanceSqr <= method_6289(target) && method_28347()) {
                method_28346();
                oasis.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            // Reach is computed by BondMeleeHitbox from the pattern and the target, not from this
            // mob's width.
            return BondMeleeHitbox.startReachSqr(SAND_SLIME_OASIS_ATTACK, target);
        }
    }
}
