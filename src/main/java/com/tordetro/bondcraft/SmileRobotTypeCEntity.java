/*
 * Implements a robot mob that a player binds with a certificate item. After that it follows its
 * owner, fights alongside them, levels up from experience, and while tamed and in standby it grows
 * one nearby crop each interval. Each tick runs in a fixed order: sync reserve state, run one-time
 * dimension setup, count down timers, handle the downed and reserve states, run the crop passive,
 * enforce stay mode, and only then do targeting, the melee swing and owner following. Flags that
 * both sides read are stored through the keys registered in method_5693. Level and experience live
 * in plain fields that are written to the save tag together with the shared Bond helpers' data.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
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
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2256;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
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
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Most behaviour is delegated to static Bond helper classes, which call back into the bondcraft$
 * accessors below, so every accessor must read and write the same keys and fields that this class
 * ticks and saves.
 */
public class SmileRobotTypeCEntity extends class_1314
                implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondLevelEntity,
                                BondMobInfo, BondStayMode, BondDownable,
                                BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity,
                                BondWildPlayerAggression {
        /**
         * A wild robot is pinned to WILD_MAX_HEALTH by updateMaxHealthForTamedState.
         * BONDED_MAX_HEALTH is only reported through bondcraft$getBaseMaxHealth for the tamed stat
         * path.
         */
        private static final double WILD_MAX_HEALTH = 39.0;
        private static final double BONDED_MAX_HEALTH = 26.0;
        private static final double BASE_ATTACK_DAMAGE = 4.0;
        private static final double BASE_ARMOR = 2.0;
        private static final double BASE_MOVEMENT_SPEED = 0.26;
        private static final double BASE_KNOCKBACK_RESISTANCE = 0.20;
        private static final double FOLLOW_ATTACK_RANGE = 16.0;
        /**
         * The crop passive fires on ticks that BondTypeSynergyHelper accepts for a 400-tick
         * interval. It looks within a sphere of radius 4 around the robot, clipped to two blocks
         * above and below.
         */
        private static final int WATER_SUPPLY_INTERVAL_TICKS = 400;
        private static final int WATER_SUPPLY_RADIUS = 4;

        static final float HITBOX_WIDTH = 1.10F;
        static final float HITBOX_HEIGHT = 1.40F;
        private static final float EYE_HEIGHT = 1.05F;
        /**
         * This is the only attack pattern the robot uses. startDelayedAttack assigns it, its
         * cooldown feeds the melee goal, its reach feeds BondMeleeHitbox.startReachSqr, and its
         * single hit frame is what tickMeleeAttack applies.
         */
        private static final AttackPattern WATER_CARRIER_BUMP = new AttackPattern(
                        "water_carrier_bump",
                        "fallback/swing",
                        2.0,
                        5,
                        16,
                        28,
                        List.of(new HitFrame(8, 1.0F, 0.0, 0.0, 0.0)));

        /**
         * Each key is registered against this class and given a default in method_5693. Every
         * getter and setter further down goes through field_6011 with one of these keys, so a
         * value set on one side is read back through the same key.
         */
        private static final class_2940<Boolean> TAMED =
                        class_2945.method_12791(SmileRobotTypeCEntity.class, class_2943.field_13323);
        private static final class_2940<Optional<UUID>> OWNER_UUID =
                        class_2945.method_12791(SmileRobotTypeCEntity.class, class_2943.field_13313);
        private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
                        class_2945.method_12791(SmileRobotTypeCEntity.class, class_2943.field_13327);
        private static final class_2940<Boolean> STAY_MODE =
                        class_2945.method_12791(SmileRobotTypeCEntity.class, class_2943.field_13323);
        private static final class_2940<Boolean> DOWNED =
                        class_2945.method_12791(SmileRobotTypeCEntity.class, class_2943.field_13323);
        private static final class_2940<Integer> RECOVER_TIMER =
                        class_2945.method_12791(SmileRobotTypeCEntity.class, class_2943.field_13327);
        private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
                        class_2945.method_12791(SmileRobotTypeCEntity.class, class_2943.field_13327);
        private static final class_2940<Boolean> RESERVE_MODE =
                        class_2945.method_12791(SmileRobotTypeCEntity.class, class_2943.field_13323);
        private static final class_2940<Optional<UUID>> ALLY_ID =
                        class_2945.method_12791(SmileRobotTypeCEntity.class, class_2943.field_13313);

        /**
         * Progression state is held in plain fields rather than keys, so it persists only through
         * method_5652 and method_5749 and is changed only by the level methods near the end of the
         * class.
         */
        private int bondLevel = BONDCRAFT_MIN_LEVEL;
        private int bondExp = BONDCRAFT_INITIAL_EXP;
        private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

        /**
         * These four fields describe one swing in progress. startDelayedAttack fills them all and
         * clearPendingAttack resets them all, so currentAttackPattern is non-null exactly while
         * isAttacking is true.
         */
        private AttackPattern currentAttackPattern;
        private int attackAnimTicks;
        private class_1309 lockedAttackTarget;
        private boolean isAttacking;
        /**
         * The stun countdown is a plain field, unlike the hurt highlight. It is not among the
         * registered keys and is not written to the save tag.
         */
        private int hurtStunTicks;
        /**
         * Starts false for each new instance, so the first tick on either side runs
         * BondEntityDimensions.reset once and then sets it.
         */
        private boolean bondcraftDimensionsFixed;

        private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

        public SmileRobotTypeCEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
                super(entityType, level);
        }

        @Override
        protected void method_5693() {
                // Every key declared above must get a default here. A key used by a getter without
                // one would have no starting value for field_6011 to return.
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
                // Goal priorities are 0, 2, 6, 8 and 8. The custom melee goal at 2 does not deal
                // damage itself; it only starts a swing, and the damage comes later from
                // tickMeleeAttack's hit frame.
                this.field_6201.method_6277(0, new class_1347(this));
                this.field_6201.method_6277(2, new SmileRobotTypeCMeleeAttackGoal(this, 1.0, false));
                this.field_6201.method_6277(6, new class_1394(this, 0.8));
                this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
                this.field_6201.method_6277(8, new class_1376(this));
                this.field_6185.method_6277(1, new class_1399(this));
        }

        public static class_5132.class_5133 createAttributes() {
                // These are the wild base values. For a tamed robot, BondStatGrowth.apply can
                // change them, and an untamed one has its max health reset to WILD_MAX_HEALTH on
                // load and contract checks.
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
                // Whether the robot may despawn is left entirely to BondCraftSpawnRules; the
                // distance argument is not used.
                return BondCraftSpawnRules.canDespawnNaturally(this);
        }

        @Override
        public class_4048 method_18377(class_4050 pose) {
                // The same 1.10 by 1.40 size is returned for every pose, and
                // bondcraft$fixDimensions rebuilds the box from it.
                return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
        }

        @Override
        protected float method_18394(class_4050 pose, class_4048 dimensions) {
                return EYE_HEIGHT;
        }

        public static boolean canSpawn(
                        class_1299<SmileRobotTypeCEntity> entityType,
                        class_1936 level,
                        class_3730 spawnType,
                        class_2338 pos,
                        class_5819 random) {
                return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
        }

        @Override
        protected class_3414 method_5994() {
                return null;
        }

        @Override
        protected class_3414 method_6011(class_1282 damageSource) {
                return null;
        }

        @Override
        protected class_3414 method_6002() {
                return null;
        }

        @Override
        public void method_5652(class_2487 tag) {
                // The Bond helper data is written after super's data, followed by the three
                // progression ints. method_5749 reads the same names, so any renamed key must
                // change in both methods.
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
                // The tame data loads before updateMaxHealthForTamedState runs at the end, because
                // that method branches on bondcraft$isTamed.
                bondcraft$loadTameData(tag);
                bondcraft$loadAllyIdentityData(tag);
                bondcraft$loadStayModeData(tag);
                bondcraft$loadDownedData(tag);
                bondcraft$loadReserveModeData(tag);
                // Stored values are sanitised on load. For example, a BondcraftExp of -5 becomes 0
                // and a BondcraftRequiredExp of 0 becomes 1, while a missing level falls back to
                // BONDCRAFT_MIN_LEVEL.
                this.bondLevel = tag.method_10545("BondcraftLevel")
                                ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel"))
                                : BONDCRAFT_MIN_LEVEL;
                this.bondExp = tag.method_10545("BondcraftExp")
                                ? Math.max(0, tag.method_10550("BondcraftExp"))
                                : BONDCRAFT_INITIAL_EXP;
                // When the tag has no required-exp entry, the value is derived from the already
                // loaded level, which is why the level is read first.
                this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                                : BondLeveling.getRequiredExpForLevel(this.bondLevel);
                // At the max level, any stored experience is dropped so that it matches what
                // bondcraft$addExp and bondcraft$setExp allow.
                if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
                        this.bondExp = 0;
                }
                // Reapplies the health rule for the loaded tamed state, then resets the size with
                // the "load" label.
                updateMaxHealthForTamedState("load");
                BondEntityDimensions.reset(this, "load");
        }

        @Override
        public class_1269 method_5992(class_1657 player, class_1268 hand) {
                // Three handlers are tried in order: stay toggle, status display, then the
                // certificate. A result other than field_5811 from either helper ends the
                // interaction, so stay toggling takes precedence over the certificate.
                class_1269 stay = BondStayMode.tryToggleStayMode(this, player, hand);
                if (stay != class_1269.field_5811) {
                        return stay;
                }

                class_1269 status = BondStatusDisplay.tryShowStatus(this, player, hand);
                if (status != class_1269.field_5811) {
                        return status;
                }

                class_1799 stack = player.method_5998(hand);
                // Only the SMILE_ROBOT_TYPE_C_BOND_CERTIFICATE item leads into the contract. Any
                // other stack falls through to super's handling.
                if (stack.method_31574(ModItems.SMILE_ROBOT_TYPE_C_BOND_CERTIFICATE) == false) {
                        return super.method_5992(player, hand);
                }
                // The contract runs only when field_9236 is false, the side that method_5773
                // labels "server". The other side skips straight to returning field_5812.
                if (!this.method_37908().field_9236) {
                        // An already tamed robot cannot be re-contracted. Only the message differs
                        // between its owner and another player, and no item is consumed.
                        if (this.bondcraft$isTamed()) {
                                player.method_43496(class_2561.method_43471(this.isOwner(player)
                                                ? "message.bondcraft.contract.already_tamed"
                                                : "message.bondcraft.contract.not_owner"));
                                return class_1269.field_5812;
                        }
                        // A full party rejects the contract before any state changes, so the robot
                        // stays wild and the certificate is kept.
                        if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                                return class_1269.field_5812;
                        }

                        // The owner and tamed flag are set before updateMaxHealthForTamedState,
                        // because that method takes the tamed branch only once bondcraft$isTamed
                        // returns true.
                        this.bondcraft$setOwnerUuid(player.method_5667());
                        this.bondcraft$setTamed(true);
                        this.bondcraft$getOrCreateAllyId();
                        this.updateMaxHealthForTamedState("contract");
                        BondEntityDimensions.reset(this, "contract");
                        // The party slot and the particles are each guarded by a type check, so a
                        // player or level of another type still gets tamed but skips that step.
                        if (player instanceof class_3222 serverPlayer) {
                                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
                        }
                        if (this.method_37908() instanceof class_3218 serverLevel) {
                                serverLevel.method_14199(
                                                class_2398.field_11201,
                                                this.method_23317(),
                                                this.method_23318() + 0.9,
                                                this.method_23321(),
                                                6,
                                                0.35,
                                                0.40,
                                                0.35,
                                                0.0);
                        }
                        // Clears any target the robot held while wild and stops its current
                        // navigation, so it does not keep attacking or walking toward an earlier
                        // goal.
                        this.method_5980(null);
                        this.method_5942().method_6340();
                        // The certificate is consumed only when the player's
                        // method_31549().field_7477 is false.
                        if (!player.method_31549().field_7477) {
                                stack.method_7934(1);
                        }
                        player.method_43496(class_2561.method_43469(
                                        "message.bondcraft.contract.success",
                                        BondMobNames.displayName(this)));
                }
                return class_1269.field_5812;
        }

        @Override
        public boolean method_5643(class_1282 damageSource, float amount) {
                // A downed robot takes no damage at all and reports the hit as not applied.
                if (this.bondcraft$isDowned()) {
                        return false;
                }

                // Damage is adjusted first, and both down checks see the adjusted amount. For
                // example, if adjustIncomingDamage halves a 20 hit to 10, the checks compare
                // against 10.
                amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
                // With down immunity active, a hit that would down the robot instead leaves it at
                // exactly 1 health. super is skipped, so there is no retargeting and no stun.
                if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
                        this.method_6033(1.0F);
                        BondPartyManager.syncAllyHealth(this, "entity_damage");
                        this.bondcraft$setHurtHighlightTicks(20);
                        return true;
                }
                // A lethal hit on a robot that may be downed sends it into the downed state
                // instead of dying, and the return is true as for a normal hit.
                if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
                        BondDownable.down(this);
                        BondPartyManager.syncAllyHealth(this, "entity_damage");
                        this.bondcraft$setHurtHighlightTicks(20);
                        return true;
                }

                // Retargeting, health sync, the 20-tick highlight and the stun run only when super
                // reports the hit as applied.
                boolean wasHurt = super.method_5643(damageSource, amount);
                if (wasHurt) {
                        BondWildTargeting.updateTargetOnDamage(this, damageSource);
                        BondPartyManager.syncAllyHealth(this, "entity_damage");
                        this.bondcraft$setHurtHighlightTicks(20);
                        this.bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
                }
                return wasHurt;
        }

        @Override
        public void method_6025(float amount) {
                // Every heal is pushed to the party view after super applies it.
                super.method_6025(amount);
                BondPartyManager.syncAllyHealth(this, "entity_heal");
        }

        @Override
        public boolean method_18395(class_1309 target) {
                // These checks refuse any target while the robot is in reserve, downed or staying,
                // and refuse targets that are themselves downed, before any owner or wild rule is
                // checked.
                if (BondDownedTargeting.isDownedTarget(target)
                                || BondPartyManager.isReserve(this)
                                || this.bondcraft$isDowned()
                                || this.bondcraft$isStayMode()) {
                        return false;
                }
                // A tamed robot never targets its owner or another tameable with the same owner,
                // even if BondWildTargeting would allow it.
                if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player)) {
                        return false;
                }
                if (this.bondcraft$isTamed() && target instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) {
                        return false;
                }
                // A wild robot can be allowed targets beyond super's rule. If canWildAttack is
                // false, the result still falls back to super.
                if (BondWildTargeting.canWildAttack(this, target)) {
                        return true;
                }
                return super.method_18395(target);
        }

        @Override
        public boolean method_5722(class_1297 entity) {
                // A tamed robot counts its owner and its owner's other tameables as allied.
                // Everything else is decided by super.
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
                // Reserve state is synced from the party before super's tick, so the rest of this
                // tick sees the current RESERVE_MODE.
                if (!this.method_37908().field_9236) {
                        BondPartyManager.syncReserveState(this);
                }

                super.method_5773();
                // field_5960 is reassigned after super on every tick, so it follows RESERVE_MODE
                // whatever value super's tick left in it.
                this.field_5960 = bondcraft$isReserveMode();

                if (!bondcraftDimensionsFixed) {
                        // Runs once per instance on each side, labelled by field_9236, because
                        // bondcraftDimensionsFixed is per-object and not saved.
                        BondEntityDimensions.reset(this, this.method_37908().field_9236
                                        ? "client_initial_tick"
                                        : "server_initial_tick");
                        bondcraftDimensionsFixed = true;
                }

                if (bondcraft$getHurtHighlightTicks() > 0) {
                        bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
                }
                // While stunned, movement is damped every tick until the counter reaches 0. The
                // melee goal also refuses to start swings during this time.
                if (hurtStunTicks > 0) {
                        hurtStunTicks--;
                        BondHurtReaction.dampMovement(this);
                }
                // Timers tick and recovery is tried before the downed check below, so a robot that
                // recovers on this tick resumes normal behaviour in the same tick.
                BondDownable.tickTimers(this);
                BondDownable.recoverIfReady(this);
                // A downed robot abandons any swing and stops acting; nothing below runs,
                // including the crop passive.
                if (this.bondcraft$isDowned()) {
                        this.clearPendingAttack();
                        BondDownable.stopActions(this);
                        return;
                }
                // Reserve members also abandon swings and skip the crop passive, targeting and
                // following.
                if (bondcraft$isReserveMode()) {
                        clearPendingAttack();
                        BondPartyManager.stopReserveActions(this);
                        return;
                }
                // The crop passive runs before the stay check, so a staying robot still grows
                // crops; a downed or reserve robot does not.
                tickWaterSupplyAi();
                if (this.bondcraft$isStayMode()) {
                        this.enforceStayMode();
                        return;
                }
                // Targets are cleaned and refreshed before the swing advances, so a hit frame on
                // this tick sees the already updated state.
                BondWildTargeting.clearInvalidTarget(this);
                BondWildTargeting.updateNearestPlayerTarget(this);
                BondDownedTargeting.clearDownedTarget(this);
                tickMeleeAttack();
                tickOwnerFollowAndTargets();
        }

        private void tickWaterSupplyAi() {
                // Every condition must pass: server side, method_5805 true, tamed, STANDBY mode,
                // not downed or recovering, no combat cooldown, and an interval tick. The crop
                // step therefore runs at most once per accepted tick.
                if (this.method_37908().field_9236
                                || !this.method_5805()
                                || !this.bondcraft$isTamed()
                                || this.bondcraft$getBehaviorMode() != BondBehaviorMode.STANDBY
                                || this.bondcraft$isDowned()
                                || this.bondcraft$isRecovering()
                                || BondDownedTargeting.isCombatReenableCoolingDown(this)
                                || !BondTypeSynergyHelper.isPassiveIntervalTick(
                                                this,
                                                WATER_SUPPLY_INTERVAL_TICKS)) {
                        return;
                }
                growOneRandomCrop();
        }

        private void growOneRandomCrop() {
                List<class_2338> candidates = new ArrayList<>();
                class_2338 center = this.method_24515();
                // Scans a 9 by 5 by 9 box around the robot, 405 positions, and keeps only those
                // within squared distance 16 of the centre that hold a growable crop.
                class_2338.method_10097(
                                center.method_10069(-WATER_SUPPLY_RADIUS, -2, -WATER_SUPPLY_RADIUS),
                                center.method_10069(WATER_SUPPLY_RADIUS, 2, WATER_SUPPLY_RADIUS))
                                .forEach(pos -> {
                                        // The distance is squared and compared with 4 times 4. For
                                        // example, an offset of (3, 2, 2) gives 9 + 4 + 4 = 17, so
                                        // that corner is skipped even though it is inside the box.
                                        if (pos.method_10262(center) <= WATER_SUPPLY_RADIUS * (double) WATER_SUPPLY_RADIUS
                                                        && isWaterSupplyCropGrowable(this.method_37908().method_8320(pos))) {
                                                candidates.add(pos.method_10062());
                                        }
                                });
                // If no crop qualifies, the interval passes with no effect.
                if (candidates.isEmpty()) {
                        return;
                }
                // One candidate is chosen uniformly, since method_43048 is given the list size as
                // its bound, so only one crop grows per interval however many qualify.
                class_2338 selected = candidates.get(this.method_6051().method_43048(candidates.size()));
                // The state is read again, and the age and max checks are repeated on it, before
                // anything is written.
                class_2680 state = this.method_37908().method_8320(selected);
                class_2758 ageProperty = getAgeProperty(state);
                if (ageProperty == null) {
                        return;
                }
                int age = state.method_11654(ageProperty);
                int maxAge = getMaxAge(ageProperty);
                if (age >= maxAge) {
                        return;
                }
                // Raises the age by exactly one step, for example 3 to 4 on a crop whose highest
                // age is 7, and writes with flag 2.
                this.method_37908().method_8652(
                                selected,
                                state.method_11657(ageProperty, age + 1),
                                2);
        }

        private boolean isWaterSupplyCropGrowable(class_2680 state) {
                class_2248 block = state.method_26204();
                // These eleven blocks are excluded before any age check, even if they carry an age
                // property.
                if (block == class_2246.field_10424
                                || block == class_2246.field_10211
                                || block == class_2246.field_10108
                                || block == class_2246.field_10302
                                || block == class_2246.field_10597
                                || block == class_2246.field_28675
                                || block == class_2246.field_28676
                                || block == class_2246.field_28681
                                || block == class_2246.field_28680
                                || block == class_2246.field_10479
                                || block == class_2246.field_10214) {
                        return false;
                }

                // Beyond the exclusions, a block qualifies only if it has an "age" integer
                // property and is a class_2302 instance, field_9974, or a class_2256 instance. Its
                // current age must also be below the highest value.
                class_2758 ageProperty = getAgeProperty(state);
                if (ageProperty == null
                                || !(block instanceof class_2302
                                                || block == class_2246.field_9974
                                                || block instanceof class_2256)) {
                        return false;
                }
                return state.method_11654(ageProperty) < getMaxAge(ageProperty);
        }

        private class_2758 getAgeProperty(class_2680 state) {
                // Returns the first integer property named "age", or null when the state has none.
                // Both callers treat null as not growable.
                for (class_2769<?> property : state.method_28501()) {
                        if (property instanceof class_2758 integerProperty && "age".equals(property.method_11899())) {
                                return integerProperty;
                        }
                }
                return null;
        }

        private int getMaxAge(class_2758 ageProperty) {
                // Takes the largest of the property's allowed values; for values 0 through 7 the
                // result is 7. An empty value set would give 0, so every age would count as fully
                // grown.
                int maxAge = 0;
                for (Integer value : ageProperty.method_11898()) {
                        maxAge = Math.max(maxAge, value);
                }
                return maxAge;
        }

        private void tickMeleeAttack() {
                // Runs only while a swing is active, and advances it by one tick per call.
                if (!isAttacking || currentAttackPattern == null) {
                        return;
                }

                class_243 velocity = this.method_18798();
                // During a swing, horizontal velocity is multiplied by 0.45 each tick while
                // vertical velocity is kept. For example, 0.2 becomes 0.09 and then 0.0405.
                this.method_18799(velocity.method_18805(0.45, 1.0, 0.45));
                // The counter is incremented before hit frames are compared. A swing starts at 0,
                // so a frame with tick 1 fires on the first tick after startDelayedAttack.
                attackAnimTicks++;

                // Hit frames are applied only where field_9236 is false, but the counter and the
                // slowdown run on both sides.
                if (!this.method_37908().field_9236) {
                        for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                                if (hitFrame.tick() == attackAnimTicks) {
                                        applyAttackHitFrame(hitFrame);
                                }
                        }
                }

                // The swing ends once the counter reaches totalAnimTicks. Any hit frame whose tick
                // is above that value would never fire.
                if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
                        clearPendingAttack();
                }
        }

        private void applyAttackHitFrame(HitFrame hitFrame) {
                class_1309 target = lockedAttackTarget;
                // The checks short-circuit in order: the locked target is present, method_5805
                // holds, it is not downed, it is in the pattern's hitbox, method_18395 still
                // accepts it, and only then is damage dealt. Going into stay, reserve or downed
                // mid-swing therefore cancels the hit.
                boolean hit = target != null
                                && target.method_5805()
                                && !BondDownedTargeting.isDownedTarget(target)
                                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                                && this.method_18395(target)
                                && doPatternHurtTarget(target, hitFrame.damageMultiplier());
                // Particles and knockback need damage to have actually been applied, not just a
                // target in range.
                if (hit) {
                        BondHitParticles.spawnAttackPatternHit(this, target);
                        BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
                }
        }

        private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
                // The damage attribute is changed only for a multiplier other than exactly 1.0, so
                // the common case calls method_6121 directly.
                if (damageMultiplier == 1.0F) {
                        return this.method_6121(target);
                }

                class_1324 attackDamage = this.method_5996(class_5134.field_23721);
                // Without a damage attribute the multiplier is ignored and the hit is unscaled.
                if (attackDamage == null) {
                        return this.method_6121(target);
                }

                // The base value is scaled for this one call only. For example, a base of 4.0 with
                // multiplier 1.5 becomes 6.0 for the hit and then returns to 4.0.
                double original = attackDamage.method_6201();
                attackDamage.method_6192(original * damageMultiplier);
                // The finally block restores the base even if method_6121 throws, so a failing hit
                // cannot leave the attribute scaled.
                try {
                        return this.method_6121(target);
                } finally {
                        attackDamage.method_6192(original);
                }
        }

        private void startDelayedAttack(class_1309 target) {
                // A new swing is refused while one is running, as well as in reserve, downed or
                // stay mode. An ongoing swing is never restarted or retargeted by a second call.
                if (BondPartyManager.isReserve(this)
                                || this.bondcraft$isDowned()
                                || this.bondcraft$isStayMode()
                                || isAttacking) {
                        return;
                }

                // The target is locked when the swing starts, so the hit frame strikes this entity
                // even if the robot's current target changes mid-swing.
                currentAttackPattern = WATER_CARRIER_BUMP;
                attackAnimTicks = 0;
                lockedAttackTarget = target;
                isAttacking = true;
                this.method_6104(class_1268.field_5808);
        }

        private boolean isAttackInProgress() {
                return isAttacking;
        }

        /**
         * Called when a swing completes and whenever the robot is downed, in reserve or in stay
         * mode, so a half-finished swing never resumes later.
         */
        private void clearPendingAttack() {
                currentAttackPattern = null;
                attackAnimTicks = 0;
                lockedAttackTarget = null;
                isAttacking = false;
        }

        private void tickOwnerFollowAndTargets() {
                UUID ownerUuid = this.bondcraft$getOwnerUuid();
                // Following happens only where field_9236 is false, for a tamed robot with a
                // stored owner UUID.
                if (this.method_37908().field_9236 || !this.bondcraft$isTamed() || ownerUuid == null) {
                        return;
                }

                // The owner is looked up by UUID in the robot's level, and nothing happens if they
                // are not found there.
                class_1657 owner = this.method_37908().method_18470(ownerUuid);
                if (owner == null) {
                        return;
                }

                // The owner's method_6065 entity is preferred over method_6052. Each is adopted
                // only if method_5805 holds and method_18395 accepts it, so owner-side and downed
                // targets are ignored here.
                class_1309 revenge = owner.method_6065();
                class_1309 attack = owner.method_6052();
                if (revenge != null && revenge.method_5805() && this.method_18395(revenge)) {
                        this.method_5980(revenge);
                } else if (attack != null && attack.method_5805() && this.method_18395(attack)) {
                        this.method_5980(attack);
                }

                // A robot with a live target does no following, leaving movement to the melee
                // goal.
                if (this.method_5968() != null && this.method_5968().method_5805()) {
                        return;
                }

                // Distances are squared. If followDistance gave 6 and stopDistance 3, then d = 50
                // paths toward the owner, d = 20 changes nothing, and d = 9 stops navigation.
                double d = this.method_5858(owner);
                double follow = BondFollowDistances.followDistance(this);
                double stop = BondFollowDistances.stopDistance(this);
                // Teleport to the owner when more than 12 blocks away.
                if (d > 144.0) {
                        // Beyond 144, the robot is placed directly at the follow position and any
                        // old path is dropped.
                        class_243 pos = BondFollowDistances.followPosition(this, owner);
                        this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
                        this.method_5942().method_6340();
                } else if (d > follow * follow) {
                        class_243 pos = BondFollowDistances.followPosition(this, owner);
                        this.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.0);
                } else if (d <= stop * stop) {
                        this.method_5942().method_6340();
                }
        }

        private void enforceStayMode() {
                // Clears the swing on both sides but clears the target only where field_9236 is
                // false. Horizontal velocity is zeroed while vertical velocity is kept, so the
                // robot can still fall.
                this.clearPendingAttack();
                if (!this.method_37908().field_9236) {
                        this.method_5980(null);
                }
                this.method_5942().method_6340();
                this.method_18800(0.0, this.method_18798().field_1351, 0.0);
        }

        private boolean isOwner(class_1657 player) {
                // An untamed robot has no owner UUID, so isOwner is false for every player.
                UUID ownerUuid = this.bondcraft$getOwnerUuid();
                return ownerUuid != null && ownerUuid.equals(player.method_5667());
        }

        private void updateMaxHealthForTamedState(String source) {
                // For a tamed robot, max health is left to BondStatGrowth.apply with false as its
                // second argument, the level-up path passes true.
                if (this.bondcraft$isTamed()) {
                        BondStatGrowth.apply(this, false, source);
                        return;
                }

                // For a wild robot, the base max health is reset to 39, and current health above
                // it is cut down; for example, 45 becomes 39.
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
                // These accessors are the only path to the registered keys. The helper classes
                // read and change state through them rather than through the keys.
                return this.field_6011.method_12789(TAMED);
        }

        @Override
        public UUID bondcraft$getOwnerUuid() {
                // An empty Optional in OWNER_UUID comes back as null, which callers treat as
                // having no owner.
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
                // Both timers clamp negative input to 0, so BondDownable can subtract freely
                // without storing a negative value.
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
                // field_5960 is updated together with RESERVE_MODE here, so it matches immediately
                // rather than on the next tick.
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
                // Not clamped. method_5773 only decrements while the value is above 0, so a
                // negative value would just stay as it is.
                this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
        }

        @Override
        public void bondcraft$fixDimensions(String source) {
                // Resets to the standing pose field_18076 and then rebuilds the box from the fixed
                // hitbox at the current position. BondEntityDimensions.log records which caller
                // triggered it.
                this.method_7217(false);
                this.method_18380(class_4050.field_18076);
                this.method_18382();
                this.method_23311();
                this.method_5857(this.method_18377(class_4050.field_18076).method_30231(
                                this.method_23317(),
                                this.method_23318(),
                                this.method_23321()));
                BondEntityDimensions.log(this, source);
        }

        @Override
        public float method_51152() {
                // Places this at one block above method_17682.
                return this.method_17682() + 1.0F;
        }

        @Override
        public float bondcraft$getHealthBarYOffset(class_1309 entity) {
                // Uses the height of the entity passed in, not this robot's own height.
                return entity.method_17682() + 1.0F;
        }

        @Override
        public double bondcraft$getWildTargetClearRangeSqr() {
                // 256 is 16 squared, the squared distance used by the shared wild-targeting logic.
                return 256.0;
        }

        @Override
        public boolean bondcraft$isWildPlayerAggressive() {
                // Reports that the shared wild-player aggression logic should not treat this robot
                // as aggressive.
                return false;
        }

        @Override
        public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
                // Stuns keep the larger value, so a short stun never cuts a longer one. For
                // example, 10 remaining ticks and a new 5 leave 10.
                hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
                BondHurtReaction.log(this, source, hurtStunTicks);
        }

        @Override
        public boolean bondcraft$isHurtStunned() {
                return hurtStunTicks > 0;
        }

        @Override
        public String bondcraft$getPassiveNameKey() {
                return "passive.bondcraft.water_supply_ai.name";
        }

        @Override
        public String bondcraft$getPassiveEffectKey() {
                return "passive.bondcraft.water_supply_ai.effect";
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
                // Zero or negative amounts are ignored, and so is any gain at the max level.
                if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
                        return;
                }

                bondExp += amount;
                // At most one level is gained per call, and leftover experience is discarded. For
                // example, 90 of 100 plus 30 reaches 120, so the level rises, experience resets to
                // 0, and the extra 20 is lost.
                if (bondExp >= bondRequiredExp) {
                        int oldLevel = bondLevel;
                        bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, bondLevel + 1);
                        bondExp = 0;
                        // The requirement grows by a fixed increment from its current value rather
                        // than being recomputed from the level table.
                        bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
                        BondStatGrowth.apply(this, true, "level_up");
                        BondPartyManager.syncAllyHealth(this, "level_up");
                        BondLevelUpNotifier.notifyOwner(this, oldLevel, bondLevel);
                }
        }

        @Override
        public void bondcraft$setLevel(int level) {
                // The level is clamped. Reaching the max level also clears experience, matching
                // the rule in method_5749.
                bondLevel = BondLeveling.clampLevel(level);
                if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
                        bondExp = 0;
                }
        }

        @Override
        public void bondcraft$setExp(int exp) {
                // At the max level, experience is always stored as 0. Otherwise negative input
                // becomes 0.
                bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
        }

        @Override
        public void bondcraft$setRequiredExp(int requiredExp) {
                // The requirement is kept at 1 or more, so bondExp >= bondRequiredExp cannot hold
                // for an empty bar at 0.
                bondRequiredExp = Math.max(1, requiredExp);
        }

        @Override
        public double bondcraft$getBaseMaxHealth() {
                // This is the tamed base health, lower than WILD_MAX_HEALTH.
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
                // Set.of returns a single-type set here.
                return Set.of(BondMobType.MACHINE);
        }

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
                // One controller picks between two looping clips each frame, walk while
                // state.isMoving() is true and idle otherwise. No clip is tied to the melee swing.
                controllers.add(new AnimationController<>(this, "controller", 0, state -> {
                        if (state.isMoving()) {
                                return state.setAndContinue(RawAnimation.begin().thenLoop("BC_037_Walk"));
                        }
                        return state.setAndContinue(RawAnimation.begin().thenLoop("BC_037_Idle"));
                }));
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
                return cache;
        }

        /**
         * Wraps the stock melee goal so that, instead of hitting at once, it starts the robot's
         * timed swing, which tickMeleeAttack then plays out.
         */
        private static class SmileRobotTypeCMeleeAttackGoal extends class_1366 {
                private final SmileRobotTypeCEntity robot;

                SmileRobotTypeCMeleeAttackGoal(
                                SmileRobotTypeCEntity robot,
                                double speedModifier,
                                boolean followingTargetEvenIfNotSeen) {
                        super(robot, speedModifier, followingTargetEvenIfNotSeen);
                        this.robot = robot;
                }

                @Override
                protected int method_28349() {
                        // The goal's cooldown comes from WATER_CARRIER_BUMP, so changing the
                        // pattern changes how often swings can start.
                        return WATER_CARRIER_BUMP.cooldownTicks();
                }

                @Override
                protected void method_6288(class_1309 target, double distanceSqr) {
                        // No new swing starts while one is running or while the robot is stunned,
                        // even if it is in reach.
                        if (this.robot.isAttackInProgress() || this.robot.bondcraft$isHurtStunned()) {
                                return;
                        }

                        // A swing starts only within the pattern's squared start reach and when
                        // method_28347 allows it. method_28346 runs just before
                        // startDelayedAttack.
                        if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                                this.method_28346();
                                this.robot.startDelayedAttack(target);
                        }
                }

                @Override
                protected double method_6289(class_1309 target) {
                        // Reach is taken from the pattern and the target's hitbox, not from the
                        // robot's own width.
                        return BondMeleeHitbox.startReachSqr(WATER_CARRIER_BUMP, target);
                }
        }
}
