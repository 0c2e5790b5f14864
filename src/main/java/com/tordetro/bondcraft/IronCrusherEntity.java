/*
 * Implements a bondable melee mob. Its flags (tamed, owner, stay, downed, reserve, ally id, attack
 * state) live in synced tracker entries, while level, experience and swing timing live in plain
 * fields. Using the iron crusher bond certificate on an untamed one makes the player its owner,
 * places it in a party slot and hands its health to stat growth. Each tick runs timers and downed
 * recovery, then either holds still in stay mode or runs targeting, advances the single timed
 * attack pattern and follows the owner. The goal only starts a swing; damage lands later, at the
 * pattern's hit frame, against the target locked when the swing began.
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
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class IronCrusherEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {
    /**
     * The wild value is the attribute default in createAttributes and is restored by
     * updateMaxHealthForTamedState for untamed mobs; the bonded value is exposed only through
     * bondcraft$getBaseMaxHealth.
     */
    private static final double WILD_MAX_HEALTH = 211.0;
    private static final double BONDED_MAX_HEALTH = 96.0;
    private static final double BASE_ATTACK_DAMAGE = 9.0;
    private static final double BASE_ARMOR = 6.0;
    private static final double BASE_MOVEMENT_SPEED = 0.24;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.9;
    private static final double FOLLOW_ATTACK_RANGE = 16.0;
    /**
     * Both durations are in ticks: the drag lasts 40 ticks on the attacker, the impact core effect
     * lasts 20 ticks on this mob, both at amplifier 0.
     */
    private static final int CRUSHING_DRAG_TICKS = 40;
    private static final int IMPACT_CORE_TICKS = 20;

    /**
     * Package-visible sizes; method_18377 returns them for every pose, and bondcraft$fixDimensions
     * rebuilds the bounding box from them at the current position.
     */
    static final float HITBOX_WIDTH = 1.8F;
    static final float HITBOX_HEIGHT = 2.1F;

    private static final float EYE_HEIGHT = 1.65F;
    /**
     * The only attack pattern. Its animation name matches the clip the controller plays while
     * ATTACKING is set. Its single hit frame fires on swing tick 11 with a 1.2 damage multiplier.
     * tickMeleeAttack reads its total length and hit frames, and the goal reads its cooldown and
     * reach from it.
     */
    private static final AttackPattern IRON_CRUSHER_IMPACT = new AttackPattern(
        "iron_crusher_impact",
        "BC_020_Attack",
        2.5,
        8,
        20,
        34,
        List.of(new HitFrame(11, 1.2F, 1.4, 0.08, 0.0))
    );
    /**
     * These synced entries carry every flag the client needs for animation, health bar and status.
     * Each gets its starting value in method_5693. The UUID entries hold Optional, so an absent
     * owner or ally id reads back as null through the getters.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(IronCrusherEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(IronCrusherEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(IronCrusherEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(IronCrusherEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(IronCrusherEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(IronCrusherEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(IronCrusherEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(IronCrusherEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(IronCrusherEntity.class, class_2943.field_13313);
    private static final class_2940<Boolean> ATTACKING = class_2945.method_12791(IronCrusherEntity.class, class_2943.field_13323);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * While no swing is running, currentAttackPattern is null and attackAnimTicks is zero.
     * clearPendingAttack resets these fields and the synced ATTACKING flag together.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    /**
     * Fixed when the swing starts, so the hit frame aims at this entity even if the mob's target
     * changes mid-swing. At hit time it is still rechecked for being alive, not downed, in reach
     * and targetable.
     */
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Counts down once per tick in method_5773. While it is above zero, movement is damped and the
     * goal will not begin a new swing.
     */
    private int hurtStunTicks;
    /**
     * Not saved, so every new instance, including one loaded from disk, resets its dimensions once
     * on its first tick on each side.
     */
    private boolean bondcraftDimensionsFixed;

    public IronCrusherEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693() {
        // Each synced key declared above gets its starting value here: untamed, no owner or ally
        // id, every mode off and every timer at zero.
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
        // Lower numbers run first. The custom melee goal at priority 2 is the only path to
        // startDelayedAttack. field_6185 holds a single goal at priority 1.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new IronCrusherMeleeAttackGoal(this, 1.0, false));
        this.field_6201.method_6277(6, new class_1394(this, 0.75));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // The defaults are the wild stats. The same base numbers are reported back through the
        // bondcraft$getBase getters further down.
        return class_1308.method_26828()
            .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
            .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
            .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
            .method_26868(class_5134.field_23724, BASE_ARMOR)
            .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
            .method_26868(class_5134.field_23722, 0.0);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // The distance argument is ignored; despawning is decided entirely by BondCraftSpawnRules.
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

    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        return false;
    }

    public static boolean canSpawn(
        class_1299<IronCrusherEntity> entityType,
        class_1936 level,
        class_3730 spawnType,
        class_2338 pos,
        class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 compoundTag) {
        // Synced flags are written by the bond helper methods. Level, experience and requirement
        // are plain fields, so they get their own keys here and are read back in method_5749.
        super.method_5652(compoundTag);
        this.bondcraft$saveTameData(compoundTag);
        this.bondcraft$saveAllyIdentityData(compoundTag);
        this.bondcraft$saveStayModeData(compoundTag);
        this.bondcraft$saveDownedData(compoundTag);
        this.bondcraft$saveReserveModeData(compoundTag);
        compoundTag.method_10569("BondcraftLevel", this.bondLevel);
        compoundTag.method_10569("BondcraftExp", this.bondExp);
        compoundTag.method_10569("BondcraftRequiredExp", this.bondRequiredExp);
    }

    @Override
    public void method_5749(class_2487 compoundTag) {
        super.method_5749(compoundTag);
        this.bondcraft$loadTameData(compoundTag);
        this.bondcraft$loadAllyIdentityData(compoundTag);
        this.bondcraft$loadStayModeData(compoundTag);
        this.bondcraft$loadDownedData(compoundTag);
        this.bondcraft$loadReserveModeData(compoundTag);
        // Missing keys fall back to defaults: the minimum level, the initial experience, and a
        // requirement taken from BondLeveling for the loaded level. Stored values are clamped, so
        // experience of -5 loads as 0 and a requirement of 0 loads as 1.
        this.bondLevel = compoundTag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(compoundTag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = compoundTag.method_10545("BondcraftExp") ? Math.max(0, compoundTag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = compoundTag.method_10545("BondcraftRequiredExp") ? Math.max(1, compoundTag.method_10550("BondcraftRequiredExp")) : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // A mob saved at max level keeps no leftover experience, the same rule bondcraft$setLevel
        // and bondcraft$setExp enforce.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        // Runs after the tame data is loaded, so the tamed flag picks the stat-growth path.
        // Running it earlier would give a bonded mob the 211 wild health.
        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Stay toggling and the status display go first. Any result other than field_5811 means
        // one of them consumed the click, so the certificate is checked only when both pass.
        class_1269 stayResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayResult != class_1269.field_5811) {
            return stayResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);
        // Any other item in hand falls through to the parent interaction.
        if (!stack.method_31574(ModItems.IRON_CRUSHER_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // The contract runs only on the server. The client skips this block and returns
        // field_5812, so both sides report the click as handled.
        if (!this.method_37908().field_9236) {
            // An already tamed mob is never re-contracted. The owner and other players get
            // different messages, and the certificate is kept in both cases.
            if (this.bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(this.isOwner(player)
                    ? "message.bondcraft.contract.already_tamed"
                    : "message.bondcraft.contract.not_owner"));
            } else if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
            } else {
                // Owner and tamed flag are set before updateMaxHealthForTamedState so that it
                // takes the tamed path, and the ally id exists before the mob is placed in a
                // party.
                this.bondcraft$setOwnerUuid(player.method_5667());
                this.bondcraft$setTamed(true);
                this.bondcraft$getOrCreateAllyId();
                this.updateMaxHealthForTamedState("contract");
                BondEntityDimensions.reset(this, "contract");

                // Party placement happens only for server player instances. Any other player
                // object still gets the bond but no slot.
                if (player instanceof class_3222 serverPlayer) {
                    BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
                }

                if (this.method_37908() instanceof class_3218 serverLevel) {
                    serverLevel.method_14199(class_2398.field_11201, this.method_23317(), this.method_23318() + 1.3, this.method_23321(), 6, 0.4, 0.45, 0.4, 0.0);
                }
                // Passes null to method_5980 and stops navigation, dropping whatever the untamed
                // mob was doing before the contract.
                this.method_5980(null);
                this.method_5942().method_6340();
                // One certificate is consumed unless the player's field_7477 ability flag is set.
                if (!player.method_31549().field_7477) {
                    stack.method_7934(1);
                }
                player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", BondMobNames.displayName(this)));
            }
        }

        return class_1269.field_5812;
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        // A downed mob takes no damage at all and reports the hit as not taken.
        if (this.bondcraft$isDowned()) {
            return false;
        }

        class_1297 attacker = damageSource.method_5529();
        // Damage is adjusted first, so both down checks and the normal path see the adjusted
        // amount.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        // Immunity path: health is set to exactly 1.0 without calling the parent handler. The hit
        // counts as taken, but there is no wild retargeting and no hurt stun.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            this.applyCrushingDrag(attacker);
            this.applyImpactCore();
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // Drag and impact core must run before BondDownable.down, because both helpers return
        // early once the mob is downed.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            this.applyCrushingDrag(attacker);
            this.applyImpactCore();
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // Normal path: wild retargeting, effects, health sync, highlight and stun all happen only
        // if the parent handler accepted the hit.
        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            this.applyCrushingDrag(attacker);
            this.applyImpactCore();
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            // The stun uses the shared default length. bondcraft$startHurtReaction keeps the
            // longer of the current and new stun.
            this.bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    /**
     * Server-only. A downed or non-living source, including a null attacker, fails the guards. An
     * untamed mob has no friendly targets, so it drags every living attacker; a bonded one spares
     * its owner and any bond mob with the same owner.
     */
    private void applyCrushingDrag(class_1297 attacker) {
        if (this.method_37908().field_9236 || this.bondcraft$isDowned() || !this.method_5805() || !(attacker instanceof class_1309 livingAttacker)) {
            return;
        }

        if (this.isFriendlyEffectTarget(livingAttacker)) {
            return;
        }

        class_1293 slowness = new class_1293(class_1294.field_5909, CRUSHING_DRAG_TICKS, 0, false, true, true);
        // The effect is passed through BondTypeSynergyHelper with both entities before it is
        // applied to the attacker.
        livingAttacker.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, livingAttacker, slowness));
    }

    /**
     * A self effect that only a bonded, living, non-downed mob gets. It runs on every accepted
     * hit, including the immunity and down paths.
     */
    private void applyImpactCore() {
        if (this.method_37908().field_9236 || !this.bondcraft$isTamed() || this.bondcraft$isDowned() || !this.method_5805()) {
            return;
        }

        this.method_6092(new class_1293(class_1294.field_5907, IMPACT_CORE_TICKS, 0, false, true, true));
    }

    /**
     * Used only by the drag. It mirrors the owner and same-owner checks in method_18395, but it
     * returns false outright for an untamed mob.
     */
    private boolean isFriendlyEffectTarget(class_1309 target) {
        if (!this.bondcraft$isTamed()) {
            return false;
        }

        if (target instanceof class_1657 player && this.isOwner(player)) {
            return true;
        }

        if (target instanceof BondTameable other) {
            return this.bondcraft$hasSameOwner(other);
        }

        return false;
    }

    @Override
    public void method_6025(float amount) {
        // Every heal is pushed to the party view, matching the sync done on each damage path.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Rejections run in order: downed targets, reserve membership, own downed or stay state, then
     * the owner and same-owner allies. All of these come before BondWildTargeting, so wild
     * aggression rules can never point a bonded mob at its own owner. Hit frames and owner target
     * adoption also call this method.
     */
    @Override
    public boolean method_18395(class_1309 target) {
        if (BondDownedTargeting.isDownedTarget(target)) {
            return false;
        }

        if (BondPartyManager.isReserve(this)) {
            return false;
        }

        if (this.bondcraft$isDowned() || this.bondcraft$isStayMode()) {
            return false;
        }

        if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player)) {
            return false;
        }

        if (this.bondcraft$isTamed() && target instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) {
            return false;
        }

        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        // A bonded mob treats its owner and same-owner bond mobs as allied before falling back to
        // the parent rule.
        if (this.bondcraft$isTamed() && entity instanceof class_1657 player && this.isOwner(player)) {
            return true;
        }
        if (this.bondcraft$isTamed() && entity instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) {
            return true;
        }
        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        if (!this.method_37908().field_9236) {
            // Reserve state is pulled from the party before the parent tick, so the rest of this
            // tick sees the current reserve flag.
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // Copies the synced reserve flag into field_5960 every tick on both sides.
        // bondcraft$setReserveMode only sets it on the side where it is called.
        this.field_5960 = this.bondcraft$isReserveMode();
        // Runs once per instance, on whichever side first ticks it, labelled by side for the
        // dimension log.
        if (!this.bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }
        // A hit sets 20, so the highlight clears 20 ticks later unless another hit resets it.
        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }
        if (this.hurtStunTicks > 0) {
            this.hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }
        // Timers run and recovery is checked before the downed test, so a mob that recovers on
        // this tick acts normally in the same tick.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed and reserve both cancel any swing in progress and skip stay handling, targeting,
        // attacks and following.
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
        } else {
            // Targets are cleaned and refreshed before the swing advances. Owner following runs
            // last, so the owner's attacker or victim can still replace the target chosen here.
            BondWildTargeting.clearInvalidTarget(this);
            BondWildTargeting.updateNearestPlayerTarget(this);
            BondDownedTargeting.clearDownedTarget(this);
            this.tickMeleeAttack();
            this.tickOwnerFollowAndTargets();
        }
    }

    private void tickMeleeAttack() {
        if (!this.isAttacking || this.currentAttackPattern == null) {
            return;
        }

        // Horizontal velocity is cut to 45 percent on every swing tick and vertical is left alone,
        // so the mob nearly stops but still falls.
        this.method_18799(this.method_18798().method_18805(0.45, 1.0, 0.45));

        // The counter rises before the check, so the first swing tick is 1 and the tick-11 frame
        // fires on the eleventh tick. Exact equality makes each frame fire once per swing. Damage
        // is applied only on the server.
        this.attackAnimTicks++;
        if (!this.method_37908().field_9236) {
            for (HitFrame hitFrame : this.currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == this.attackAnimTicks) {
                    this.applyAttackHitFrame(hitFrame);
                }
            }
        }

        // Once the counter reaches the pattern's total length the swing ends. Clearing ATTACKING
        // lets the controller return to walk or idle.
        if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks()) {
            this.clearPendingAttack();
        }
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = this.lockedAttackTarget;
        // Conditions short-circuit in order, so damage is tried only after reach and targeting
        // pass. Particles and knockback follow only if doPatternHurtTarget reports the hit landed.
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
     * A multiplier of exactly 1.0, or a missing attribute, uses a plain method_6121. Otherwise the
     * base is scaled for one call only: with a base of 9.0, the 1.2 frame makes it 10.8, and 9.0
     * is restored afterwards.
     */
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        if (damageMultiplier == 1.0F) {
            return this.method_6121(target);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return this.method_6121(target);
        }

        // Temporarily scale the base attack damage for this hit frame
        double original = attackDamage.method_6201();
        attackDamage.method_6192(original * damageMultiplier);
        // The finally block restores the base even if method_6121 throws, so the scaled value
        // never outlives this hit.
        try {
            return this.method_6121(target);
        } finally {
            attackDamage.method_6192(original);
        }
    }

    /**
     * Ignored while reserved, downed, staying or mid-swing, so a running swing is never restarted
     * or retargeted.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode() || this.isAttacking) {
            return;
        }

        this.currentAttackPattern = IRON_CRUSHER_IMPACT;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        // Setting the synced flag starts the attack clip on the client. method_6104 is called with
        // the main hand.
        this.field_6011.method_12778(ATTACKING, true);
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        // The goal reads this to avoid starting a second swing.
        return this.isAttacking;
    }

    /**
     * Called every tick while downed, reserved or staying. With no swing running it just rewrites
     * the same idle values.
     */
    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        // Runs only on the server and only for a tamed mob with a known owner UUID.
        if (this.method_37908().field_9236 || !this.bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        // When method_18470 finds no player for the UUID, following and target adoption are
        // skipped for this tick.
        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        // The owner's method_6065 entity takes priority over method_6052. Each is adopted only if
        // alive and accepted by method_18395, which rules out the owner and same-owner allies.
        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();
        if (revenge != null && revenge.method_5805() && this.method_18395(revenge)) {
            this.method_5980(revenge);
        } else if (attack != null && attack.method_5805() && this.method_18395(attack)) {
            this.method_5980(attack);
        }

        // While a live target exists the mob does not follow, leaving movement to the melee goal.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        // Squared distance is compared with squared thresholds. If followDistance returned 6, a
        // mob 8 blocks away (64 > 36) would walk to the follow position, and one 13 blocks away
        // (169 > 144) would be placed there directly. Between the stop and follow distances
        // nothing changes, so the current path continues.
        double distanceToOwnerSqr = this.method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);
        // Beyond 12 blocks the mob teleports to the owner instead of walking
        if (distanceToOwnerSqr > 144.0) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            this.method_5942().method_6340();
        } else if (distanceToOwnerSqr > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.0);
        } else if (distanceToOwnerSqr <= stop * stop) {
            this.method_5942().method_6340();
        }
    }

    /**
     * Cancels any swing and clears the target on the server. It also stops navigation and zeroes
     * horizontal velocity while keeping the vertical part, so a staying mob still falls.
     */
    private void enforceStayMode() {
        this.clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        this.method_18800(0.0, this.method_18798().field_1351, 0.0);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        // Always false for an untamed mob, since it has no stored owner UUID.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * A tamed mob gets stat growth with false; a level-up passes true. An untamed mob gets its max
     * health reset to 211, and current health above 211 is cut to 211.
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

    @Override
    public void bondcraft$setRecoverTimer(int ticks) {
        // Negative values are stored as 0, so the timer never goes below zero.
        this.field_6011.method_12778(RECOVER_TIMER, Math.max(0, ticks));
    }

    @Override
    public int bondcraft$getDownImmunityTimer() {
        return this.field_6011.method_12789(DOWN_IMMUNITY_TIMER);
    }

    @Override
    public void bondcraft$setDownImmunityTimer(int ticks) {
        // Same clamp to zero as the recover timer.
        this.field_6011.method_12778(DOWN_IMMUNITY_TIMER, Math.max(0, ticks));
    }

    @Override
    public boolean bondcraft$isReserveMode() {
        return this.field_6011.method_12789(RESERVE_MODE);
    }

    @Override
    public void bondcraft$setReserveMode(boolean reserveMode) {
        this.field_6011.method_12778(RESERVE_MODE, reserveMode);
        // The flag is also mirrored immediately; method_5773 mirrors it again every tick.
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
        // Resets the flag, sets pose field_18076 and recomputes, then places a box of the fixed
        // 1.8 by 2.1 size at the current position before logging the source.
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // The bar sits 0.75 above method_17682 of the entity passed in.
        return entity.method_17682() + 0.75F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 256 is 16 squared, compared against squared distances.
        return 256.0;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Takes the larger value: with 5 ticks left, a new 10-tick stun gives 10; with 15 left it
        // stays 15.
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        // These translation keys name the passive and the drag ability for the info screens.
        return "passive.bondcraft.impact_core.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.impact_core.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.iron_crusher_crushing_drag.wild.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.iron_crusher_crushing_drag.bond.effect";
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
        // Non-positive amounts and max-level mobs gain nothing.
        if (amount <= 0 || this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        this.bondExp += amount;
        // At most one level per call, and overflow is dropped. With a requirement of 100 and 90
        // held, adding 30 gives 120, so the level rises, experience resets to 0 and the extra 20
        // is lost.
        if (this.bondExp >= this.bondRequiredExp) {
            int oldLevel = this.bondLevel;
            this.bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, this.bondLevel + 1);
            this.bondExp = 0;
            // The requirement grows by a fixed increment on each level-up. Only loading without a
            // stored value uses BondLeveling's per-level figure.
            this.bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            // Stat growth runs before the health sync, so the party sees the new maximum. The
            // owner is told both the old and new level.
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // The requirement is left unchanged. At max level experience is zeroed.
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // At max level any value is stored as 0; below it, negatives become 0.
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // The requirement is kept at 1 or more.
        this.bondRequiredExp = Math.max(1, requiredExp);
    }

    @Override
    public double bondcraft$getBaseMaxHealth() {
        // The bonded base health of 96 differs from the wild 211. The other bases equal the
        // attribute defaults.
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
        // A single class and one type, MACHINE, in an immutable set.
        return BondMobClass.MEDIUM_BOSS;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.MACHINE);
    }

    @Override
    protected class_3414 method_5994() {
        return class_3417.field_21077;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_14959;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_15055;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Clips are chosen by priority: attack, then walking, then idle. The choice reads the
        // synced ATTACKING flag, so the client follows the server's swing. The 0 transition length
        // switches clips without blending.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_020_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_020_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_020_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Keeps the parent's chasing and cooldown handling but replaces its direct hit with
     * startDelayedAttack.
     */
    private static class IronCrusherMeleeAttackGoal extends class_1366 {
        private final IronCrusherEntity crusher;

        IronCrusherMeleeAttackGoal(IronCrusherEntity crusher, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(crusher, speedModifier, followingTargetEvenIfNotSeen);
            this.crusher = crusher;
        }

        @Override
        protected int method_28349() {
            // The cooldown comes from the attack pattern rather than the parent's default.
            return IRON_CRUSHER_IMPACT.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // No new swing starts while one is running or while the mob is stunned.
            if (this.crusher.isAttackInProgress()) {
                return;
            }
            if (this.crusher.bondcraft$isHurtStunned()) {
                return;
            }
            // Within reach, and when method_28347 allows, method_28346 is called and the swing
            // starts. No damage is dealt here; it comes at the hit frame.
            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                this.crusher.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            // Reach is computed by BondMeleeHitbox from the pattern and the target's size.
            return BondMeleeHitbox.startReachSqr(IRON_CRUSHER_IMPACT, target);
        }
    }
}
