/*
 * A flying companion mob that starts wild and can be bonded to a player with a certificate item.
 * Once bonded it joins the owner's party, follows the owner and guards the owner's fights. Its
 * synced tracker entries hold the tame, owner, stay, downed, reserve and timer state, and the
 * interface helpers read and write them. Level and exp are plain fields that only travel through
 * the save tag. Each tick (method_5773) runs timers, stops early when downed, in reserve or in
 * stay mode, and otherwise hovers, advances the bump attack, pulses a speed aura and follows the
 * owner. TypeSFlyingBumpGoal starts the attack and tickMeleeAttack plays its hit frames.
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
import net.minecraft.class_1799;
import net.minecraft.class_1936;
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
import net.minecraft.class_5819;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SmileRobotTypeSEntity extends class_1314
        implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {
    /**
     * Used as the wild health in createAttributes and updateMaxHealthForTamedState; bonded robots
     * report BONDED_MAX_HEALTH to BondStatGrowth through bondcraft$getBaseMaxHealth.
     */
    private static final double WILD_MAX_HEALTH = 36.0D;
    private static final double BONDED_MAX_HEALTH = 24.0D;
    private static final double BASE_ATTACK_DAMAGE = 4.0D;
    private static final double BASE_ARMOR = 2.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.6D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.3D;
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;
    /**
     * Serves both as the aura radius (after BondTypeSynergyHelper adjusts it) and as the
     * support-follow threshold, where the robot moves only past (8 + 1) squared = 81 squared
     * distance.
     */
    private static final double SUPPORT_AURA_RANGE = 8.0D;
    /**
     * Kept equal to the interval passed to the aura pulse check, so each pulse lasts as long as
     * the gap the check is given.
     */
    private static final int SPEED_BUFF_DURATION_TICKS = 60;
    private static final int SPEED_BUFF_INTERVAL_TICKS = 60;
    /**
     * Limits the aura to allied, bonded mobs tagged as Smile Robot series, skipping itself, its
     * own species, the owner and downed mobs.
     */
    private static final BondPassiveAuraTargetRules SMILE_NETWORK_TARGET_RULES = BondPassiveAuraTargetRules.builder()
            .onlyAlliedBondMobs()
            .targetSpeciesTag(BondEntityTypeTags.SMILE_ROBOT_SERIES)
            .excludeSelf()
            .excludeSameSpecies()
            .excludeOwner()
            .excludeDowned()
            .requiresBonded()
            .build();
    /**
     * All heights are measured from the ground block found by flightHeightTick; below MIN or above
     * MAX the robot corrects hard, and between them it eases toward one of the three desired
     * heights.
     */
    private static final double MIN_FLIGHT_HEIGHT = 0.25D;
    private static final double MAX_FLIGHT_HEIGHT = 1.15D;
    private static final double PREFERRED_FLIGHT_HEIGHT = 0.55D;
    private static final double MOVING_FLIGHT_HEIGHT = 0.85D;
    private static final double COMBAT_FLIGHT_HEIGHT = 0.75D;
    /**
     * Navigation speed multipliers for support moves, owner follow and combat approach.
     */
    private static final double SUPPORT_NAV_SPEED = 1.35D;
    private static final double OWNER_NAV_SPEED = 1.35D;
    private static final double COMBAT_NAV_SPEED = 1.25D;
    /**
     * Returned for every pose by method_18377 and reused by bondcraft$fixDimensions to rebuild the
     * bounding box.
     */
    static final float HITBOX_WIDTH = 1.10F;
    static final float HITBOX_HEIGHT = 0.90F;
    private static final float EYE_HEIGHT = 0.60F;

    /**
     * The only attack pattern; startDelayedAttack copies its cooldown, and its one hit frame is
     * applied when attackAnimTicks reaches that frame's tick.
     */
    private static final AttackPattern TYPE_S_BUMP = new AttackPattern(
            "smile_robot_type_s_bump",
            "fallback/swing",
            1.5D,
            5,
            16,
            30,
            List.of(new HitFrame(8, 1.0F, 0.15D, 0.03D, 0.0D))
    );

    /**
     * Tracker entries, each registered with a default in method_5693 and read through the
     * bondcraft$ getters and setters.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(SmileRobotTypeSEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(SmileRobotTypeSEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(SmileRobotTypeSEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(SmileRobotTypeSEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(SmileRobotTypeSEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(SmileRobotTypeSEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(SmileRobotTypeSEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(SmileRobotTypeSEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(SmileRobotTypeSEntity.class, class_2943.field_13313);

    /**
     * Level and exp are not tracker entries, so they exist only on the side that holds them and
     * persist through the Bondcraft* tag keys.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * Attack state for one bump: the pattern, a frame counter, the target fixed at start and the
     * active flag; all are reset together by clearPendingAttack.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    /**
     * Counts down every tick, even while downed or in reserve, because the decrement comes before
     * those early returns.
     */
    private int attackCooldownTicks;
    /**
     * Fixed when the attack starts, so a hit frame lands on that target even if the current target
     * changes mid-swing.
     */
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    private int hurtStunTicks;
    /**
     * Not saved, so each new instance on each side resets its dimensions once on its first tick.
     */
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SmileRobotTypeSEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
        this.field_6207 = new class_1331(this, 10, true);
    }

    @Override
    protected class_1408 method_5965(class_1937 level) {
        class_1407 navigation = new class_1407(this, level);
        navigation.method_6332(false);
        navigation.method_6354(true);
        navigation.method_6331(false);
        return navigation;
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        // Defaults for a fresh robot: wild, no owner, no ally id, and every mode and timer off.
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
        // Lower numbers take precedence, so the bump goal at 2 outranks the look and wander goals
        // at 8.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new TypeSFlyingBumpGoal(this));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Base attributes use the wild health; bonded values come from BondStatGrowth after a
        // contract or a load.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 0.0D)
                .method_26868(class_5134.field_23720, 0.6D);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // The distance argument is ignored; despawning is decided by BondCraftSpawnRules alone.
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // The same box for every pose, so pose changes never resize the robot.
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        // Returning false for every fall, together with the empty method_5623 below, means falls
        // never hurt the robot.
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    public static boolean canSpawn(
            class_1299<SmileRobotTypeSEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
        // Tame data is written first and the three bond counters last, under the same keys that
        // method_5749 reads.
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
        // Level is read first because a missing BondcraftRequiredExp key is rebuilt from it; exp
        // is floored at 0 and required exp at 1.
        this.bondLevel = tag.method_10545("BondcraftLevel")
                ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel"))
                : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp")
                ? Math.max(0, tag.method_10550("BondcraftExp"))
                : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);

        // A robot at max level keeps no exp, matching bondcraft$addExp, which ignores exp at max
        // level.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }

        // Runs after the tame data is loaded, so the tamed flag decides between stat growth and
        // the wild health cap.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Clicks are tried in order as stay toggle, status display, then certificate; any result
        // other than field_5811 means a helper handled the click.
        class_1269 stay = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stay != class_1269.field_5811) {
            return stay;
        }

        class_1269 status = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (status != class_1269.field_5811) {
            return status;
        }

        // Any item other than the Type S certificate falls through to the default interaction.
        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.SMILE_ROBOT_TYPE_S_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // The contract runs only on the server (field_9236 false); both sides still return
        // field_5812 below.
        if (!this.method_37908().field_9236) {
            // An already bonded robot refuses the certificate and does not consume it; the message
            // differs for the owner and for anyone else.
            if (bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(isOwner(player)
                        ? "message.bondcraft.contract.already_tamed"
                        : "message.bondcraft.contract.not_owner"));
                return class_1269.field_5812;
            }

            // A full party also refuses without consuming the certificate.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // Owner and tamed flag are set before updateMaxHealthForTamedState so it takes the
            // bonded stat path instead of the wild cap.
            bondcraft$setOwnerUuid(player.method_5667());
            bondcraft$setTamed(true);
            bondcraft$getOrCreateAllyId();
            updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");

            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }

            // Six particles are spread around a point 0.8 above the robot's position.
            if (this.method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(
                        class_2398.field_11201,
                        this.method_23317(),
                        this.method_23318() + 0.8D,
                        this.method_23321(),
                        6,
                        0.3D,
                        0.35D,
                        0.3D,
                        0.0D
                );
            }

            // Clearing the target and stopping navigation ends any fight or chase it had while
            // wild, which could include the new owner.
            this.method_5980(null);
            this.method_5942().method_6340();

            // One certificate is used up unless the player's abilities flag field_7477 is set.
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
        // A downed robot takes no damage; the return of false means nothing was applied.
        if (bondcraft$isDowned()) {
            return false;
        }

        // Damage is adjusted first, and the adjusted amount drives both the immunity check and the
        // down check.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);

        // During down immunity, a hit that would down the robot leaves it at 1 health instead.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // A lethal hit on an eligible robot downs it instead of killing it, and no retaliation or
        // stun follows.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Only a normal hit that the base method accepts updates retaliation targeting and starts
        // the hurt stun.
        boolean wasHurt = super.method_5643(damageSource, amount);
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
        // Party health display is resynced after every heal.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // Downed targets, reserve, its own downed state and stay mode block all targeting before
        // any other rule is checked.
        if (BondDownedTargeting.isDownedTarget(target)
                || BondPartyManager.isReserve(this)
                || bondcraft$isDowned()
                || bondcraft$isStayMode()) {
            return false;
        }

        // The wild rule is checked before the owner and same-owner exclusions, so its true result
        // bypasses them.
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        if (bondcraft$isTamed() && target instanceof class_1657 player && isOwner(player)) {
            return false;
        }

        if (bondcraft$isTamed()
                && target instanceof BondTameable other
                && bondcraft$hasSameOwner(other)) {
            return false;
        }

        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        // The owner and mobs with the same owner count as allies of a bonded robot; a wild robot
        // falls back to the base rule.
        if (bondcraft$isTamed() && entity instanceof class_1657 player && isOwner(player)) {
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
        // Reserve state is synced before the base tick so the rest of this tick sees the current
        // flag.
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        this.method_5875(true);
        // Mirrors the reserve flag into field_5960 each tick, as bondcraft$setReserveMode also
        // does when the flag changes.
        this.field_5960 = bondcraft$isReserveMode();

        // The reason string marks which side ran the first-tick reset.
        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }
        // The hurt highlight set to 20 by method_5643 counts down one tick at a time to 0.
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }

        if (attackCooldownTicks > 0) {
            attackCooldownTicks--;
        }
        // Movement is damped on every stunned tick, even one that later returns early.
        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        // Timers run before the downed check so a robot that recovers this tick acts this tick.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Gate order is downed, then reserve, then stay; hovering runs only past the first two, so
        // a staying robot still holds its height.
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

        this.flightHeightTick();
        if (bondcraft$isStayMode()) {
            this.enforceStayMode();
            return;
        }

        // Targets are tidied before the melee tick so a hit frame does not run against a target
        // cleared this tick.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        tickMeleeAttack();

        this.tickSmileNetwork();

        this.tickOwnerFollowAndTargets();
    }

    private void tickMeleeAttack() {
        // A no-op unless an attack started by startDelayedAttack is active.
        if (!isAttacking || currentAttackPattern == null) {
            return;
        }

        // Each attack tick scales velocity by 0.45 horizontally and 0.85 vertically, so the robot
        // nearly halts during the bump.
        this.method_18799(this.method_18798().method_18805(0.45D, 0.85D, 0.45D));
        // The counter is raised before frames are checked and starts at 0, so a frame whose tick
        // is 8 fires on the eighth call after the attack starts.
        attackAnimTicks++;

        if (!this.method_37908().field_9236) {
            // Hit frames apply damage only on the server; the client still advances the counter so
            // both end the attack together.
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

    private void flightHeightTick() {
        // A grounded robot gets a 0.07 upward push so it lifts off before the height correction
        // below.
        if (this.method_24828()) {
            this.method_18799(this.method_18798().method_1031(0.0D, 0.07D, 0.0D));
        }

        // Search downward (at most 10 blocks) through air for the ground below.
        class_2338 ground = this.method_24515();
        int i = 0;
        // The loop stops on the first non-air block below, so ground ends one block above it;
        // after 10 air blocks it stops anyway and the robot reads as very high and descends.
        while (i < 10 && this.method_37908().method_8320(ground.method_10074()).method_26215()) {
            ground = ground.method_10074();
            i++;
        }

        // Worked examples: height 0.1 gives min(0.09, 0.15 × 0.12) = 0.018 up; height 2.15 gives
        // min(0.08, 1.0 × 0.08) = 0.08 down.
        double heightFromGround = this.method_23318() - ground.method_10264();
        double desiredHeight = getDesiredFlightHeight();
        double deltaY;

        if (heightFromGround < MIN_FLIGHT_HEIGHT) {
            deltaY = Math.min(0.09D, (MIN_FLIGHT_HEIGHT - heightFromGround) * 0.12D);
        } else if (heightFromGround > MAX_FLIGHT_HEIGHT) {
            deltaY = -Math.min(0.08D, (heightFromGround - MAX_FLIGHT_HEIGHT) * 0.08D);
        } else {
            // Inside the band the step is capped to −0.035..0.045; desired 0.55 at height 0.85
            // gives −0.3 × 0.035 = −0.0105.
            deltaY = Math.max(-0.035D, Math.min(0.045D, (desiredHeight - heightFromGround) * 0.035D));
            // A sine bob of ±0.01, phased by field_6012 plus method_5628, keeps robots from
            // bobbing in step.
            deltaY += Math.sin((this.field_6012 + this.method_5628()) * 0.1D) * 0.010D;
        }

        class_243 velocity = this.method_18798();
        // The old vertical speed is scaled by 0.82 before adding deltaY, so corrections settle
        // instead of building up.
        this.method_18800(velocity.field_1352, velocity.field_1351 * 0.82D + deltaY, velocity.field_1350);
    }

    private double getDesiredFlightHeight() {
        // Any current target, alive or not, selects the combat height.
        if (this.method_5968() != null) {
            return COMBAT_FLIGHT_HEIGHT;
        }

        class_243 velocity = this.method_18798();
        // Horizontal speed squared over 0.0025 (speed over 0.05) or a navigation whose method_6357
        // returns false counts as moving.
        boolean movingHorizontally = velocity.field_1352 * velocity.field_1352
                + velocity.field_1350 * velocity.field_1350 > 0.0025D
                || !this.method_5942().method_6357();
        return movingHorizontally ? MOVING_FLIGHT_HEIGHT : PREFERRED_FLIGHT_HEIGHT;
    }

    private void tickSmileNetwork() {
        // The aura pulses only on the server and on interval ticks, and only from a living, bonded
        // robot that is neither downed nor recovering.
        if (this.method_37908().field_9236
                || !BondTypeSynergyHelper.isPassiveIntervalTick(this, SPEED_BUFF_INTERVAL_TICKS)
                || !this.method_5805()
                || !bondcraft$isTamed()
                || bondcraft$isDowned()
                || bondcraft$isRecovering()) {
            return;
        }

        // The query box is the robot's box grown by the adjusted range on every side, a cube
        // rather than a sphere.
        for (class_1309 target : this.method_37908().method_8390(
                class_1309.class,
                this.method_5829().method_1014(BondTypeSynergyHelper.applyPassiveAuraRange(this, SUPPORT_AURA_RANGE)),
                this::isSmileNetworkTarget
        )) {
            // Each matched mob gets field_5904 for 60 ticks at amplifier 0.
            target.method_6092(new class_1293(
                    class_1294.field_5904,
                    SPEED_BUFF_DURATION_TICKS,
                    0,
                    false,
                    true,
                    true
            ));
        }
    }

    private boolean isSmileNetworkTarget(class_1309 target) {
        // A recovering mob is refused before the shared rules run.
        if (target instanceof BondDownable downable && downable.bondcraft$isRecovering()) {
            return false;
        }
        return BondPassiveAuraTargeting.canTarget(this, target, SMILE_NETWORK_TARGET_RULES);
    }

    /**
     * Returns the nearest aura-eligible mob within a box grown 12 around the robot's block, or
     * null when the robot is wild or downed; on equal distances the first one found wins.
     */
    private class_1309 findSupportTarget() {
        if (!bondcraft$isTamed() || bondcraft$isDowned()) {
            return null;
        }

        class_1309 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_1309 target : this.method_37908().method_8390(
                class_1309.class,
                new class_238(this.method_24515()).method_1014(12.0D),
                this::isSmileNetworkTarget
        )) {
            double distance = this.method_5858(target);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = target;
            }
        }
        return best;
    }

    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        if (this.method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        // The owner must be a player in this same level; otherwise the robot neither follows nor
        // picks up the owner's targets.
        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();

        // The owner's attacker (revenge) is preferred over the owner's own target, and either must
        // be alive and pass method_18395.
        if (revenge != null && revenge.method_5805() && this.method_18395(revenge)) {
            this.method_5980(revenge);
        } else if (attack != null && attack.method_5805() && this.method_18395(attack)) {
            this.method_5980(attack);
        }

        // While the robot has a live target, combat is left to TypeSFlyingBumpGoal and no follow
        // or support move is issued.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        class_1309 supportTarget = findSupportTarget();
        // The robot flies to a support target only when it is more than 9 blocks away, so targets
        // already inside the aura are left alone.
        if (supportTarget != null && this.method_5858(supportTarget) > (SUPPORT_AURA_RANGE + 1.0D) * (SUPPORT_AURA_RANGE + 1.0D)) {
            this.method_5942().method_6337(
                    supportTarget.method_23317(),
                    getSmoothNavigationY(supportTarget.method_23318() + 0.55D),
                    supportTarget.method_23321(),
                    SUPPORT_NAV_SPEED
            );
            return;
        }

        double distance = this.method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);
        // Past 12 blocks the robot is moved straight to the follow point 0.55 up and navigation is
        // stopped.
        if (distance > 12.0D * 12.0D) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351 + 0.55D, pos.field_1350);
            this.method_5942().method_6340();
        } else if (distance > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(
                    pos.field_1352,
                    getSmoothNavigationY(pos.field_1351 + 0.55D),
                    pos.field_1350,
                    OWNER_NAV_SPEED
            );
        } else if (distance <= stop * stop) {
            this.method_5942().method_6340();
        }
    }

    /**
     * Caps each navigation request to 0.25 up or 0.06 down from the current Y; at Y 64, a target Y
     * of 66 becomes 64.25 and a target Y of 63 becomes 63.94.
     */
    private double getSmoothNavigationY(double targetY) {
        double maxStepUp = 0.25D;
        double maxStepDown = 0.06D;
        double delta = targetY - this.method_23318();
        return this.method_23318() + Math.max(-maxStepDown, Math.min(maxStepUp, delta));
    }

    private void startDelayedAttack(class_1309 target) {
        // Refuses while in reserve, downed, staying, already attacking or cooling down, so one
        // bump runs at a time.
        if (BondPartyManager.isReserve(this)
                || bondcraft$isDowned()
                || bondcraft$isStayMode()
                || isAttacking
                || attackCooldownTicks > 0) {
            return;
        }

        currentAttackPattern = TYPE_S_BUMP;
        attackAnimTicks = 0;
        lockedAttackTarget = target;
        isAttacking = true;
        // Cooldown starts with the attack, so it counts down while the animation plays.
        attackCooldownTicks = TYPE_S_BUMP.cooldownTicks();
        this.method_6104(class_1268.field_5808);
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = lockedAttackTarget;
        // Checks short-circuit in order; damage is only attempted after the range and targeting
        // checks pass.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && this.method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());
        // Particles and knockback apply only when doPatternHurtTarget reports that damage landed.
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }
    }

    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // A multiplier of exactly 1 uses the attack as is.
        if (damageMultiplier == 1.0f) {
            return this.method_6121(target);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return this.method_6121(target);
        }

        // The current base value is read instead of BASE_ATTACK_DAMAGE, since stat growth may have
        // changed it; base 4 with multiplier 0.5 attacks at 2.
        double original = attackDamage.method_6201();
        attackDamage.method_6192(original * damageMultiplier);
        try {
            return this.method_6121(target);
        } finally {
            // The finally block restores the base value even if the attack throws.
            attackDamage.method_6192(original);
        }
    }

    /**
     * The cooldown is left running, so an interrupted attack cannot start again at once.
     */
    private void clearPendingAttack() {
        currentAttackPattern = null;
        attackAnimTicks = 0;
        lockedAttackTarget = null;
        isAttacking = false;
    }

    private void enforceStayMode() {
        clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        // Horizontal speed is zeroed but vertical speed is kept, so the hover from
        // flightHeightTick keeps working.
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // A robot with no owner has no owner, so this is false for every player.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * A bonded robot takes its stats from BondStatGrowth; a wild one is set back to 36 max health
     * with current health capped, so 40 becomes 36.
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
                this.method_6033((float)WILD_MAX_HEALTH);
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
        // Timer setters floor negative ticks at 0.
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
        // Sets field_5960 at once rather than waiting for the next tick's mirror.
        this.field_6011.method_12778(RESERVE_MODE, reserveMode);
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
        // Resets the pose to field_18076 and rebuilds the bounding box at the current position
        // from the fixed size, then logs the reason.
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(method_18377(class_4050.field_18076).method_30231(
                this.method_23317(),
                this.method_23318(),
                this.method_23321()
        ));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // The bar sits 0.45 above the given entity's height.
        return entity.method_17682() + 0.45F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 256 is 16 squared, the same distance as FOLLOW_ATTACK_RANGE.
        return 256.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        // A wild robot never turns on players by this rule.
        return false;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Taking the maximum means a short stun never cuts a longer one short.
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.smile_network.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.smile_network.effect";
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
        // At most one level per call, and surplus exp is dropped: exp 8 of 10 plus 5 gives a
        // level, exp 0, and a requirement of 10 plus the increment.
        if (bondExp >= bondRequiredExp) {
            int oldLevel = bondLevel;
            bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, bondLevel + 1);
            bondExp = 0;
            bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            // Stats grow before the health sync, so the party sees the new max health.
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // Required exp is left unchanged; callers set it separately.
        bondLevel = BondLeveling.clampLevel(level);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // Depends on the current level, so set the level before the exp when restoring both.
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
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
        return BondMobClass.MEDIUM;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.MACHINE);
    }

    @Override
    protected class_3414 method_5994() {
        // No ambient or death sound; the hurt sound is field_15115.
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
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Loops the moving animation while state reports movement and the idle animation
        // otherwise, with a transition of 0.
        controllers.add(new AnimationController(this, "controller", 0, state -> {
            if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_022_Fry"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_022_Idle"));
            }

            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Combat goal: faces the target, flies toward it until the bump can start, then stops and
     * starts the attack.
     */
    private static class TypeSFlyingBumpGoal extends class_1352 {
        private final SmileRobotTypeSEntity robot;

        private TypeSFlyingBumpGoal(SmileRobotTypeSEntity robot) {
            this.robot = robot;
            // Claims two control flags, so goals needing either of them cannot run alongside it.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1309 target = robot.method_5968();
            // Runs only while the target is alive and still passes the robot's targeting rules.
            return target != null && target.method_5805() && robot.method_18395(target);
        }

        @Override
        public void method_6268() {
            class_1309 target = robot.method_5968();
            if (target == null) {
                return;
            }

            robot.method_5988().method_6226(target, 30.0F, 30.0F);

            // The goal keeps looking at the target but issues no moves during a bump.
            if (robot.isAttacking) {
                return;
            }

            if (BondMeleeHitbox.canStartAttack(robot, target, TYPE_S_BUMP)) {
                robot.method_5942().method_6340();
                // In range, navigation stops every tick, but an attack starts only when cooldown
                // and stun are clear and method_6057 holds for the target.
                if (robot.attackCooldownTicks <= 0 && !robot.bondcraft$isHurtStunned() && robot.method_6057(target)) {
                    robot.startDelayedAttack(target);
                }
            } else {
                // Out of range, the robot approaches a point 0.75 above the target, with the climb
                // or descent per request capped by getSmoothNavigationY.
                robot.method_5942().method_6337(
                        target.method_23317(),
                        robot.getSmoothNavigationY(target.method_23318() + 0.75D),
                        target.method_23321(),
                        COMBAT_NAV_SPEED
                );
            }
        }
    }
}
