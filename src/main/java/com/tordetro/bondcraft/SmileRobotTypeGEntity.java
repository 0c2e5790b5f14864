/*
 * Defines a bondable melee robot mob that alternates two slam attacks, can be bound to a player
 * with a contract item, and adds an armor modifier to its owner while it stays close. Flags for
 * tamed, owner, stay, downed, reserve and the current attack animation live in synced data
 * entries, so the GeckoLib controller can read them on the client. Attack timing, bond level and
 * experience are plain fields. Each tick, method_5773 checks downed, reserve and stay mode in that
 * order before it runs the attack timeline, the plating interval and owner following. The inner
 * goal starts attacks through startDelayedAttack, and hit frames later deal damage by temporarily
 * rescaling the attack-damage attribute base.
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
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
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

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SmileRobotTypeGEntity extends class_1642 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity {
    /**
     * Used to size the search box when checking for other robots near the owner. The squared form
     * below is what the owner-distance check compares against.
     */
    private static final double GUARDIAN_PLATING_RANGE = 6.0;

    /**
     * Equals 6.0 squared. BondTypeSynergyHelper.applyPassiveAuraRangeSqr may scale it before it is
     * compared with the squared distance to the owner.
     */
    private static final double GUARDIAN_PLATING_RANGE_SQR = 36.0;

    /**
     * Plating is applied or removed only on ticks that BondTypeSynergyHelper.isPassiveIntervalTick
     * accepts for this 20-tick interval, not on every tick.
     */
    private static final int GUARDIAN_PLATING_INTERVAL_TICKS = 20;

    /**
     * A fixed id lets applyGuardianPlating detect an existing copy and lets removeGuardianPlating
     * strip it by id. Changing it would leave modifiers already on players that could no longer be
     * removed.
     */
    private static final java.util.UUID GUARDIAN_PLATING_MODIFIER_ID = java.util.UUID.fromString("9a7a7e98-d2cc-4ec7-9287-d752a65db65f");

    /**
     * One shared instance adding 3.0, named bondcraft_guardian_plating. The id check in
     * applyGuardianPlating keeps it from stacking, even with several robots near the owner.
     */
    private static final class_1322 GUARDIAN_PLATING_MODIFIER = new class_1322(
            GUARDIAN_PLATING_MODIFIER_ID,
            "bondcraft_guardian_plating",
            3.0,
            class_1322.class_1323.field_6328
    );

    /**
     * Pattern lengths in ticks. HEAVY_SLAM lands at tick 18 of 30. DOUBLE_SLAM lands at ticks 18
     * and 21 of 45. Both share the 45-tick cooldown.
     */
    private static final int ATTACK_1_ANIMATION_TICKS = 30;

    private static final int ATTACK_2_ANIMATION_TICKS = 45;

    private static final int ATTACK_WINDUP_TICKS = 10;

    private static final int ATTACK_HIT_TICK = 18;

    private static final int ATTACK_COOLDOWN_TICKS = 45;

    private static final int ATTACK_2_HIT_TICK = 21;

    /**
     * Wild robots get 39 max health from createAttributes and updateMaxHealthForTamedState. Tamed
     * robots report the lower BONDED_MAX_HEALTH as the base that BondStatGrowth scales from.
     */
    private static final double WILD_MAX_HEALTH = 39.0;

    private static final double BONDED_MAX_HEALTH = 26.0;

    private static final double BASE_ATTACK_DAMAGE = 4.0;

    private static final double BASE_ARMOR = 2.0;

    private static final double BASE_MOVEMENT_SPEED = 0.2;

    private static final double BASE_KNOCKBACK_RESISTANCE = 0.4;

    /**
     * Package-private so other classes can read the hitbox. method_18377 returns these same
     * dimensions for every pose.
     */
    static final float HITBOX_WIDTH = 0.7F;

    static final float HITBOX_HEIGHT = 2.25F;

    private static final float EYE_HEIGHT = 2.0F;

    /**
     * Shared base reach for both patterns. The squared distance passed to the goal is compared
     * with FOLLOW_ATTACK_RANGE_SQR instead.
     */
    private static final double ATTACK_REACH = 2.7;

    /**
     * A cosine limit on the horizontal angle between the look direction and the target. 0.6 allows
     * roughly 53 degrees either side of straight ahead.
     */
    private static final double ATTACK_FRONT_DOT = 0.6;

    /**
     * A single hit frame at tick 18 with damage multiplier 1.0 and no reach bonus.
     */
    private static final AttackPattern HEAVY_SLAM = new AttackPattern(
            "heavy_slam",
            "attack_1",
            ATTACK_REACH,
            ATTACK_WINDUP_TICKS,
            ATTACK_1_ANIMATION_TICKS,
            ATTACK_COOLDOWN_TICKS,
            List.of(new HitFrame(ATTACK_HIT_TICK, 1.0F, 0.45, 0.05, 0.0))
    );

    /**
     * The first frame matches HEAVY_SLAM. The second lands 3 ticks later with a 0.9 damage
     * multiplier and a 0.2 reach bonus.
     */
    private static final AttackPattern DOUBLE_SLAM = new AttackPattern(
            "double_slam",
            "attack_2",
            ATTACK_REACH,
            ATTACK_WINDUP_TICKS,
            ATTACK_2_ANIMATION_TICKS,
            ATTACK_COOLDOWN_TICKS,
            List.of(
                    new HitFrame(ATTACK_HIT_TICK, 1.0F, 0.45, 0.05, 0.0),
                    new HitFrame(ATTACK_2_HIT_TICK, 0.9F, 0.85, 0.08, 0.2)
            )
    );

    /**
     * The goal starts an attack only within 3.2 blocks, which is 10.24 squared. Whether the swing
     * lands is decided later by BondMeleeHitbox.canHit at the hit frame.
     */
    private static final double FOLLOW_ATTACK_RANGE = 3.2;

    private static final double FOLLOW_ATTACK_RANGE_SQR = FOLLOW_ATTACK_RANGE * FOLLOW_ATTACK_RANGE;

    /**
     * Returned squared (256) by bondcraft$getWildTargetClearRangeSqr.
     */
    private static final double WILD_TARGET_CLEAR_RANGE = 16.0;

    private static final int ATTACK_2_DEBUG_LOG_LIMIT = 20;

    /**
     * The first three entries drive the animation controller. Every entry in this group is
     * registered against this class and must get a default in method_5693 before it is read.
     */
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(SmileRobotTypeGEntity.class, class_2943.field_13323);

    private static final class_2940<java.lang.String> CURRENT_ATTACK_ANIMATION =
            class_2945.method_12791(SmileRobotTypeGEntity.class, class_2943.field_13326);

    private static final class_2940<Boolean> USING_SECOND_ATTACK_ANIMATION =
            class_2945.method_12791(SmileRobotTypeGEntity.class, class_2943.field_13323);

    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(SmileRobotTypeGEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<java.util.UUID>> OWNER_UUID =
            class_2945.method_12791(SmileRobotTypeGEntity.class, class_2943.field_13313);

    /**
     * Set to 20 whenever damage is taken and counted down by one each tick.
     */
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(SmileRobotTypeGEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(SmileRobotTypeGEntity.class, class_2943.field_13323);

    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(SmileRobotTypeGEntity.class, class_2943.field_13323);

    /**
     * The setter floors this at 0. While it is above 0, doRecoverScaledHurtTarget scales outgoing
     * damage.
     */
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(SmileRobotTypeGEntity.class, class_2943.field_13327);

    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(SmileRobotTypeGEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(SmileRobotTypeGEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<java.util.UUID>> ALLY_ID =
            class_2945.method_12791(SmileRobotTypeGEntity.class, class_2943.field_13313);

    private static int attack2DebugLogs = 0;

    /**
     * Returned by getAnimatableInstanceCache for GeckoLib.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private int lastHurtHighlightTicks = 0;

    /**
     * Bond progress is kept only in these fields and persisted under the Bondcraft* NBT keys in
     * method_5652 and method_5749.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;

    private int bondExp = BONDCRAFT_INITIAL_EXP;

    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * Non-null only between startDelayedAttack and clearPendingAttack or finishAttackAnimation.
     * The tick loop checks it together with isAttacking.
     */
    private AttackPattern currentAttackPattern;

    private boolean isAttacking = false;

    /**
     * Counts ticks since the attack started. It is incremented before hit frames are compared, so
     * the first tick after a start is 1.
     */
    private int attackAnimTicks = 0;

    /**
     * Fixed when the attack starts. At the hit frame it must still equal the current target from
     * method_5968, or the hit misses.
     */
    private class_1309 lockedAttackTarget;

    /**
     * One flag per hit frame, so each frame deals damage at most once per attack.
     */
    private boolean attackPhase1Applied = false;

    private boolean attackPhase2Applied = false;

    /**
     * Not saved, so a reloaded robot starts again with HEAVY_SLAM.
     */
    private boolean useSecondAttackNext = false;

    /**
     * Set by bondcraft$startHurtReaction. While above 0 the goal will not start attacks and
     * movement is damped each tick.
     */
    private int hurtStunTicks = 0;

    /**
     * Lets method_5773 reset dimensions exactly once, on this instance's first tick, on each side.
     */
    private boolean bondcraftDimensionsFixed = false;

    public SmileRobotTypeGEntity(class_1299<? extends class_1642> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    public boolean method_7216() {
        return false;
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // The distance argument is ignored. The decision is left entirely to BondCraftSpawnRules.
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    protected void method_5693() {
        super.method_5693();

        // Every synced entry starts false, empty, zero or Optional.empty(), so a fresh robot is
        // wild, active and not attacking.
        field_6011.method_12784(ATTACKING, false);
        field_6011.method_12784(CURRENT_ATTACK_ANIMATION, "");
        field_6011.method_12784(USING_SECOND_ATTACK_ANIMATION, false);
        field_6011.method_12784(TAMED, false);
        field_6011.method_12784(OWNER_UUID, Optional.empty());
        field_6011.method_12784(HURT_HIGHLIGHT_TICKS, 0);
        field_6011.method_12784(STAY_MODE, false);
        field_6011.method_12784(DOWNED, false);
        field_6011.method_12784(RECOVER_TIMER, 0);
        field_6011.method_12784(DOWN_IMMUNITY_TIMER, 0);
        field_6011.method_12784(RESERVE_MODE, false);
        field_6011.method_12784(ALLY_ID, Optional.empty());
    }

    @Override
    protected void method_5959() {
        // Lower numbers run first. The custom melee goal sits at priority 2, above the wander and
        // look goals registered at 7 and 8.
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(2, new SmileRobotTypeGMeleeAttackGoal(this, 1.0, false));
        field_6201.method_6277(7, new class_1394(this, 1.0));
        field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        field_6201.method_6277(8, new class_1376(this));

        // The target selector gets a single goal, class_1399, at priority 1.
        field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Starts from class_1642.method_26940 and overrides six attributes with this class's
        // constants. The last one is set to 0.0.
        return class_1642.method_26940()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 0.0);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    public static boolean checkSmileRobotTypeGSpawnRules(class_1299<SmileRobotTypeGEntity> entityType,
                                                         class_5425 level,
                                                         class_3730 spawnType,
                                                         class_2338 pos,
                                                         class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * The interface helpers write tame, ally, stay, downed and reserve data first. The three bond
     * integers follow under their own keys.
     */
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
        // Loads the same groups in the same order as method_5652 saves them.
        super.method_5749(tag);
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);

        // Missing keys fall back to defaults. The level is clamped, experience is floored at 0,
        // and required experience is floored at 1, or derived from the level when the key is
        // absent. A stored exp of -5 loads as 0.
        bondLevel = tag.method_10545("BondcraftLevel")
                ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel"))
                : BONDCRAFT_MIN_LEVEL;

        bondExp = tag.method_10545("BondcraftExp")
                ? Math.max(0, tag.method_10550("BondcraftExp"))
                : BONDCRAFT_INITIAL_EXP;

        bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(bondLevel);

        // Experience is meaningless at the max level, so it is zeroed there, matching
        // bondcraft$setExp.
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }

        // Attributes are recomputed only after the tame flag is loaded, so a tamed robot gets
        // grown stats rather than the wild health of 39.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Handlers run in a fixed order: stay toggle, then status display, then the contract item.
        // Any result other than field_5811 means a handler used the click and ends the
        // interaction.
        class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);

        if (stayModeResult != class_1269.field_5811) {
            return stayModeResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);

        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);

        // Any item other than the contract falls through to super's interaction.
        if (!stack.method_31574(ModItems.SMILE_ROBOT_TYPE_G_CONTRACT_ITEM)) {
            return super.method_5992(player, hand);
        }

        // On the client nothing changes and field_5812 is returned. The server does all the
        // binding.
        if (!method_37908().field_9236) {
            // An already tamed robot cannot be re-contracted, even by another player. The item is
            // not consumed.
            if (bondcraft$isTamed()) {
                if (isOwner(player)) {
                    player.method_43496(class_2561.method_43471(
                            "message.bondcraft.contract.already_tamed"
                    ));
                } else {
                    player.method_43496(class_2561.method_43471(
                            "message.bondcraft.contract.not_owner"
                    ));
                }

                return class_1269.field_5812;
            }

            // The party capacity check comes before any state change, so a full party leaves the
            // robot wild and keeps the item.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471(
                        "message.bondcraft.allies.full"
                ));

                return class_1269.field_5812;
            }

            // Owner and ally id must exist before stats are recomputed and the robot is added to
            // the party below.
            bondcraft$setTamed(true);
            bondcraft$setOwnerUuid(player.method_5667());
            bondcraft$getOrCreateAllyId();

            updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");

            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }

            if (method_37908() instanceof class_3218 serverLevel) {
                // Six particles at the robot's position, raised 1.0 block, as visible confirmation
                // of the bond.
                serverLevel.method_14199(
                        class_2398.field_11201,
                        method_23317(),
                        method_23318() + 1.0,
                        method_23321(),
                        6,
                        0.3,
                        0.5,
                        0.3,
                        0.0
                );
            }

            // Drops any target chosen while wild and stops current navigation, so the new ally
            // does not keep attacking.
            method_5980(null);
            method_5942().method_6340();

            // The contract is consumed unless the player's method_31549().field_7477 flag is set.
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

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        // A downed robot ignores all further damage and reports it as not taken.
        if (bondcraft$isDowned()) {
            return false;
        }

        // Damage is adjusted by BondDownable first, and the adjusted amount drives every branch
        // below.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);

        // When the down immunity applies, health is pinned at 1.0 instead of the robot being
        // downed. super is not called, so no hurt reaction or retargeting happens.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Lethal damage downs the robot instead of killing it. Any attack in progress is cancelled
        // at once so no hit frame lands while downed.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            clearPendingAttack();
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        boolean wasHurt = super.method_5643(damageSource, amount);

        // The side effects run only when super accepted the damage, including the stun that blocks
        // new attacks for BondHurtReaction.DEFAULT_STUN_TICKS.
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }

        return wasHurt;
    }

    @Override
    public void method_6025(float amount) {
        // Every heal is mirrored to the party health display.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // The checks run in order, and any false ends them. Downed targets, reserve, downed, and
        // stay mode each block targeting before the wild rule is consulted.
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

        // A true from BondWildTargeting returns before the owner and same-owner exclusions below
        // are reached.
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
        // The owner and robots sharing its owner count as allied.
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
        // Reserve state is pulled from the party manager before super's tick, so this tick sees
        // the current value.
        if (!method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        // field_5960 is re-mirrored from the synced reserve flag after super runs, on both sides.
        field_5960 = bondcraft$isReserveMode();

        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }

        // The highlight and stun countdowns, and the down timers, run before the mode checks
        // below, so they keep counting down while the robot is downed, in reserve or in stay mode.
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }

        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // The priority is downed, then reserve, then stay mode. Each returns early, skipping
        // attacks, plating and following, and first takes the plating off the owner unless
        // another active Type-G of the same owner is near them.
        if (bondcraft$isDowned()) {
            removeGuardianPlatingFromOwner();
            enforceDownedState();
            return;
        }

        if (bondcraft$isReserveMode()) {
            clearPendingAttack();
            removeGuardianPlatingFromOwner();
            BondPartyManager.stopReserveActions(this);
            return;
        }

        if (bondcraft$isStayMode()) {
            removeGuardianPlatingFromOwner();
            enforceStayMode();
            return;
        }

        // Target cleanup runs only for an active robot.
        BondWildTargeting.clearInvalidTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        // Example for DOUBLE_SLAM: ticks 18 and 21 each apply one frame, and tick 45 ends the
        // attack. Only the first two frames have flags, which covers both patterns.
        if (isAttacking && currentAttackPattern != null) {
            freezeMovementForAttack();
            attackAnimTicks++;

            // Damage is applied server-side once per hit frame when its tick is reached.
            if (!method_37908().field_9236) {
                for (int index = 0; index < currentAttackPattern.hitFrames().size(); index++) {
                    HitFrame hitFrame = currentAttackPattern.hitFrames().get(index);

                    if (hitFrame.tick() == attackAnimTicks) {
                        if (index == 0 && !attackPhase1Applied) {
                            attackPhase1Applied = true;
                            applyPendingAttackDamage(index + 1, hitFrame);
                        } else if (index == 1 && !attackPhase2Applied) {
                            attackPhase2Applied = true;
                            applyPendingAttackDamage(index + 1, hitFrame);
                        }
                    }
                }
            }

            // Ends the attack on reaching the pattern length whether or not the frames hit. The
            // cooldown is kept separately by the goal.
            if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
                finishAttackAnimation();
            }
        }

        java.util.UUID ownerUuid = bondcraft$getOwnerUuid();

        // Owner behavior runs only on the server, for a tamed robot whose owner is found in this
        // world by UUID.
        if (!method_37908().field_9236
                && bondcraft$isTamed()
                && ownerUuid != null) {
            class_1657 owner = method_37908().method_18470(ownerUuid);

            if (owner != null) {
                double distanceSqr = method_5858(owner);

                // On an interval tick, a robot within the scaled range adds plating. Otherwise it
                // removes the plating only if no other active robot of this type with the same
                // owner is near the owner.
                if (BondTypeSynergyHelper.isPassiveIntervalTick(this, GUARDIAN_PLATING_INTERVAL_TICKS)) {
                    if (distanceSqr <= BondTypeSynergyHelper.applyPassiveAuraRangeSqr(this, GUARDIAN_PLATING_RANGE_SQR)) {
                        applyGuardianPlating(owner);
                    } else {
                        removeGuardianPlatingIfNoNearbyTypeG(owner);
                    }
                }

                // The owner's method_6065 target is tried before method_6052. Each must be alive
                // and pass method_18395, so allies and downed entities are never picked up.
                class_1309 ownerAttackTarget = owner.method_6052();
                class_1309 ownerRevengeTarget = owner.method_6065();

                if (ownerRevengeTarget != null
                        && ownerRevengeTarget.method_5805()
                        && method_18395(ownerRevengeTarget)) {
                    method_5980(ownerRevengeTarget);
                } else if (ownerAttackTarget != null
                        && ownerAttackTarget.method_5805()
                        && method_18395(ownerAttackTarget)) {
                    method_5980(ownerAttackTarget);
                }

                // Following happens only without a live target. Example with followDistance 4: at
                // distanceSqr 150 (over 144, so 12 blocks) the robot is moved to followPosition
                // and navigation stops. At 20 it paths at speed 1.0. At 16 or less it stands
                // still.
                if (method_5968() == null || !method_5968().method_5805()) {
                    double followDistance = BondFollowDistances.followDistance(this);
                    double stopDistance = BondFollowDistances.stopDistance(this);
                    BondFollowDistances.logFollowDistance(this, owner, distanceSqr);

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

    /**
     * The same guards as the goal, repeated so reserve, downed and stay mode block attacks started
     * by any caller.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this)) {
            return;
        }

        if (bondcraft$isDowned()) {
            return;
        }

        if (bondcraft$isStayMode()) {
            return;
        }

        // Picks the next pattern in the alternation and resets the tick counter so hit frames
        // match from the start.
        currentAttackPattern = nextAttackPattern();
        isAttacking = true;
        attackAnimTicks = 0;

        // The synced entries let the client controller choose BC_002_Attack1 or BC_002_Attack2.
        field_6011.method_12778(ATTACKING, true);
        field_6011.method_12778(CURRENT_ATTACK_ANIMATION, currentAttackPattern.animationName());
        field_6011.method_12778(USING_SECOND_ATTACK_ANIMATION, "attack_2".equals(currentAttackPattern.animationName()));

        // Both phase flags are reset so each frame of the new attack can land once.
        lockedAttackTarget = target;
        attackPhase1Applied = false;
        attackPhase2Applied = false;

        freezeMovementForAttack();

        logAttack2Debug("Type-G attack started: pattern="
                + currentAttackPattern.id()
                + ", animation="
                + currentAttackPattern.animationName()
                + ", target="
                + target.method_5864());

        // Triggers a method_6104 swing with the field_5808 hand at attack start, well before any
        // hit frame.
        method_6104(class_1268.field_5808);
    }

    private AttackPattern nextAttackPattern() {
        // Flips on every call: HEAVY_SLAM, DOUBLE_SLAM, HEAVY_SLAM, and so on. Cancelled attacks
        // still advance the toggle.
        AttackPattern pattern = useSecondAttackNext ? DOUBLE_SLAM : HEAVY_SLAM;
        useSecondAttackNext = !useSecondAttackNext;
        return pattern;
    }

    private boolean isAttackInProgress() {
        return isAttacking;
    }

    /**
     * Called every attack tick. It stops navigation, zeroes horizontal velocity while keeping
     * vertical, sets method_6125 to 0, and turns to face a live locked target.
     */
    private void freezeMovementForAttack() {
        method_5942().method_6340();

        method_18800(
                0.0,
                method_18798().field_1351,
                0.0
        );

        method_6125(0.0F);

        if (lockedAttackTarget != null && lockedAttackTarget.method_5805()) {
            method_5988().method_35111(lockedAttackTarget);
            // Turn limits of 30 on both axes per call.
            method_5951(lockedAttackTarget, 30.0F, 30.0F);
        }
    }

    private void applyPendingAttackDamage(int phase, HitFrame hitFrame) {
        // Any mode change since the attack started cancels the whole attack, not just this frame.
        if (BondPartyManager.isReserve(this)) {
            clearPendingAttack();
            return;
        }

        if (bondcraft$isDowned()) {
            clearPendingAttack();
            return;
        }

        if (bondcraft$isStayMode()) {
            clearPendingAttack();
            return;
        }

        if (!isAttacking) {
            return;
        }

        class_1309 target = lockedAttackTarget;

        // Double.MAX_VALUE when there is no target, which only feeds the debug call.
        double distanceSqr = target == null
                ? Double.MAX_VALUE
                : method_5858(target);

        // For DOUBLE_SLAM's second frame this is 2.7 + 0.2 = 2.9 blocks. It is passed to
        // logAttackDebug, while BondMeleeHitbox.canHit decides the hit.
        double reach = currentAttackPattern.reach() + hitFrame.reachBonus();

        // Short-circuit order matters. doPatternHurtTarget runs last, so damage is dealt only
        // after range, facing, target identity and targetability all pass. A failed damage call
        // counts as a miss.
        boolean hit = target != null
                && target == method_5968()
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && isTargetInFront(target)
                && method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());

        // Particles and knockback apply only on a hit, using the frame's own knockback values.
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }

        logAttackDebug(phase, hitFrame, target, distanceSqr, reach, hit ? "hit" : "miss");
    }

    private static void logAttack2Debug(java.lang.String message) {
    }

    /**
     * Always measures against DOUBLE_SLAM, whichever pattern is active.
     */
    private double getCurrentAttackReachSqr(class_1309 target) {
        return BondMeleeHitbox.startReachSqr(DOUBLE_SLAM, target);
    }

    private boolean isTargetInFront(class_1309 target) {
        // The vertical difference is dropped, so height never affects the facing test.
        class_243 targetDirection = target.method_19538().method_1020(method_19538());
        class_243 horizontalDirection = new class_243(targetDirection.field_1352, 0.0, targetDirection.field_1350);

        // A near-zero horizontal offset (under about 0.01 blocks) counts as in front, since
        // normalizing it would be undefined.
        if (horizontalDirection.method_1027() <= 0.0001) {
            return true;
        }

        class_243 look = method_5720();
        class_243 horizontalLook = new class_243(look.field_1352, 0.0, look.field_1350);

        if (horizontalLook.method_1027() <= 0.0001) {
            return true;
        }

        // Example: a target 45 degrees off the look direction gives a dot of about 0.707, which
        // passes. One straight to the side gives 0 and fails.
        return horizontalLook.method_1029().method_1026(horizontalDirection.method_1029()) > ATTACK_FRONT_DOT;
    }

    // Temporarily scales the attack damage attribute for this hit frame, then restores it.
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // A multiplier of 1.0 skips the attribute change.
        if (damageMultiplier == 1.0F) {
            return method_6121(target);
        }

        class_1324 attackDamage = method_5996(class_5134.field_23721);

        if (attackDamage == null) {
            return method_6121(target);
        }

        // With base 4.0 and the 0.9 second frame, the base is briefly 3.6. method_6121 may scale
        // it again by the recovery multiplier. Each finally restores its own saved value, so the
        // base returns to 4.0 even if the damage call throws.
        double originalValue = attackDamage.method_6201();
        attackDamage.method_6192(originalValue * damageMultiplier);

        try {
            return method_6121(target);
        } finally {
            attackDamage.method_6192(originalValue);
        }
    }

    private void logAttackDebug(int phase,
                                HitFrame hitFrame,
                                class_1309 target,
                                double distanceSqr,
                                double reach,
                                java.lang.String result) {
    }

    /**
     * Resets every attack field and synced entry, so the controller returns to walk or idle.
     * useSecondAttackNext is kept, so the alternation continues.
     */
    private void clearPendingAttack() {
        isAttacking = false;
        currentAttackPattern = null;
        attackAnimTicks = 0;
        lockedAttackTarget = null;
        attackPhase1Applied = false;
        attackPhase2Applied = false;

        field_6011.method_12778(ATTACKING, false);
        field_6011.method_12778(CURRENT_ATTACK_ANIMATION, "");
        field_6011.method_12778(USING_SECOND_ATTACK_ANIMATION, false);
    }

    /**
     * Leaves the same state as clearPendingAttack and is reached when the timeline completes
     * normally.
     */
    private void finishAttackAnimation() {
        isAttacking = false;
        currentAttackPattern = null;
        attackAnimTicks = 0;
        lockedAttackTarget = null;
        attackPhase1Applied = false;
        attackPhase2Applied = false;

        field_6011.method_12778(ATTACKING, false);
        field_6011.method_12778(CURRENT_ATTACK_ANIMATION, "");
        field_6011.method_12778(USING_SECOND_ATTACK_ANIMATION, false);
    }

    private void enforceStayMode() {
        // Runs every tick in stay mode. The target is cleared only on the server, while movement
        // is halted on both sides.
        clearPendingAttack();

        if (!method_37908().field_9236) {
            method_5980(null);
        }

        method_5942().method_6340();
        method_18800(0.0, method_18798().field_1351, 0.0);
    }

    private void enforceDownedState() {
        // Cancels any attack, then hands halting to BondDownable.stopActions.
        clearPendingAttack();
        BondDownable.stopActions(this);
    }

    @Override
    public boolean method_5810() {
        // Returns false in reserve mode regardless of super.
        if (bondcraft$isReserveMode()) {
            return false;
        }

        return super.method_5810();
    }

    @Override
    public boolean method_5863() {
        if (bondcraft$isReserveMode()) {
            return false;
        }

        return super.method_5863();
    }

    /**
     * Every melee hit passes through here, both pattern hits and any direct caller, so the mode
     * guards apply to all of them.
     */
    @Override
    public boolean method_6121(class_1297 entity) {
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
        if (bondcraft$getRecoverTimer() <= 0) {
            return super.method_6121(entity);
        }

        class_1324 attackDamage = method_5996(class_5134.field_23721);

        if (attackDamage == null) {
            return super.method_6121(entity);
        }

        double originalValue = attackDamage.method_6201();
        // Same save, scale and restore pattern as doPatternHurtTarget, but with the recovery
        // multiplier.
        attackDamage.method_6192(originalValue * BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER);

        try {
            return super.method_6121(entity);
        } finally {
            attackDamage.method_6192(originalValue);
        }
    }

    private boolean isOwner(class_1657 player) {
        java.util.UUID ownerUuid = bondcraft$getOwnerUuid();
        // False when there is no owner.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private void updateMaxHealthForTamedState(java.lang.String source) {
        // Mobility is reset first in both branches, so wild and tamed robots start from the same
        // speed and knockback resistance.
        applyBaseMobilityAttributes();

        if (bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
            return;
        }

        // Wild robots get max health 39. Current health above that is cut down to it.
        class_1324 maxHealth = method_5996(class_5134.field_23716);

        if (maxHealth != null) {
            maxHealth.method_6192(WILD_MAX_HEALTH);

            if (method_6032() > WILD_MAX_HEALTH) {
                method_6033((float) WILD_MAX_HEALTH);
            }
        }
    }

    /**
     * Overwrites the base values outright, discarding any earlier change to these two bases.
     */
    private void applyBaseMobilityAttributes() {
        class_1324 movementSpeed = method_5996(class_5134.field_23719);

        if (movementSpeed != null) {
            movementSpeed.method_6192(BASE_MOVEMENT_SPEED);
        }

        class_1324 knockbackResistance = method_5996(class_5134.field_23718);

        if (knockbackResistance != null) {
            knockbackResistance.method_6192(BASE_KNOCKBACK_RESISTANCE);
        }
    }

    private void applyGuardianPlating(class_1657 owner) {
        class_1324 armor = owner.method_5996(class_5134.field_23724);

        if (armor == null) {
            return;
        }

        // The modifier is added only if none with this id is present, so calls on every interval
        // tick are harmless repeats.
        if (armor.method_6199(GUARDIAN_PLATING_MODIFIER_ID) == null) {
            armor.method_26835(GUARDIAN_PLATING_MODIFIER);
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // The owner's plating is stripped, unless another active Type-G is near them, before the
        // removal passes on to super.
        removeGuardianPlatingFromOwner();
        super.method_5650(reason);
    }

    private void removeGuardianPlatingFromOwner() {
        java.util.UUID ownerUuid = bondcraft$getOwnerUuid();

        // Does nothing on the client, without an owner, or when the owner is not in this world.
        if (method_37908().field_9236 || ownerUuid == null) {
            return;
        }

        class_1657 owner = method_37908().method_18470(ownerUuid);

        if (owner != null) {
            removeGuardianPlatingIfNoNearbyTypeG(owner);
        }
    }

    // Keeps the plating while another active Type-G of the same owner is still near them.
    private void removeGuardianPlatingIfNoNearbyTypeG(class_1657 owner) {
        // A robot qualifies if it is not this one, has the same method_5864(), is not in reserve,
        // downed or stay mode, and is tamed by this owner. The search area is built around the
        // owner's block position using GUARDIAN_PLATING_RANGE.
        boolean hasNearbyTypeG = !owner.method_37908().method_8390(
                class_1297.class,
                new class_238(owner.method_24515()).method_1014(GUARDIAN_PLATING_RANGE),
                entity -> entity != this
                        && entity.method_5864() == this.method_5864()
                        && entity instanceof class_1309 livingEntity
                        && !BondPartyManager.isReserve(livingEntity)
                        && !(livingEntity instanceof BondDownable downable && downable.bondcraft$isDowned())
                        && !(livingEntity instanceof BondStayMode stayMode && stayMode.bondcraft$isStayMode())
                        && entity instanceof BondTameable tameable
                        && tameable.bondcraft$isTamed()
                        && owner.method_5667().equals(tameable.bondcraft$getOwnerUuid())
        ).isEmpty();

        if (!hasNearbyTypeG) {
            removeGuardianPlating(owner);
        }
    }

    private void removeGuardianPlating(class_1657 owner) {
        class_1324 armor = owner.method_5996(class_5134.field_23724);

        if (armor == null) {
            return;
        }

        // Removes by the fixed id.
        armor.method_6200(GUARDIAN_PLATING_MODIFIER_ID);
    }

    @Override
    public boolean bondcraft$isTamed() {
        // These accessors read the synced entries, so client and server see the same mode flags.
        return field_6011.method_12789(TAMED);
    }

    @Override
    public java.util.UUID bondcraft$getOwnerUuid() {
        return field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    @Override
    public void bondcraft$setTamed(boolean tamed) {
        field_6011.method_12778(TAMED, tamed);
    }

    @Override
    public void bondcraft$setOwnerUuid(java.util.UUID ownerUuid) {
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
        // Negative values are stored as 0.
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
        // Also updates field_5960 at once rather than waiting for the next tick's mirror.
        field_5960 = reserveMode;
    }

    @Override
    public java.util.UUID bondcraft$getAllyId() {
        return field_6011.method_12789(ALLY_ID).orElse(null);
    }

    @Override
    public void bondcraft$setAllyId(java.util.UUID allyId) {
        field_6011.method_12778(ALLY_ID, Optional.ofNullable(allyId));
    }

    @Override
    public int bondcraft$getHurtHighlightTicks() {
        return field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    @Override
    public void bondcraft$setHurtHighlightTicks(int ticks) {
        // Writes both the local copy and the synced entry that the tick countdown reads.
        lastHurtHighlightTicks = ticks;
        field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    @Override
    public void bondcraft$fixDimensions(java.lang.String source) {
        // Sets pose field_18076, recalculates, and rebuilds the bounding box at the current
        // position from method_18377, which is 0.7 by 2.25.
        method_7217(false);
        method_18380(class_4050.field_18076);
        method_18382();
        method_23311();
        method_5857(method_18377(class_4050.field_18076).method_30231(method_23317(), method_23318(), method_23321()));

        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // For this robot's height of 2.25, the bar sits at 3.9.
        return entity.method_17682() + 1.65F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        return WILD_TARGET_CLEAR_RANGE * WILD_TARGET_CLEAR_RANGE;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Keeps the longer stun. With 8 ticks left, a new 5-tick reaction leaves 8.
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    @Override
    public java.lang.String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.guardian_plating.name";
    }

    @Override
    public java.lang.String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.guardian_plating.effect";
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
        // Non-positive amounts and max-level robots gain nothing.
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        bondExp += amount;

        // At most one level per call, and overflow is discarded. With required 10 and exp 0,
        // adding 15 gives the next level with exp 0, and required becomes 10 plus
        // BONDCRAFT_REQUIRED_EXP_INCREMENT.
        if (bondExp >= bondRequiredExp) {
            int oldLevel = bondLevel;
            bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, bondLevel + 1);
            bondExp = 0;
            bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            // Stats grow, then health is synced, then the owner is notified, all after the level
            // fields are updated.
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // Only the level changes. Required experience is left as it was.
        bondLevel = BondLeveling.clampLevel(level);

        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // Forced to 0 at the max level, otherwise floored at 0.
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // Floored at 1 so the threshold is never zero or negative.
        bondRequiredExp = Math.max(1, requiredExp);
    }

    @Override
    public double bondcraft$getBaseMaxHealth() {
        // These bases are what BondStatGrowth works from for a tamed robot.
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
        return Set.of(BondMobType.MACHINE);
    }

    @Override
    protected class_3414 method_5994() {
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
        // The controller has a transition length of 0 and reads only synced entries, so the client
        // picks the same clip the server chose. Attack clips take priority over walk and idle.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (field_6011.method_12789(ATTACKING)) {
                java.lang.String animationName = field_6011.method_12789(CURRENT_ATTACK_ANIMATION);

                // Either the animation name or the separate flag selects the second clip.
                if ("attack_2".equals(animationName)
                        || field_6011.method_12789(USING_SECOND_ATTACK_ANIMATION)) {
                    state.setAndContinue(
                            RawAnimation.begin()
                                    .then("BC_002_Attack2", Animation.LoopType.PLAY_ONCE)
                    );
                } else {
                    state.setAndContinue(
                            RawAnimation.begin()
                                    .then("BC_002_Attack1", Animation.LoopType.PLAY_ONCE)
                    );
                }
            } else if (state.isMoving()) {
                // BC_002_Walk loops while moving, otherwise BC_002_Idle loops.
                state.setAndContinue(
                        RawAnimation.begin()
                                .thenLoop("BC_002_Walk")
                );
            } else {
                state.setAndContinue(
                        RawAnimation.begin()
                                .thenLoop("BC_002_Idle")
                );
            }

            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Melee goal that only decides when to start an attack. Damage comes from hit frames in the
     * owner's tick.
     */
    private static class SmileRobotTypeGMeleeAttackGoal extends class_1366 {
        private final SmileRobotTypeGEntity robot;

        public SmileRobotTypeGMeleeAttackGoal(SmileRobotTypeGEntity robot,
                                              double speedModifier,
                                              boolean followingTargetEvenIfNotSeen) {
            super(robot, speedModifier, followingTargetEvenIfNotSeen);
            this.robot = robot;
        }

        @Override
        protected int method_28349() {
            // 45 ticks, the same value as HEAVY_SLAM's cooldown.
            return DOUBLE_SLAM.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // Stay, downed, a running attack or a hurt stun each skip this call. Reserve is
            // checked inside startDelayedAttack.
            if (robot.bondcraft$isDowned()) {
                return;
            }

            if (robot.bondcraft$isStayMode()) {
                return;
            }

            if (robot.isAttackInProgress()) {
                return;
            }

            if (robot.bondcraft$isHurtStunned()) {
                return;
            }

            // Example: at distanceSqr 9.0 with method_28347 true, 9.0 is within 10.24, so
            // method_28346 runs and the attack starts. At 11.0 nothing happens.
            boolean isTimeToAttack = method_28347();
            boolean willStartDelayedAttack =
                    distanceSqr <= FOLLOW_ATTACK_RANGE_SQR
                            && isTimeToAttack;

            if (willStartDelayedAttack) {
                method_28346();
                robot.startDelayedAttack(target);
            }
        }
    }
}
