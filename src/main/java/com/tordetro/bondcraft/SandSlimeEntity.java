/*
 * A bondable slime-type mob with a delayed melee attack and owner-following, driven by the
 * BondCraft helper classes. Tame, owner, stay, downed, reserve, ally id, hurt-highlight and attack
 * flags live in tracked entries on field_6011. Level and experience live in plain fields, and all
 * of these are written and read through the NBT save and load methods. Each call to method_5773
 * syncs reserve state, counts down stun, highlight and downed timers, then stops early when
 * downed, in reserve or in stay mode. Otherwise it advances targeting, the running attack
 * animation and owner following. The inner goal only starts an attack, while tickMeleeAttack
 * applies the hit on a fixed animation tick.
 */
package com.tordetro.bondcraft;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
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
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SandSlimeEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {
    /**
     * Wild health is the attribute default from createAttributes and is restored by
     * updateMaxHealthForTamedState, while the bonded value is only handed to BondStatGrowth
     * through bondcraft$getBaseMaxHealth.
     */
    private static final double WILD_MAX_HEALTH = 18.0D;
    private static final double BONDED_MAX_HEALTH = 14.0D;

    private static final double BASE_ATTACK_DAMAGE = 2.0D;
    private static final double BASE_ARMOR = 0.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.26D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.0D;
    private static final double BASE_ATTACK_KNOCKBACK = 0.10D;
    private static final double FOLLOW_ATTACK_RANGE = 12.0D;
    /**
     * Applied in method_5643 only while tamed, after BondDownable.adjustIncomingDamage; for
     * example, an adjusted 10.0 becomes 9.5.
     */
    private static final float SAND_COAT_DAMAGE_MULTIPLIER = 0.95F;
    static final float HITBOX_WIDTH = 0.90F;
    static final float HITBOX_HEIGHT = 0.90F;
    private static final float EYE_HEIGHT = 0.55F;

    /**
     * The animation name matches the one the animation controller plays while ATTACKING is set, so
     * the visual and the hit timing come from the same pattern. The goal reads cooldownTicks(),
     * tickMeleeAttack reads totalAnimTicks(), and the single HitFrame fires once, on the tick
     * whose number equals its tick().
     */
    private static final AttackPattern SAND_SLIME_BUMP = new AttackPattern(
            "sand_slime_bump",
            "BC_032_Attack",
            2.00D,
            5,
            20,
            18,
            List.of(new HitFrame(8, 1.00F, 0.10D, 0.00D, 0.00D)),
            1.00D,
            1.00D,
            0.60D,
            1.00D
    );

    /**
     * Each key is registered against this class and given its default in method_5693, and the
     * bondcraft$ getters and setters below are the only code here that reads or writes these
     * entries.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(SandSlimeEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(SandSlimeEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(SandSlimeEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(SandSlimeEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(SandSlimeEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(SandSlimeEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(SandSlimeEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(SandSlimeEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(SandSlimeEntity.class, class_2943.field_13313);

    /**
     * The animation controller reads this entry rather than the isAttacking field, and
     * startDelayedAttack and clearPendingAttack always change both together.
     */
    private static final class_2940<Boolean> ATTACKING = class_2945.method_12791(SandSlimeEntity.class, class_2943.field_13323);

    /**
     * Saved under the Bondcraft* NBT keys; on load they are clamped to valid ranges.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * currentAttackPattern, attackAnimTicks, lockedAttackTarget and isAttacking form one attack
     * state that is set only by startDelayedAttack and reset only by clearPendingAttack.
     * hurtStunTicks is not saved and only counts down in method_5773.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    private int hurtStunTicks;
    /**
     * Not saved, so every new or loaded instance resets its dimensions once, on its first tick on
     * each side.
     */
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SandSlimeEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    protected void method_5693() {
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
        field_6201.method_6277(0, new class_1347(this));
        // The goal never deals damage itself; it only calls startDelayedAttack when in reach, and
        // the hit lands later from tickMeleeAttack.
        field_6201.method_6277(2, new SandSlimeMeleeAttackGoal(this, 1.10D, false));
        field_6201.method_6277(6, new class_1394(this, 0.80D));
        field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        field_6201.method_6277(8, new class_1376(this));

        field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Every instance starts with wild health; the bonded value is applied only later, through
        // BondStatGrowth, once the entity is tamed.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, BASE_ATTACK_KNOCKBACK)
                .method_26868(class_5134.field_23717, FOLLOW_ATTACK_RANGE);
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
    public class_4048 method_18377(class_4050 pose) {
        // The same box is returned for every pose, and bondcraft$fixDimensions rebuilds the
        // bounding box from it.
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    // Takes no fall damage.
    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        return false;
    }

    @Override
    protected void method_5623(double heightDifference, boolean onGround, class_2680 landedState, class_2338 landedPosition) {
    }

    public static boolean canSpawn(class_1299<SandSlimeEntity> entityType, class_1936 world, class_3730 spawnReason, class_2338 pos, class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, world, spawnReason, pos, random);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // The bondcraft$ save calls must match the load calls in method_5749 key for key, or saved
        // state is lost on reload.
        bondcraft$saveTameData(nbt);
        bondcraft$saveAllyIdentityData(nbt);
        bondcraft$saveStayModeData(nbt);
        bondcraft$saveDownedData(nbt);
        bondcraft$saveReserveModeData(nbt);
        nbt.method_10569("BondcraftLevel", bondLevel);
        nbt.method_10569("BondcraftExp", bondExp);
        nbt.method_10569("BondcraftRequiredExp", bondRequiredExp);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        bondcraft$loadTameData(nbt);
        bondcraft$loadAllyIdentityData(nbt);
        bondcraft$loadStayModeData(nbt);
        bondcraft$loadDownedData(nbt);
        bondcraft$loadReserveModeData(nbt);
        // A missing key falls back to its default, and stored values are clamped. For example, a
        // stored exp of -5 loads as 0, a stored required exp of 0 loads as 1, and a missing
        // required exp is recomputed from the loaded level.
        bondLevel = nbt.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(nbt.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        bondExp = nbt.method_10545("BondcraftExp") ? Math.max(0, nbt.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        bondRequiredExp = nbt.method_10545("BondcraftRequiredExp") ? Math.max(1, nbt.method_10550("BondcraftRequiredExp")) : BondLeveling.getRequiredExpForLevel(bondLevel);
        // At the maximum level, experience is always zero, matching bondcraft$addExp and
        // bondcraft$setExp.
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
        // This must run after bondcraft$loadTameData, because it picks wild or bonded health from
        // the tame flag.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Checks run in priority order: stay toggle, then status display, then the certificate.
        // Any result other than field_5811 from a helper ends the interaction at that point.
        class_1269 stayToggleResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayToggleResult != class_1269.field_5811) {
            return stayToggleResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.SAND_SLIME_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }
        // The contract only changes state on the non-client side; the client side still returns
        // field_5812 for a certificate without changing anything.
        if (!method_37908().field_9236) {
            // An already tamed slime is never re-contracted; the message only tells the owner
            // apart from other players.
            if (bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(isOwner(player)
                        ? "message.bondcraft.contract.already_tamed"
                        : "message.bondcraft.contract.not_owner"));
                return class_1269.field_5812;
            }
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // The tamed flag must be set before updateMaxHealthForTamedState, which otherwise
            // resets health to the wild value.
            bondcraft$setOwnerUuid(player.method_5667());
            bondcraft$setTamed(true);
            bondcraft$getOrCreateAllyId();
            updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");
            // Only a class_3222 player gets a party slot; BondPartyManager.canAddOwnedBondMob has
            // already checked there is room.
            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }
            if (method_37908() instanceof class_3218 serverWorld) {
                serverWorld.method_14199(class_2398.field_11201, method_23317(), method_23318() + 0.8D, method_23321(), 6, 0.35D, 0.35D, 0.35D, 0.0D);
            }
            // Clears the current target and navigation, so a slime that was chasing the player
            // stops at the moment of the contract.
            method_5980(null);
            method_5942().method_6340();
            // The certificate is kept when the player's field_7477 ability flag is set; otherwise
            // one is consumed.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }
            player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", BondMobNames.displayName(this)));
        }
        return class_1269.field_5812;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // A downed slime ignores every hit, so further damage cannot kill it until BondDownable
        // recovers it.
        if (bondcraft$isDowned()) {
            return false;
        }
        amount = BondDownable.adjustIncomingDamage(this, source, amount);
        if (bondcraft$isTamed()) {
            amount *= SAND_COAT_DAMAGE_MULTIPLIER;
        }
        // When a down is blocked by immunity, health is pinned at 1 and the superclass is skipped,
        // so no hurt reaction or stun starts.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // A hit that BondDownable judges lethal downs the slime instead; the superclass is
        // skipped, so it never dies from it.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // Targeting, health sync, the 20-tick highlight and the stun only follow when the
        // superclass reports the hit landed.
        boolean wasHurt = super.method_5643(source, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, source);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            bondcraft$startHurtReaction(source.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    @Override
    public void method_6025(float amount) {
        // Every heal is pushed to BondPartyManager so the party's health display stays current.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // These rejections come first, so nothing below, including the wild aggression rule, can
        // make NPCs, downed targets, or a slime that is downed, in reserve or in stay mode attack.
        if (isNpc(target) || BondDownedTargeting.isDownedTarget(target) || BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode()) {
            return false;
        }
        // A tamed slime never targets its owner or any tameable with the same owner; wild slimes
        // skip both checks.
        if (bondcraft$isTamed() && target instanceof class_1657 player && isOwner(player)) {
            return false;
        }
        if (bondcraft$isTamed() && target instanceof BondTameable tameable && bondcraft$hasSameOwner(tameable)) {
            return false;
        }
        // A positive wild-attack rule returns true before the superclass check runs.
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }
        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 other) {
        // Tamed slimes count the owner and same-owner tameables as matching; otherwise the
        // superclass decides.
        if (bondcraft$isTamed() && other instanceof class_1657 player && isOwner(player)) {
            return true;
        }
        if (bondcraft$isTamed() && other instanceof BondTameable tameable && bondcraft$hasSameOwner(tameable)) {
            return true;
        }
        return super.method_5722(other);
    }

    @Override
    public void method_5773() {
        // Reserve state is synced before the superclass tick, so this tick already sees the
        // current reserve flag.
        if (!method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();

        // Re-applied after the superclass tick so field_5960 keeps following the reserve flag on
        // both sides, as bondcraft$setReserveMode also does.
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
            // During the stun, movement is damped every tick, and the goal will not start a new
            // attack.
            BondHurtReaction.dampMovement(this);
        }

        // Timers and recovery run before the downed check, so a slime that recovers this tick acts
        // in this same tick.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // The downed, reserve and stay branches each return early, so targeting, attacking and
        // following all stop. Downed and reserve also cancel any attack in progress.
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
        if (bondcraft$isStayMode()) {
            enforceStayMode();
            return;
        }

        // Targets are cleaned up before the attack ticks, so a hit frame this tick already uses a
        // checked target.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        tickMeleeAttack();
        tickOwnerFollowAndTargets();
    }

    private void tickMeleeAttack() {
        // Returns at once unless startDelayedAttack has run and no clear has happened since.
        if (!isAttacking || currentAttackPattern == null) {
            return;
        }
        // Slow horizontal movement while the attack animation plays.
        method_18799(method_18798().method_18805(0.35D, 1.0D, 0.35D));
        // The counter is raised before the frame check, so a frame with tick 8 fires on the eighth
        // tick after the attack starts, because startDelayedAttack sets the counter to 0.
        attackAnimTicks++;
        // Hits are applied only when field_9236 is false; the counter and the end check run on
        // both sides.
        if (!method_37908().field_9236) {
            for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == attackAnimTicks) {
                    applyAttackHitFrame(hitFrame);
                }
            }
        }
        // Reaching totalAnimTicks ends the attack and clears ATTACKING, so the animation
        // controller goes back to walking or idle.
        if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
            clearPendingAttack();
        }
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        // Only the target locked when the attack started can be hit, so switching targets during
        // the animation never redirects the blow.
        class_1309 target = lockedAttackTarget;
        // The && chain short-circuits, so damage is dealt only after the target is alive, not
        // downed, inside the pattern's hitbox and still valid under method_18395. Knockback and
        // particles follow only if damage was dealt.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }
    }
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // An exact 1.0 multiplier skips the attribute change entirely.
        if (damageMultiplier == 1.0F) {
            return method_6121(target);
        }
        class_1324 attackDamage = method_5996(class_5134.field_23721);
        // If there is no attribute, the multiplier is ignored and the unscaled attack runs.
        if (attackDamage == null) {
            return method_6121(target);
        }
        // Scale the base attack damage for this hit only, then restore it.
        double original = attackDamage.method_6201();
        // For example, a value of 2.0 with multiplier 0.5 is set to 1.0 for this one call and then
        // put back to 2.0. The finally block restores it even when method_6121 throws.
        attackDamage.method_6192(original * damageMultiplier);
        try {
            return method_6121(target);
        } finally {
            attackDamage.method_6192(original);
        }
    }

    private void startDelayedAttack(class_1309 target) {
        // A call during a running attack is ignored, so an animation is never restarted midway.
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode() || isAttacking) {
            return;
        }

        currentAttackPattern = SAND_SLIME_BUMP;
        attackAnimTicks = 0;
        lockedAttackTarget = target;
        isAttacking = true;
        // Setting ATTACKING together with isAttacking lets the animation controller start the
        // attack animation.
        field_6011.method_12778(ATTACKING, true);
        method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return isAttacking;
    }

    /**
     * Called every tick while downed, in reserve or in stay mode, and at animation end. It must
     * reset the ATTACKING entry too, or the attack animation would keep playing.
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
        // Following runs only on the non-client side, for a tamed slime whose owner is set.
        if (method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        // An owner who is not found in this world leaves the slime's movement unchanged.
        class_1657 owner = method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();
        // The owner's method_6065 entity takes priority over method_6052. Each is taken only if
        // alive and accepted by method_18395, so downed or allied entities are skipped.
        if (revenge != null && revenge.method_5805() && method_18395(revenge)) {
            method_5980(revenge);
        } else if (attack != null && attack.method_5805() && method_18395(attack)) {
            method_5980(attack);
        }

        // While the slime has a live target, following is skipped so the melee goal can chase.
        if (method_5968() != null && method_5968().method_5805()) {
            return;
        }

        double distanceSq = method_5858(owner);
        double followDistance = BondFollowDistances.followDistance(this);
        double stopDistance = BondFollowDistances.stopDistance(this);
        // Teleport to the owner when more than 12 blocks away.
        if (distanceSq > 144.0D) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            method_5942().method_6340();
        } else if (distanceSq > followDistance * followDistance) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.05D);
        } else if (distanceSq <= stopDistance * stopDistance) {
            method_5942().method_6340();
        }
    }

    private void enforceStayMode() {
        clearPendingAttack();
        if (!method_37908().field_9236) {
            // Only the non-client side clears the target; navigation and horizontal motion are
            // stopped on both sides.
            method_5980(null);
        }
        method_5942().method_6340();
        // Only horizontal velocity is zeroed, so the slime still falls or lands while staying put.
        method_18800(0.0D, method_18798().field_1351, 0.0D);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // With no owner set, this is false for every player.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private static boolean isNpc(class_1297 entity) {
        // These four entity classes are never accepted as targets by method_18395.
        return entity instanceof NyanEntity || entity instanceof EilEntity || entity instanceof NagiEntity
                || entity instanceof RoanEntity;
    }

    private void updateMaxHealthForTamedState(String source) {
        // A tamed slime's health comes from BondStatGrowth using its level and bonded base stats.
        if (bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
            return;
        }

        class_1324 maxHealth = method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            maxHealth.method_6192(WILD_MAX_HEALTH);
            // The current health is capped at the new maximum; for example, 20.0 is cut down to
            // 18.0.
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
        // Negative values are stored as 0, and the same holds for the immunity timer below.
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
        // Set immediately, so callers do not wait for the next method_5773 to see field_5960
        // change.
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
        // The steps reset the pose to field_18076, then rebuild the bounding box at the current
        // position from the fixed hitbox size.
        method_7217(false);
        method_18380(class_4050.field_18076);
        method_18382();
        method_23311();
        method_5857(method_18377(class_4050.field_18076).method_30231(method_23317(), method_23318(), method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 target) {
        // The offset is measured above the height of the entity passed in, plus 0.30.
        return target.method_17682() + 0.30F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 144 is 12 squared, the same as FOLLOW_ATTACK_RANGE and the teleport distance in
        // tickOwnerFollowAndTargets.
        return 144.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // A new stun only extends the current one. With 6 ticks left, a new 10 gives 10, while a
        // new 4 keeps 6.
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.sand_slime.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.sand_slime.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ui.bondcraft.none";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ui.bondcraft.none";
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
        // Non-positive amounts and a slime at maximum level gain nothing.
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }
        // For example, with 90 of 100 and 30 added, the total reaches 120, so the level rises by
        // one, exp resets to 0, and the requirement grows by BONDCRAFT_REQUIRED_EXP_INCREMENT.
        bondExp += amount;
        // At most one level per call; leftover experience is discarded.
        if (bondExp >= bondRequiredExp) {
            int oldLevel = bondLevel;
            bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, bondLevel + 1);
            bondExp = 0;
            bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            // Stats are reapplied before the health sync, so party displays get the new maximum
            // health.
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // bondRequiredExp is left unchanged here; a caller changing level must set it separately.
        bondLevel = BondLeveling.clampLevel(level);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // The level is checked first, so setting level before exp gives the expected result at
        // maximum level.
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // The requirement is kept at least 1, so bondcraft$addExp's comparison always needs some
        // experience.
        bondRequiredExp = Math.max(1, requiredExp);
    }

    @Override
    public double bondcraft$getBaseMaxHealth() {
        // Given to BondStatGrowth for tamed stats; wild health stays at WILD_MAX_HEALTH through
        // the attribute default.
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
        return Set.of(BondMobType.SLIME);
    }

    @Override
    protected class_3414 method_5994() {
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_15014;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14763;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            // The ATTACKING entry wins over movement, so the attack plays once even while the
            // slime is still sliding. Otherwise walk or idle loops are chosen.
            if (field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_032_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_032_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_032_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Keeps the superclass chase behavior but replaces the step that attacks, so damage always
     * goes through the delayed hit frame.
     */
    private static class SandSlimeMeleeAttackGoal extends class_1366 {
        private final SandSlimeEntity sandSlime;

        SandSlimeMeleeAttackGoal(SandSlimeEntity sandSlime, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(sandSlime, speedModifier, followingTargetEvenIfNotSeen);
            this.sandSlime = sandSlime;
        }

        @Override
        protected int method_28349() {
            // The cooldown comes from the same pattern the attack uses, so its timing lives in one
            // place.
            return SAND_SLIME_BUMP.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double squaredDistance) {
            // No new attack starts during an animation or while stunned, even when in reach and
            // off cooldown.
            if (sandSlime.isAttackInProgress() || sandSlime.bondcraft$isHurtStunned()) {
                return;
            }
            if (squaredDistance <= method_6289(target) && method_28347()) {
                // method_28346 runs before startDelayedAttack, so the cooldown restarts even if
                // the slime refuses the attack because it is in reserve, downed or in stay mode.
                method_28346();
                sandSlime.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            // The start reach is worked out from the same pattern BondMeleeHitbox.canHit later
            // checks, so attacks begin only where the hit frame can connect.
            return BondMeleeHitbox.startReachSqr(SAND_SLIME_BUMP, target);
        }
    }
}
