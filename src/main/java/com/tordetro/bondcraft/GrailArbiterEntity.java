/*
 * Runs a large mob that is either wild or bonded to one player, and switches all of its behaviour
 * on that state. While wild it targets the nearest eligible player within 16 blocks, applies a
 * status effect to players within 12 blocks, and freezes in place when it has nothing to do. Using
 * the bond certificate on it makes it tamed and owned. It then follows and defends its owner and
 * gives a status effect to other living, non-downed bonded mobs of the same owner within 30
 * blocks. Synced tracker entries hold the tame, owner, stay, downed, reserve and attack flags, so
 * client animations follow the server's state. The tick method checks these states in a fixed
 * order before it runs the timed slam attack, whose damage lands on a later hit-frame tick.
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

public class GrailArbiterEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity,
        BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable,
        BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity,
        BondWildPlayerAggression {
    /**
     * Only wild instances use this value directly, through createAttributes and
     * updateMaxHealthForTamedState; bonded instances report BONDED_MAX_HEALTH through
     * bondcraft$getBaseMaxHealth instead.
     */
    private static final double WILD_MAX_HEALTH = 229.0;
    private static final double BONDED_MAX_HEALTH = 104.0;
    private static final double BASE_ATTACK_DAMAGE = 9.0;
    private static final double BASE_ARMOR = 6.0;
    private static final double BASE_MOVEMENT_SPEED = 0.26;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.6;
    /**
     * Used twice: as the amount the bounding box is grown by for the player search, and squared
     * (256) for the exact distance test that follows it.
     */
    private static final double WILD_PLAYER_WAKE_RANGE = 16.0;
    private static final double JUDGMENT_PRESSURE_RADIUS = 12.0;
    /**
     * Grows the search box only, after BondTypeSynergyHelper.applyPassiveAuraRange adjusts it;
     * canApplyArbitersDecreeTo separately requires a squared distance of at most 900.0, which is
     * 30 blocks.
     */
    private static final double ARBITERS_DECREE_RADIUS = 30.0;
    /**
     * Sixty ticks is three times the interval of 20 that tickJudgmentPressureAndAura passes to
     * isPassiveIntervalTick.
     */
    private static final int AURA_EFFECT_DURATION_TICKS = 60;
    static final float HITBOX_WIDTH = 1.3F;
    static final float HITBOX_HEIGHT = 2.8F;
    private static final float EYE_HEIGHT = 2.25F;
    /**
     * The slam holds a single HitFrame, so each slam checks for damage at most once, on the update
     * where attackAnimTicks equals that frame's tick.
     */
    private static final AttackPattern GRAIL_ARBITER_SLAM = new AttackPattern(
            "grail_arbiter_slam",
            "BC_010_Attack",
            2.6,
            8,
            20,
            40,
            List.of(new HitFrame(14, 1.2F, 0.4, 0.08, 0.0))
    );
    private static final double FOLLOW_ATTACK_RANGE = 16.0;
    /**
     * Synced tracker keys. Each one gets its default in method_5693, and every bondcraft$ getter
     * and setter below reads or writes through these keys instead of through plain fields.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(GrailArbiterEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(GrailArbiterEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(GrailArbiterEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(GrailArbiterEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(GrailArbiterEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(GrailArbiterEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(GrailArbiterEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(GrailArbiterEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(GrailArbiterEntity.class, class_2943.field_13313);
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(GrailArbiterEntity.class, class_2943.field_13323);
    /**
     * Counts down once per update after an attack ends. clearPendingAttack sets it to 10 for tamed
     * instances, and registerControllers plays BC_010_Idle2 while it is above zero.
     */
    private static final class_2940<Integer> ATTACK_RETURN_IDLE2_TICKS =
            class_2945.method_12791(GrailArbiterEntity.class, class_2943.field_13327);
    private int lastHurtHighlightTicks = 0;
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * Unsynced slam state. currentAttackPattern and isAttacking are set together in
     * startDelayedAttack and cleared together in clearPendingAttack. lockedAttackTarget fixes who
     * the hit frame strikes, even if the mob's current target changes during the animation.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks = 0;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking = false;
    /**
     * Merged with Math.max in bondcraft$startHurtReaction. While it is above zero, movement is
     * damped and the melee goal will not start a slam.
     */
    private int hurtStunTicks = 0;
    /**
     * This flag is not saved, so BondEntityDimensions.reset runs again on the first update after
     * every construction, on both client and server.
     */
    private boolean bondcraftDimensionsFixed = false;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GrailArbiterEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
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

    /**
     * Every new instance starts wild, ownerless and idle. Saved values replace these defaults
     * later, in method_5749.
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
        this.field_6011.method_12784(ATTACK_RETURN_IDLE2_TICKS, 0);
    }

    /**
     * Stroll and both look goals are the subclasses defined below, which stand down while
     * isWildIdleLocked holds. The melee goal does no damage itself; it only starts a delayed slam.
     */
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new GrailArbiterMeleeAttackGoal(this, 1.0, false));
        this.field_6201.method_6277(7, new GrailArbiterRandomStrollGoal(this, 1.0));
        this.field_6201.method_6277(8, new GrailArbiterLookAtPlayerGoal(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new GrailArbiterRandomLookAroundGoal(this));

        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Attribute defaults match the wild stats. Once tamed, updateMaxHealthForTamedState hands stat
     * setting to BondStatGrowth.apply instead.
     */
    public static class_5132.class_5133 createAttributes() {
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
        // The same box is returned for every pose; bondcraft$fixDimensions rebuilds the bounding
        // box from this value.
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    public static boolean checkGrailArbiterSpawnRules(class_1299<GrailArbiterEntity> entityType,
                                                      class_5425 level,
                                                      class_3730 spawnType,
                                                      class_2338 pos,
                                                      class_5819 random) {
        // Accepts the narrower class_5425 level type and passes it on to canSpawn, which takes
        // class_1936.
        return canSpawn(entityType, level, spawnType, pos, random);
    }

    public static boolean canSpawn(class_1299<GrailArbiterEntity> entityType,
                                   class_1936 level,
                                   class_3730 spawnType,
                                   class_2338 pos,
                                   class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * Bond level, experience and requirement are plain fields, not tracker entries, so they are
     * written here under their own keys after the helper-saved tame, ally, stay, downed and
     * reserve data.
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
        // Tame data must load before updateMaxHealthForTamedState, which branches on
        // bondcraft$isTamed. Level must load before required experience, because the fallback for
        // a missing requirement is derived from bondLevel.
        super.method_5749(tag);
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);
        // Stored values are sanitised: the level is clamped by BondLeveling, experience below 0
        // becomes 0, and a requirement of 0 or less becomes 1. For example, a tag holding
        // BondcraftExp -5 and BondcraftRequiredExp 0 loads as 0 and 1.
        bondLevel = tag.method_10545("BondcraftLevel")
                ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel"))
                : BONDCRAFT_MIN_LEVEL;
        bondExp = tag.method_10545("BondcraftExp")
                ? Math.max(0, tag.method_10550("BondcraftExp"))
                : BONDCRAFT_INITIAL_EXP;
        bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(bondLevel);
        // At the maximum level, experience is always zeroed, the same rule that bondcraft$setLevel
        // and bondcraft$setExp apply.
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // The order matters. The stay-mode toggle is tried first and the status display second,
        // and any result other than field_5811 means that helper handled the click. Only after
        // both pass does the certificate check run.
        class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayModeResult != class_1269.field_5811) {
            return stayModeResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.GRAIL_ARBITER_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // Taming changes state only on the server (field_9236 false). The client falls through to
        // return field_5812 without changing anything.
        if (!this.method_37908().field_9236) {
            // An already tamed mob is never re-bonded: its owner is told it is already tamed, and
            // anyone else is told they are not the owner.
            if (bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(
                        isOwner(player)
                                ? "message.bondcraft.contract.already_tamed"
                                : "message.bondcraft.contract.not_owner"
                ));
                return class_1269.field_5812;
            }

            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // The tamed flag and owner are set before updateMaxHealthForTamedState so that it
            // takes the tamed branch and applies bonded stats.
            bondcraft$setTamed(true);
            bondcraft$setOwnerUuid(player.method_5667());
            bondcraft$getOrCreateAllyId();
            updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");
            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }

            if (this.method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(
                        class_2398.field_11201,
                        this.method_23317(),
                        this.method_23318() + 1.5,
                        this.method_23321(),
                        8,
                        0.4,
                        0.8,
                        0.4,
                        0.0
                );
            }

            // Clearing the target and stopping navigation ends any fight or path the wild mob had
            // going against the new owner.
            this.method_5980(null);
            this.method_5942().method_6340();

            // The certificate is consumed only when the player's abilities flag field_7477 is
            // false.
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
        // A downed mob ignores all damage. The two early paths below report damage as taken (true)
        // without calling the superclass, so retargeting and the hurt stun run only on the normal
        // path.
        if (bondcraft$isDowned()) {
            return false;
        }

        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        // Immunity path: health is pinned to 1.0 instead of applying the blow, then health is
        // synced and the hurt highlight is lit for 20 ticks.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Normal damage uses the already adjusted amount. Only when the superclass accepts it does
        // the mob retarget, sync health, light the highlight and start the default hurt stun.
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
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        // Always reports no fall damage; together with the empty method_5623 below, no fall
        // handling runs for this mob.
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    @Override
    public void method_6025(float amount) {
        super.method_6025(amount);
        // Every heal is pushed to BondPartyManager so the party's copy of this ally's health stays
        // current.
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // The checks run in order and the first that matches decides. The wild-attack check comes
        // before the owner and same-owner exclusions, so those exclusions apply only when
        // BondWildTargeting.canWildAttack returns false.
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
        // Reports the owner and same-owner bonded mobs as true here, the counterpart of their
        // exclusion in method_18395.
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
        // Reserve state is synced on the server before the superclass update, so the field_5960
        // mirror set just after it reflects this update's value.
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        this.field_5960 = bondcraft$isReserveMode();

        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }

        // The highlight, stun and post-attack counters are decremented before the state gates
        // below, so they keep running down while the mob is downed, in reserve or staying.
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }
        if (this.hurtStunTicks > 0) {
            this.hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }
        if (this.field_6011.method_12789(ATTACK_RETURN_IDLE2_TICKS) > 0) {
            this.field_6011.method_12778(
                    ATTACK_RETURN_IDLE2_TICKS,
                    this.field_6011.method_12789(ATTACK_RETURN_IDLE2_TICKS) - 1
            );
        }

        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed, reserve and stay each end the update early, in that priority. While any of them
        // holds, no aura, targeting, slam progress or owner following happens.
        if (bondcraft$isDowned()) {
            this.clearPendingAttack();
            BondDownable.stopActions(this);
            return;
        }

        if (bondcraft$isReserveMode()) {
            this.clearPendingAttack();
            BondPartyManager.stopReserveActions(this);
            return;
        }

        if (bondcraft$isStayMode()) {
            this.enforceStayMode();
            return;
        }

        this.tickJudgmentPressureAndAura();
        this.tickWildPlayerAwareness();
        BondWildTargeting.clearInvalidTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        // During a slam the mob is rooted. Navigation stops and horizontal velocity is zeroed, but
        // vertical velocity is kept so it can still fall.
        if (this.isAttacking && this.currentAttackPattern != null) {
            this.method_5942().method_6340();
            this.method_18800(0.0, this.method_18798().field_1351, 0.0);

            // The counter is incremented before the hit-frame match. startDelayedAttack resets it
            // to 0, so a frame with tick 14 fires on the fourteenth update after the slam starts,
            // and only on the server.
            this.attackAnimTicks++;

            if (!this.method_37908().field_9236) {
                for (HitFrame hitFrame : this.currentAttackPattern.hitFrames()) {
                    if (hitFrame.tick() == this.attackAnimTicks) {
                        this.applyAttackHitFrame(hitFrame);
                    }
                }
            }

            // Reaching totalAnimTicks ends the slam through clearPendingAttack, which also starts
            // the tamed Idle2 countdown.
            if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks()) {
                this.clearPendingAttack();
            }
        }

        UUID ownerUuid = bondcraft$getOwnerUuid();
        if (!this.method_37908().field_9236 && bondcraft$isTamed() && ownerUuid != null) {
            class_1657 owner = this.method_37908().method_18470(ownerUuid);
            if (owner != null) {
                double distanceSqr = this.method_5858(owner);

                // The owner's revenge target is preferred over the owner's own attack target.
                // Either is adopted only if it is alive and passes this mob's method_18395 rules.
                class_1309 ownerAttackTarget = owner.method_6052();
                class_1309 ownerRevengeTarget = owner.method_6065();
                if (ownerRevengeTarget != null
                        && ownerRevengeTarget.method_5805()
                        && this.method_18395(ownerRevengeTarget)) {
                    this.method_5980(ownerRevengeTarget);
                } else if (ownerAttackTarget != null
                        && ownerAttackTarget.method_5805()
                        && this.method_18395(ownerAttackTarget)) {
                    this.method_5980(ownerAttackTarget);
                }

                // Following happens only when there is no live target. Distances are compared
                // squared: with a followDistance of 4, a distanceSqr of 20 (more than 16) walks
                // toward the owner, while 10 stops. Because the 144 check comes first, anything
                // beyond 12 blocks teleports whatever followDistance is.
                if (this.method_5968() == null || !this.method_5968().method_5805()) {
                    double followDistance = BondFollowDistances.followDistance(this);
                    double stopDistance = BondFollowDistances.stopDistance(this);
                    BondFollowDistances.logFollowDistance(this, owner, distanceSqr);

                    // Beyond 12 blocks the arbiter teleports next to its owner instead of walking.
                    if (distanceSqr > 144.0) {
                        class_243 followPos = BondFollowDistances.followPosition(this, owner);
                        this.method_5859(followPos.field_1352, followPos.field_1351, followPos.field_1350);
                        this.method_5942().method_6340();
                    } else if (distanceSqr > followDistance*followDistance) {
                        class_243 followPos = BondFollowDistances.followPosition(this, owner);
                        this.method_5942().method_6337(
                                followPos.field_1352,
                                followPos.field_1351,
                                followPos.field_1350,
                                1.0
                        );
                    } else if (distanceSqr <= stopDistance*stopDistance) {
                        this.method_5942().method_6340();
                    } else {
                        this.method_5942().method_6340();
                    }
                }
            }
        }

        // Runs for tamed instances too, but isWildIdleLocked is always false when tamed, so only
        // wild mobs are ever frozen here.
        this.enforceWildIdleLock();
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private void tickJudgmentPressureAndAura() {
        if (this.method_37908().field_9236) {
            return;
        }
        // Auras run only on the server, on the ticks BondTypeSynergyHelper.isPassiveIntervalTick
        // accepts for an interval of 20, and only for a living mob that is not downed. Tamed mobs
        // use the ally aura; wild mobs use the player aura.
        if (!BondTypeSynergyHelper.isPassiveIntervalTick(this, 20)) {
            return;
        }
        if (bondcraft$isDowned() || !this.method_5805()) {
            return;
        }

        if (bondcraft$isTamed()) {
            applyArbitersDecree();
        } else {
            applyJudgmentPressure();
        }
    }

    private void tickWildPlayerAwareness() {
        // A wild mob keeps its current target while that target is alive and still passes
        // method_18395. Only otherwise does it switch to the nearest eligible player.
        if (this.method_37908().field_9236 || bondcraft$isTamed() || bondcraft$isDowned() || this.isAttackInProgress()) {
            return;
        }

        class_1309 currentTarget = this.method_5968();
        if (currentTarget != null && currentTarget.method_5805() && this.method_18395(currentTarget)) {
            return;
        }

        class_1657 nearbyPlayer = this.findNearestWakePlayer();
        if (nearbyPlayer != null) {
            this.method_5980(nearbyPlayer);
        }
    }

    private class_1657 findNearestWakePlayer() {
        // The grown box is only a coarse filter, since its corners lie farther than 16 blocks
        // away, so each player is rechecked against the squared range of 256. With strict
        // less-than, the first of two equally distant players wins.
        class_238 area = this.method_5829().method_1014(WILD_PLAYER_WAKE_RANGE);
        double wakeRangeSqr = WILD_PLAYER_WAKE_RANGE * WILD_PLAYER_WAKE_RANGE;
        class_1657 nearest = null;
        double nearestDistanceSqr = Double.MAX_VALUE;

        for (class_1657 player : this.method_37908().method_8390(
                class_1657.class,
                area,
                player -> player.method_5805() && !player.method_7337() && !player.method_7325()
        )) {
            double distanceSqr = this.method_5858(player);
            if (distanceSqr <= wakeRangeSqr && distanceSqr < nearestDistanceSqr && this.method_18395(player)) {
                nearest = player;
                nearestDistanceSqr = distanceSqr;
            }
        }

        return nearest;
    }

    private boolean isWildIdleLocked() {
        // True only for a wild mob that is idle, with no live target and no eligible player within
        // 16 blocks. It is also evaluated by the animation controller and by three goals' start
        // and continue checks, each evaluation repeating the player search, and on the client it
        // uses the client's view of players.
        return !bondcraft$isTamed()
                && !bondcraft$isDowned()
                && !bondcraft$isReserveMode()
                && !bondcraft$isStayMode()
                && !this.isAttackInProgress()
                && (this.method_5968() == null || !this.method_5968().method_5805())
                && this.findNearestWakePlayer() == null;
    }

    private void enforceWildIdleLock() {
        if (!isWildIdleLocked()) {
            return;
        }
        this.method_5942().method_6340();
        // Horizontal velocity is zeroed and vertical velocity kept, so a frozen mob still falls.
        this.method_18800(0.0, this.method_18798().field_1351, 0.0);
    }

    private void applyJudgmentPressure() {
        double radius = BondTypeSynergyHelper.applyPassiveAuraRange(this, JUDGMENT_PRESSURE_RADIUS);
        double radiusSqr = radius * radius;
        class_238 area = this.method_5829().method_1014(radius);

        // Every living player inside the adjusted radius is affected; the filter checks only
        // liveness and distance. A new effect instance is built for each player before
        // BondTypeSynergyHelper.adjustOutgoingEffect may change it.
        for (class_1657 player : this.method_37908().method_8390(
                class_1657.class,
                area,
                player -> player.method_5805() && this.method_5858(player) <= radiusSqr
        )) {
            class_1293 weakness = new class_1293(
                    class_1294.field_5911,
                    AURA_EFFECT_DURATION_TICKS,
                    0,
                    false,
                    true,
                    true
            );
            player.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, player, weakness));
        }
    }

    private void applyArbitersDecree() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // Without an owner UUID no ally can match, since canApplyArbitersDecreeTo compares owners.
        if (ownerUuid == null) {
            return;
        }

        class_238 area = this.method_5829().method_1014(BondTypeSynergyHelper.applyPassiveAuraRange(this, ARBITERS_DECREE_RADIUS));
        for (class_1309 ally : this.method_37908().method_8390(
                class_1309.class,
                area,
                this::canApplyArbitersDecreeTo
        )) {
            ally.method_6092(new class_1293(
                    class_1294.field_5907,
                    AURA_EFFECT_DURATION_TICKS,
                    0,
                    false,
                    true,
                    true
            ));
        }
    }

    private boolean canApplyArbitersDecreeTo(class_1309 target) {
        // The filter rejects self, any mob of the same entity type, dead entities, players and
        // downed mobs. Anything else qualifies only if it is a tamed BondTameable with the same
        // owner UUID within 30 blocks; every other case returns false.
        if (target == this || target.method_5864() == this.method_5864() || !target.method_5805()) {
            return false;
        }
        if (target instanceof class_1657) {
            return false;
        }
        if (target instanceof BondDownable downable && downable.bondcraft$isDowned()) {
            return false;
        }
        if (target instanceof BondTameable tameable && tameable.bondcraft$isTamed()) {
            UUID ownerUuid = bondcraft$getOwnerUuid();
            return ownerUuid != null
                    && ownerUuid.equals(tameable.bondcraft$getOwnerUuid())
                    && this.method_5858(target) <= 900.0;
        }
        return false;
    }

    private void enforceStayMode() {
        // Applied on every update while staying: any slam in progress is cancelled and the mob is
        // held still. The target is cleared only on the server.
        this.clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        this.method_18800(0.0, this.method_18798().field_1351, 0.0);
    }

    @Override
    public boolean method_5810() {
        // Reserve mode forces false here and in method_5863; otherwise the superclass decides.
        return !bondcraft$isReserveMode() && super.method_5810();
    }

    @Override
    public boolean method_5863() {
        return !bondcraft$isReserveMode() && super.method_5863();
    }

    @Override
    public boolean method_6121(class_1297 entity) {
        // Reserve, downed and stay all block this call outright. Damage scaling for recovery
        // happens in doRecoverScaledHurtTarget.
        if (BondPartyManager.isReserve(this)) {
            return false;
        }
        if (bondcraft$isDowned()) {
            return false;
        }
        if (bondcraft$isStayMode()) {
            return false;
        }
        return this.doRecoverScaledHurtTarget(entity);
    }

    /**
     * Temporarily rewrites the attribute's base value and restores it in finally, even if the
     * superclass call throws. When reached through doPatternHurtTarget, the base is already
     * scaled, so the factors multiply: a base of 9.0 becomes 9.0 × the pattern multiplier ×
     * BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER for that one hit.
     */
    private boolean doRecoverScaledHurtTarget(class_1297 entity) {
        if (bondcraft$getRecoverTimer() <= 0) {
            return super.method_6121(entity);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return super.method_6121(entity);
        }

        // While recovering from being downed, attacks deal reduced damage.
        double originalValue = attackDamage.method_6201();
        attackDamage.method_6192(originalValue * BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER);
        try {
            return super.method_6121(entity);
        } finally {
            attackDamage.method_6192(originalValue);
        }
    }

    /**
     * Tamed mobs get their stats from BondStatGrowth. Wild mobs have health, speed and knockback
     * resistance reset to the wild constants, and current health is clamped: for example, 300
     * drops to 229. Attack damage and armor are not touched on the wild path.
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

        class_1324 movementSpeed = this.method_5996(class_5134.field_23719);
        if (movementSpeed != null) {
            movementSpeed.method_6192(BASE_MOVEMENT_SPEED);
        }

        class_1324 knockbackResistance = this.method_5996(class_5134.field_23718);
        if (knockbackResistance != null) {
            knockbackResistance.method_6192(BASE_KNOCKBACK_RESISTANCE);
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
     * Negative tick counts are stored as 0, here and in bondcraft$setDownImmunityTimer.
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

    @Override
    public void bondcraft$setReserveMode(boolean reserveMode) {
        // field_5960 is set right away as well as on the next update, so the change does not wait
        // for a tick.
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
        this.lastHurtHighlightTicks = ticks;
        this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    /**
     * Resets the pose to class_4050.field_18076, then rebuilds the bounding box from
     * method_18377's fixed size at the current position. It then hands the source label to
     * BondEntityDimensions.log.
     */
    @Override
    public void bondcraft$fixDimensions(String source) {
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076)
                .method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        return 5.0F;
    }

    @Override
    public float bondcraft$getHealthBarWidthScale(class_1309 entity) {
        return 1.8F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 256 is the square of the 16-block wake range.
        return 256.0;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Uses Math.max so a shorter stun never cuts a longer one short: with 8 ticks left, a new
        // 5-tick stun keeps 8.
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    /**
     * method_5994 and method_6002 return null, so those sounds are absent. method_6011 plays one
     * fixed sound whatever the damage source.
     */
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
        // The first matching case wins. The attack tracker beats everything, then the wild idle
        // lock, then tamed Idle2 for the post-attack countdown, then walking. When still, tamed
        // mobs play Idle2 and wild mobs play Idle. All of this reads synced trackers, so it works
        // on the client.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_010_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (this.isWildIdleLocked()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_010_Idle"));
            } else if (bondcraft$isTamed()
                    && this.field_6011.method_12789(ATTACK_RETURN_IDLE2_TICKS) > 0) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_010_Idle2"));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_010_Walk"));
            } else if (bondcraft$isTamed()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_010_Idle2"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_010_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    private static class GrailArbiterMeleeAttackGoal extends class_1366 {
        private final GrailArbiterEntity grailArbiter;

        public GrailArbiterMeleeAttackGoal(GrailArbiterEntity grailArbiter, double speedModifier,
                                               boolean followingTargetEvenIfNotSeen) {
            super(grailArbiter, speedModifier, followingTargetEvenIfNotSeen);
            this.grailArbiter = grailArbiter;
        }
        @Override
        protected int method_28349() {
            // The cooldown between slams comes from the pattern, not from the goal's own default.
            return GRAIL_ARBITER_SLAM.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // A slam is not restarted while one is running or while the mob is hurt-stunned.
            // Within the reach given by BondMeleeHitbox.startReachSqr, and once method_28347
            // allows it, this only starts the delayed slam; damage comes later from the hit frame.
            if (this.grailArbiter.isAttackInProgress()) {
                return;
            }
            if (this.grailArbiter.bondcraft$isHurtStunned()) {
                return;
            }

            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                this.grailArbiter.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            return BondMeleeHitbox.startReachSqr(GRAIL_ARBITER_SLAM, target);
        }
    }

    private void startDelayedAttack(class_1309 target) {
        // Same state guards as method_6121, so a slam never starts while in reserve, downed or
        // staying.
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode()) {
            return;
        }

        this.currentAttackPattern = GRAIL_ARBITER_SLAM;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        // The local flag drives the server logic and the ATTACKING tracker drives the client
        // animation, so both are set together here and cleared together in clearPendingAttack.
        this.field_6011.method_12778(ATTACKING, true);

        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        // Reads the unsynced field, not the ATTACKING tracker.
        return this.isAttacking;
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = this.lockedAttackTarget;
        // States are rechecked at hit time because the mob may have entered reserve, downed or
        // stay since the slam began.
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode()) {
            this.logAttackDebug(this.currentAttackPattern, hitFrame, target, Double.NaN, "miss");
            return;
        }

        double distanceSqr = target == null
                ? Double.MAX_VALUE
                : this.method_5858(target);

        // The conditions short-circuit, so damage is attempted only after the target is alive, not
        // downed, in the hitbox and still allowed by method_18395. Knockback and particles follow
        // only when the damage call succeeds.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, this.currentAttackPattern, hitFrame)
                && this.method_18395(target)
                && this.doPatternHurtTarget(target, hitFrame.damageMultiplier());

        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(
                    this,
                    target,
                    hitFrame.knockback(),
                    hitFrame.verticalKnockback()
            );
        }
        this.logAttackDebug(this.currentAttackPattern, hitFrame, target, distanceSqr, hit ? "hit" : "miss");
    }

    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
        // Tamed mobs get 10 ticks of Idle2 after each clear. Because the downed, reserve and stay
        // paths call this on every update, the counter stays at 10 throughout those states.
        this.field_6011.method_12778(
                ATTACK_RETURN_IDLE2_TICKS,
                this.bondcraft$isTamed() ? 10 : 0
        );
    }

    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // A multiplier of exactly 1.0 skips the attribute rewrite. Otherwise the base is scaled
        // and restored as in doRecoverScaledHurtTarget, and both paths go through method_6121 so
        // its state guards still apply.
        if (damageMultiplier == 1.0F) {
            return this.method_6121(target);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return this.method_6121(target);
        }

        double originalValue = attackDamage.method_6201();
        attackDamage.method_6192(originalValue * damageMultiplier);
        try {
            return this.method_6121(target);
        } finally {
            attackDamage.method_6192(originalValue);
        }
    }

    private void logAttackDebug(AttackPattern pattern,
                                HitFrame hitFrame,
                                class_1309 target,
                                double distanceSqr,
                                String result) {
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
        // Gains at most one level per call, and any surplus experience is dropped. For example, at
        // 95 of 100 an amount of 20 raises the level by one, resets experience to 0 and raises the
        // requirement by BONDCRAFT_REQUIRED_EXP_INCREMENT. Stats, party health and the owner
        // notice are then updated.
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        bondExp += amount;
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
        // Only the level is clamped; the requirement is not recalculated here, so callers set it
        // separately.
        bondLevel = BondLeveling.clampLevel(level);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // Checks the current level, so the level must be set before the experience when both are
        // restored.
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        bondRequiredExp = Math.max(1, requiredExp);
    }

    /**
     * These base getters report the bonded base stats. Only max health differs from the wild
     * attribute defaults: 104 bonded against 229 wild.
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

    @Override
    public BondMobClass bondcraft$getMobClass() {
        return BondMobClass.MEDIUM_BOSS;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.HOLY);
    }

    /**
     * This goal and the two look goals below wrap library goals so that they neither start nor
     * continue while isWildIdleLocked holds, matching the freeze in enforceWildIdleLock.
     */
    private static class GrailArbiterRandomStrollGoal extends class_1394 {
        private final GrailArbiterEntity grailArbiter;

        public GrailArbiterRandomStrollGoal(GrailArbiterEntity grailArbiter, double speedModifier) {
            super(grailArbiter, speedModifier);
            this.grailArbiter = grailArbiter;
        }

        @Override
        public boolean method_6264() {
            return !grailArbiter.isWildIdleLocked() && super.method_6264();
        }

        @Override
        public boolean method_6266() {
            return !grailArbiter.isWildIdleLocked() && super.method_6266();
        }
    }

    private static class GrailArbiterLookAtPlayerGoal extends class_1361 {
        private final GrailArbiterEntity grailArbiter;

        public GrailArbiterLookAtPlayerGoal(GrailArbiterEntity grailArbiter, Class<? extends class_1309> lookAtType,
                                            float lookDistance) {
            super(grailArbiter, lookAtType, lookDistance);
            this.grailArbiter = grailArbiter;
        }

        @Override
        public boolean method_6264() {
            return !grailArbiter.isWildIdleLocked() && super.method_6264();
        }

        @Override
        public boolean method_6266() {
            return !grailArbiter.isWildIdleLocked() && super.method_6266();
        }
    }

    private static class GrailArbiterRandomLookAroundGoal extends class_1376 {
        private final GrailArbiterEntity grailArbiter;

        public GrailArbiterRandomLookAroundGoal(GrailArbiterEntity grailArbiter) {
            super(grailArbiter);
            this.grailArbiter = grailArbiter;
        }

        @Override
        public boolean method_6264() {
            return !grailArbiter.isWildIdleLocked() && super.method_6264();
        }

        @Override
        public boolean method_6266() {
            return !grailArbiter.isWildIdleLocked() && super.method_6266();
        }
    }

    /**
     * The passive reported here is the bonded ally aura; the wild ability key below describes the
     * player aura.
     */
    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.arbiters_decree.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.arbiters_decree.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.grail_arbiter_judgment_pressure.wild.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ui.bondcraft.none";
    }

}
