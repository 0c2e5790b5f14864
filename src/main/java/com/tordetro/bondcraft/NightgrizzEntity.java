/*
 * Defines a tameable bear-like beast mob with wild and bonded states, its synced state, its save
 * data and a per-tick behaviour loop. The server-side tick picks a branch from the
 * downed/recovering state, reserve mode and behaviour mode, and only the combat branch runs
 * targeting and the timed melee attack. A melee goal starts an attack, which locks a target; later
 * ticks apply hit frames at set animation ticks and then clear the attack. Taming with the
 * certificate item sets owner, tamed flag and ally id, then re-derives stats. At night the base
 * movement speed is raised, and a bonded one gives night vision to a nearby owner standing in the
 * dark.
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

// ナイトグリッツ。夜間は移動速度が上がり、テイム後は暗所にいる近くのオーナーへ暗視を付与する。
public class NightgrizzEntity extends class_1314
        implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity,
        BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable,
        BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {
    /**
     * Wild max health is deliberately higher than the bonded base; updateMaxHealthForTamedState
     * writes this value back whenever the mob is untamed.
     */
    private static final double WILD_MAX_HEALTH = 76.0D;
    private static final double BONDED_MAX_HEALTH = 42.0D;
    private static final double BASE_ATTACK_DAMAGE = 6.0D;
    private static final double BASE_ARMOR = 4.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.22D;
    /**
     * Equals BASE_MOVEMENT_SPEED times 1.1 (0.22 × 1.1 = 0.242), written out as the floating-point
     * result of that product.
     */
    private static final double NOCTURNAL_MOVEMENT_SPEED = 0.24200000000000002D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.45D;
    private static final double BASE_ATTACK_KNOCKBACK = 0.4D;
    /**
     * Registered as the follow-range attribute in createAttributes, so it bounds how far vanilla
     * targeting looks.
     */
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;
    /**
     * Squared distance compared against method_5858, so night vision reaches owners within 8
     * blocks (8 × 8 = 64).
     */
    private static final double NIGHT_VISION_RANGE_SQR = 64.0D;
    /**
     * 400 ticks is 20 seconds; tickNightVision refreshes the effect every 20 ticks, so it stays
     * active while the owner remains close and in the dark.
     */
    private static final int NIGHT_VISION_DURATION_TICKS = 400;
    /**
     * Light levels above 7 at the owner's block position block the night vision effect; 7 and
     * below allow it.
     */
    private static final int DARK_LIGHT_LEVEL = 7;

    /**
     * The hitbox is a 1.9 × 1.9 square for every pose, returned by method_18377.
     */
    static final float HITBOX_WIDTH = 1.90F;
    static final float HITBOX_HEIGHT = 1.90F;
    /**
     * Returned for every pose by method_18394, so the eye height does not change with pose.
     */
    private static final float EYE_HEIGHT = 1.35F;

    // 近接攻撃パターン。
    private static final AttackPattern NIGHTGRIZZ_MELEE = new AttackPattern(
            "nightgrizz_melee", "fallback/swing", 4.0D, 6, 20, 28,
            List.of(new HitFrame(10, 1.0F, 0.4D, 0.06D, 0.0D)),
            2.2D, 1.8D, 0.8D, 1.5D
    );

    /**
     * Tracked data keys are registered in this order and seeded in method_5693; because they live
     * in the data tracker, the client sees the same values as the server.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(NightgrizzEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(NightgrizzEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(NightgrizzEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(NightgrizzEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(NightgrizzEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(NightgrizzEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(NightgrizzEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(NightgrizzEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(NightgrizzEntity.class, class_2943.field_13313);

    /**
     * Bond progression fields are plain fields, not tracked data, so they exist per side and
     * persist only through the save and load methods.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * Attack state is transient: set in startDelayedAttack, advanced in tickMeleeAttack and wiped
     * by clearPendingAttack. It is never saved, so a reload drops any attack in progress.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Countdown set by bondcraft$startHurtReaction and decremented in method_5773; while positive,
     * movement is damped and the melee goal will not start attacks.
     */
    private int hurtStunTicks;
    /**
     * Not saved, so every newly constructed instance (spawned or loaded) re-runs the dimension
     * reset on its first tick on each side.
     */
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public NightgrizzEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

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
    }

    @Override
    protected void method_5959() {
        // Lower numbers run with higher priority: swimming first, then the custom melee goal, then
        // wandering and looking around. The only target selector is the retaliation goal at
        // priority 1.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new NightgrizzMeleeAttackGoal(this, 1.0D, false));
        this.field_6201.method_6277(6, new class_1394(this, 0.75D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Starts from the mob base attribute set and overrides the stats the mob uses; max health
     * starts at the wild value and is later swapped by updateMaxHealthForTamedState.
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

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // Despawn eligibility ignores the distance argument and defers entirely to the shared
        // spawn rules.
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

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    public static boolean canSpawn(class_1299<NightgrizzEntity> entityType, class_1936 level, class_3730 spawnType,
                                   class_2338 pos, class_5819 random) {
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

        tag.method_10569("BondcraftLevel", this.bondLevel);
        tag.method_10569("BondcraftExp", this.bondExp);
        tag.method_10569("BondcraftRequiredExp", this.bondRequiredExp);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);

        this.bondLevel = tag.method_10545("BondcraftLevel")
                ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp")) : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // At maximum level, stored exp is forced to 0, matching bondcraft$setLevel and
        // bondcraft$setExp.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }

        // Stats are re-derived after loading because attribute base values depend on tamed state
        // and time of day, not only on saved data.
        updateMaxHealthForTamedState("load");
        updateNocturnalInstinct();
        BondEntityDimensions.reset(this, "load");
    }

    @Override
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
        if (!stack.method_31574(ModItems.NIGHTGRIZZ_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // The contract runs only on the server; the client falls straight through to SUCCESS so
        // the hand swing shows without changing any state.
        if (!this.method_37908().field_9236) {
            if (bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(
                        isOwner(player) ? "message.bondcraft.contract.already_tamed" : "message.bondcraft.contract.not_owner"
                ));
                return class_1269.field_5812;
            }

            // When the owner's party has no room for another bonded mob, the contract is refused
            // before any state changes and the item is not consumed.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // The owner must be set before the tamed flag and ally id, and stats are re-applied
            // only afterwards, because BondStatGrowth and party code read this state.
            bondcraft$setOwnerUuid(player.method_5667());
            bondcraft$setTamed(true);
            bondcraft$getOrCreateAllyId();
            updateMaxHealthForTamedState("contract");
            updateNocturnalInstinct();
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
                        8,
                        0.5D,
                        0.5D,
                        0.5D,
                        0.0D
                );
            }

            // Clearing the target and stopping navigation stops a mob that was hostile while wild
            // from continuing its attack on the new owner.
            method_5980(null);
            method_5942().method_6340();

            // The item is consumed only for players outside creative mode; one item per successful
            // contract.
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
        if (bondcraft$isDowned()) {
            return false;
        }

        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        // With down immunity active, lethal-enough damage leaves the mob at exactly 1 health
        // instead of downing it, and the call still reports a hit.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // A bondable mob that would die is put into the downed state instead; the base damage path
        // is skipped, so death handling never runs here.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            // The stun keeps any longer stun already running, because bondcraft$startHurtReaction
            // takes the maximum of the two values.
            bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    @Override
    public void method_6025(float amount) {
        // Every heal is mirrored to the party health display right after the base heal runs.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        if (isNpc(target)
                || BondDownedTargeting.isDownedTarget(target)
                || BondPartyManager.isReserve(this)
                || bondcraft$isDowned()
                || bondcraft$isRecovering()
                || BondDownedTargeting.isCombatReenableCoolingDown(this)
                || bondcraft$isTargetingBlockedByBehavior()) {
            return false;
        }
        // A tamed mob never targets its own owner. An untamed one has no owner, so this check does
        // not apply to it.
        if (bondcraft$isTamed() && target instanceof class_1657 player && isOwner(player)) {
            return false;
        }
        if (bondcraft$isTamed() && target instanceof BondTameable otherBond && bondcraft$hasSameOwner(otherBond)) {
            return false;
        }
        if (target instanceof BondDownable downable && downable.bondcraft$isRecovering()) {
            return false;
        }
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }
        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        if (bondcraft$isTamed() && entity instanceof class_1657 player && isOwner(player)) {
            return true;
        }
        if (bondcraft$isTamed() && entity instanceof BondTameable otherBond && bondcraft$hasSameOwner(otherBond)) {
            return true;
        }
        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        this.field_5960 = bondcraft$isReserveMode();

        if (!this.bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }
        // Hurt stun counts down by one each tick and damps movement while it lasts; at 20 ticks
        // per second, a stun of 20 lasts one second.
        if (this.hurtStunTicks > 0) {
            this.hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }
        BondDownable.tickTimers(this);
        updateNocturnalInstinct();
        // Early returns set the priority: downed or recovering beats reserve, reserve beats
        // standby, and standby beats follow. Only the combat branch at the end runs targeting and
        // melee.
        if (isCombatDisabled()) {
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
            enforceStandbyMode();
            return;
        }

        // Follow mode drops any attack and target but still grants night vision and follows the
        // owner.
        if (bondcraft$getBehaviorMode() == BondBehaviorMode.FOLLOW) {
            clearPendingAttack();
            BondDownedTargeting.clearTargetingState(this);
            tickNightVision();
            tickOwnerFollowOnly();
            return;
        }

        // Combat branch order: stale targets are dropped and a wild mob picks up the nearest
        // player before the melee tick uses the target. The owner's enemies are taken last, and
        // following happens only when no live target exists.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        tickMeleeAttack();
        tickNightVision();
        tickOwnerFollowAndTargets();
    }

    private boolean isCombatDisabled() {
        // A mob counts as out of combat while downed, while recovering, or during the cooldown
        // after recovery.
        return bondcraft$isDowned() || bondcraft$isRecovering()
                || BondDownedTargeting.isCombatReenableCoolingDown(this);
    }

    /**
     * Runs on the server only and changes the base speed only when it differs by more than 0.0001,
     * so the attribute is not rewritten every tick.
     */
    private void updateNocturnalInstinct() {
        if (method_37908().field_9236) {
            return;
        }
        class_1324 movementSpeed = method_5996(class_5134.field_23719);
        if (movementSpeed == null) {
            return;
        }
        double targetSpeed = isNight() ? NOCTURNAL_MOVEMENT_SPEED : BASE_MOVEMENT_SPEED;
        if (Math.abs(movementSpeed.method_6201() - targetSpeed) > 0.0001D) {
            movementSpeed.method_6192(targetSpeed);
        }
    }

    private boolean isNight() {
        // Time of day is taken modulo one 24000-tick day, so day 2 works the same as day 1. For
        // example, 37000 becomes 13000, which counts as night; both 13000 and 23000 are included.
        long time = method_37908().method_30271() % 24000L;
        return time >= 13000L && time <= 23000L;
    }

    // 絆クラフト独自のナイト可視化。近くの暗いオーナーに対して視界演出として付与する。
    // 野生個体/非テイム個体は発動しない。
    private void tickNightVision() {
        if (method_37908().field_9236 || !bondcraft$isTamed() || isCombatDisabled() || bondcraft$getOwnerUuid() == null) {
            return;
        }
        // The owner lookup and light check run once every 20 ticks, which is enough because the
        // effect lasts 400 ticks.
        if (field_6012 % 20 != 0) {
            return;
        }
        class_1657 owner = method_37908().method_18470(bondcraft$getOwnerUuid());
        if (owner == null || !owner.method_5805() || method_5858(owner) > NIGHT_VISION_RANGE_SQR) {
            return;
        }
        if (method_37908().method_22339(owner.method_24515()) > DARK_LIGHT_LEVEL) {
            return;
        }
        // The owner's light level is sampled at their block position. The effect is amplifier 0,
        // and its visibility flags hide the particles but keep the icon.
        owner.method_6092(new class_1293(class_1294.field_5925, NIGHT_VISION_DURATION_TICKS, 0, false, true, true));
    }

    private void tickMeleeAttack() {
        // Runs on both sides so the animation counter stays in step, but hit frames are applied
        // only on the server.
        if (!isAttacking || currentAttackPattern == null) {
            return;
        }

        // 攻撃中は水平方向の移動を抑える。
        method_18799(method_18798().method_18805(0.35D, 1.0D, 0.35D));
        // The counter is incremented before the hit-frame match, so the first ticked frame is 1,
        // never 0. A frame at tick 10 fires on the tenth tick after the attack starts.
        attackAnimTicks++;

        if (!method_37908().field_9236) {
            for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == attackAnimTicks) {
                    applyAttackHitFrame(hitFrame);
                }
            }
        }

        // The attack ends once the counter reaches the pattern's total animation length; the melee
        // goal can then start another after its cooldown.
        if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
            clearPendingAttack();
        }
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = lockedAttackTarget;
        // The target was locked when the attack began, so every condition is checked again at hit
        // time. Short-circuiting means damage is attempted only if the target is still alive, not
        // downed, visible, inside the pattern hitbox and still targetable.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && method_6057(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());
        // Particles and pattern knockback are applied only when the damage call reports a hit.
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(),
                    hitFrame.verticalKnockback());
        }
    }

    // HitFrameのdamageMultiplierに応じて攻撃ダメージを一時的に乗率補正してから
    // 通常の method_6121(target) で攻撃する。multiplier=1.0 のときは補正なし。
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        if (damageMultiplier == 1.0F) {
            return method_6121(target);
        }
        class_1324 attackDamage = method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return method_6121(target);
        }
        // The base value is scaled only for the duration of the attack and restored in finally,
        // even if the attack throws. For example, 6.0 × 1.5 gives 9.0 for one hit, then it goes
        // back to 6.0.
        double original = attackDamage.method_6201();
        attackDamage.method_6192(original * damageMultiplier);
        try {
            return method_6121(target);
        } finally {
            attackDamage.method_6192(original);
        }
    }

    private void startDelayedAttack(class_1309 target) {
        // Refuses to start while in reserve, out of combat, blocked by behaviour, or already
        // attacking, so one attack never overwrites another.
        if (BondPartyManager.isReserve(this)
                || isCombatDisabled()
                || bondcraft$isTargetingBlockedByBehavior()
                || this.isAttacking) {
            return;
        }

        // The target is locked now and the hit comes later, on the hit-frame tick; the hand swing
        // only gives visual feedback when the attack starts.
        this.currentAttackPattern = NIGHTGRIZZ_MELEE;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return this.isAttacking;
    }

    private void clearPendingAttack() {
        // Returns every attack field to its idle state; it is called when an attack finishes and
        // whenever a mode switch cancels one.
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
    }

    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        if (method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        // The owner's attacker takes precedence over the owner's own target, and each is taken
        // only if this mob is allowed to target it.
        class_1309 ownerRevenge = owner.method_6065();
        class_1309 ownerAttack = owner.method_6052();
        if (ownerRevenge != null && ownerRevenge.method_5805() && method_18395(ownerRevenge)) {
            method_5980(ownerRevenge);
        } else if (ownerAttack != null && ownerAttack.method_5805() && method_18395(ownerAttack)) {
            method_5980(ownerAttack);
        }

        // While this mob has a live target it stays in the fight instead of returning to the
        // owner.
        if (method_5968() != null && method_5968().method_5805()) {
            return;
        }
        followOwner(owner, 1.0D, true);
    }

    private void tickOwnerFollowOnly() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        if (method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }
        class_1657 owner = method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }
        followOwner(owner, 1.0D, true);
    }

    private void followOwner(class_1657 owner, double speed, boolean canTeleport) {
        // Three bands with a gap between them: beyond 12 blocks (squared distance above 144) it
        // teleports next to the owner; beyond follow distance it paths there; within stop distance
        // it halts. Between stop and follow distance any current path continues.
        double distanceSqr = method_5858(owner);
        double followDistance = BondFollowDistances.followDistance(this);
        double stopDistance = BondFollowDistances.stopDistance(this);
        if (canTeleport && distanceSqr > 12.0D * 12.0D) {
            class_243 followPos = BondFollowDistances.followPosition(this, owner);
            method_5859(followPos.field_1352, followPos.field_1351, followPos.field_1350);
            method_5942().method_6340();
        } else if (distanceSqr > followDistance * followDistance) {
            class_243 followPos = BondFollowDistances.followPosition(this, owner);
            method_5942().method_6337(followPos.field_1352, followPos.field_1351, followPos.field_1350, speed);
        } else if (distanceSqr <= stopDistance * stopDistance) {
            method_5942().method_6340();
        }
    }

    private void enforceStandbyMode() {
        clearPendingAttack();
        // The target is cleared on the server only, while navigation stop and horizontal velocity
        // reset run on both sides so the mob stays put without visible drift.
        if (!method_37908().field_9236) {
            method_5980(null);
        }
        method_5942().method_6340();
        method_18800(0.0D, method_18798().field_1351, 0.0D);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // Without an owner (an untamed mob), no player counts as owner.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private static boolean isNpc(class_1297 entity) {
        // These four entity types are never targeted, whatever the mode or ownership.
        return entity instanceof NyanEntity
                || entity instanceof EilEntity
                || entity instanceof NagiEntity
                || entity instanceof RoanEntity;
    }

    private void updateMaxHealthForTamedState(String source) {
        // A tamed mob gets its stats from BondStatGrowth. An untamed one resets health, armor and
        // knockback resistance to wild values and lowers current health to the new maximum when it
        // is above it.
        if (bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
        } else {
            class_1324 maxHealth = method_5996(class_5134.field_23716);
            if (maxHealth != null) {
                maxHealth.method_6192(WILD_MAX_HEALTH);
                if (method_6032() > WILD_MAX_HEALTH) {
                    method_6033((float) WILD_MAX_HEALTH);
                }
            }
            class_1324 armor = method_5996(class_5134.field_23724);
            if (armor != null) {
                armor.method_6192(BASE_ARMOR);
            }
            class_1324 knockbackResistance = method_5996(class_5134.field_23718);
            if (knockbackResistance != null) {
                knockbackResistance.method_6192(BASE_KNOCKBACK_RESISTANCE);
            }
        }

        // Attack knockback is reset in both branches, after any growth has been applied.
        class_1324 attackKnockback = method_5996(class_5134.field_23722);
        if (attackKnockback != null) {
            attackKnockback.method_6192(BASE_ATTACK_KNOCKBACK);
        }
    }

    // テイム・対象者・命令状態のデータアクセス。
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
        // Both timers are clamped at 0, so a negative value from a caller turns into 0.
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
        // No-clip is set together with the flag so it changes at once, not only on the next tick.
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

    // 被弾ハイライト用タイマー。被弾のたびに 20 tick にセットされ、毎 tick 減少する。
    // 同期プロパティなのでクライアント側も参照できる。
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
        // Resets to the standing pose, recalculates dimensions, and rebuilds the bounding box from
        // the standing dimensions at the current position, so a stale hitbox from before a load or
        // contract is replaced.
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // The bar sits 0.45 above the given entity's height; for this mob that is 1.9 + 0.45 =
        // 2.35.
        return entity.method_17682() + 0.45F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // A squared range, so wild targets farther than 16 blocks are cleared.
        return 256.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // A longer stun already running is kept: a new stun of 10 does not cut a remaining 20
        // short.
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.night_vision.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.night_vision.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.nocturnal_instinct.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() { // 絆獲得後ナイトグリッツ能力説明
        return "ability.bondcraft.nocturnal_instinct.effect";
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
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        bondExp += amount;
        if (bondExp >= bondRequiredExp) {
            int oldLevel = bondLevel;
            // After the level-up the required exp grows by a fixed increment, and stats, speed,
            // party health and owner notification are refreshed in that order.
            bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, bondLevel + 1);
            bondExp = 0;
            bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            BondStatGrowth.apply(this, true, "level_up");
            updateNocturnalInstinct();
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // Only the level is set here; required exp and stats are not recalculated.
        this.bondLevel = BondLeveling.clampLevel(level);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // At maximum level, exp is always stored as 0; below it, negative input becomes 0.
        this.bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // At least 1, so a level-up threshold of 0 or less cannot occur.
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
        return Set.of(BondMobType.BEAST);
    }

    @Override protected class_3414 method_5994() { return class_3417.field_15078; }
    @Override protected class_3414 method_6011(class_1282 damageSource) { return class_3417.field_15107; }
    @Override protected class_3414 method_6002() { return class_3417.field_15209; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The only animations are a looping walk while moving and a looping idle otherwise;
        // attacks do not have their own animation here.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_040_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_040_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * The vanilla melee goal is used for chasing and timing only; it never deals damage directly
     * and instead hands the target to startDelayedAttack.
     */
    private static class NightgrizzMeleeAttackGoal extends class_1366 {
        private final NightgrizzEntity nightgrizz;

        NightgrizzMeleeAttackGoal(NightgrizzEntity nightgrizz, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(nightgrizz, speedModifier, followingTargetEvenIfNotSeen);
            this.nightgrizz = nightgrizz;
        }

        @Override
        protected int method_28349() {
            // The interval between attacks comes from the melee pattern's cooldown, so the goal
            // and the pattern use the same timing.
            return NightgrizzEntity.NIGHTGRIZZ_MELEE.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // No new attack starts while one is in progress or while hurt-stunned.
            if (nightgrizz.isAttackInProgress() || nightgrizz.bondcraft$isHurtStunned()) {
                return;
            }
            // An attack needs line of sight, the target within reach and the cooldown finished;
            // the cooldown is reset before the delayed attack starts.
            if (nightgrizz.method_6057(target)
                    && distanceSqr <= this.method_6289(target)
                    && this.method_28347()) {
                this.method_28346();
                nightgrizz.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            // Reach is given by the pattern and the target's size, and the goal treats it as a
            // squared distance.
            return BondMeleeHitbox.startReachSqr(NightgrizzEntity.NIGHTGRIZZ_MELEE, target);
        }
    }

}
