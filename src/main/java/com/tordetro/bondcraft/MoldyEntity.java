/*
 * Defines a bondable mob that starts wild and hostile toward players, can be contracted to a
 * player with a certificate item, and then fights beside and follows its owner. Persistent flags
 * (tamed, owner, stay, downed, reserve, ally id and two timers) live in synced tracker entries
 * registered in method_5693. Level and experience are plain fields, saved and loaded alongside
 * those entries. Each tick picks one behaviour branch in the order downed, reserve, stay, then
 * normal play, where the mob adopts its owner's targets and moves back toward the owner. Melee
 * happens in two phases: the inner goal only starts a bite, and the tick loop later applies the
 * pattern's hit frames to the locked target.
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
import net.minecraft.class_5425;
import net.minecraft.class_5819;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MoldyEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondEvolutionInfo, BondWildPlayerAggression {

    /**
     * Length of the effect the passive gives to attackers, in ticks.
     */
    private static final int PARASITIC_POISON_DURATION_TICKS = 60;
    /**
     * A wild mob is registered with 16 max health. Once tamed, updateMaxHealthForTamedState hands
     * off to BondStatGrowth, and bondcraft$getBaseMaxHealth reports 12 instead.
     */
    private static final double WILD_MAX_HEALTH = 16;
    private static final double BONDED_MAX_HEALTH = 12;
    private static final double BASE_ATTACK_DAMAGE = 2.0;
    private static final double BASE_ARMOR = 0.0;
    private static final double BASE_MOVEMENT_SPEED = 0.28;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.0;
    /**
     * The hitbox is 0.9 wide and 1.0 tall. method_18377 uses it for every pose, and
     * bondcraft$fixDimensions uses it to rebuild the bounding box.
     */
    static final float HITBOX_WIDTH = 0.9F;
    static final float HITBOX_HEIGHT = 1.0F;
    /**
     * The eye height is fixed at 0.7 for every pose and size, through method_18394.
     */
    private static final float EYE_HEIGHT = 0.7F;

    /**
     * The only attack pattern this mob uses. Its single hit frame fires on animation tick 7 with
     * damage multiplier 1.0F, so doPatternHurtTarget takes its unscaled path. The melee goal reads
     * its cooldown here, and BondMeleeHitbox reads its reach and hitbox here.
     */
    private static final AttackPattern MOLDY_BITE = new AttackPattern(
            "moldy_bite",
            "fallback/swing",
            1.50,
            4,
            18,
            24,
            List.of(new HitFrame(7, 1.0F, 0.2, 0.03, 0.0))
    );

    private static final double FOLLOW_ATTACK_RANGE = 16;

    /**
     * Synced tracker keys. Each gets its starting value in method_5693, and in this file only the
     * accessor methods further down read or write them.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(MoldyEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(MoldyEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(MoldyEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(MoldyEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(MoldyEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(MoldyEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(MoldyEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(MoldyEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(MoldyEntity.class, class_2943.field_13313);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int lastHurtHighlightTicks = 0;
    /**
     * Bond progress is kept in fields rather than the tracker, so it persists only through
     * method_5652 and method_5749.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * Attack-in-progress state. startDelayedAttack sets these fields together and
     * clearPendingAttack resets them together. Hit frames strike lockedAttackTarget even if the
     * mob's current target changes during the animation.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks = 0;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking = false;
    /**
     * Remaining stun ticks. While this is above zero, the tick loop damps movement and the melee
     * goal starts no new bite.
     */
    private int hurtStunTicks = 0;
    /**
     * Per-instance flag, so the dimension reset in method_5773 runs once on each side after the
     * entity is created or loaded.
     */
    private boolean bondcraftDimensionsFixed = false;

    public MoldyEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    /**
     * BondCraftSpawnRules alone decides natural despawning; the distance argument is ignored.
     */
    public boolean method_5974(double distanceToClosestPlayer) {
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    /**
     * Default tracker values are: untamed, no owner, no highlight, no stay, not downed, both
     * timers at zero, not in reserve, and no ally id.
     */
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

    /**
     * Only the goal at priority 2 is specific to this mob. It starts a delayed bite rather than
     * striking at once, and the tick loop delivers the damage.
     */
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new MoldyMeleeAttackGoal(this, 1.0, false));
        this.field_6201.method_6277(7, new class_1394(this, 1.0));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * The registered attributes start from the wild values, including 16 max health. Bonded stats
     * are applied later through BondStatGrowth.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828().method_26868(class_5134.field_23716, WILD_MAX_HEALTH).method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE).method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED).method_26868(class_5134.field_23724, BASE_ARMOR).method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE).method_26868(class_5134.field_23722, 0.0);
    }

    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    /**
     * Both spawn checks forward to BondCraftSpawnRules.canNaturalSpawn with the same arguments.
     */
    public static boolean checkMoldySpawnRules(class_1299<MoldyEntity> entityType, class_5425 level, class_3730 spawnType, class_2338 pos, class_5819 random) {
        return canSpawn(entityType, level, spawnType, pos, random);
    }

    public static boolean canSpawn(class_1299<MoldyEntity> entityType, class_1936 level, class_3730 spawnType, class_2338 pos, class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * The interface helpers write tame, ally, stay, downed and reserve data first. The three bond
     * counters follow under their own keys.
     */
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        this.bondcraft$saveTameData(tag);
        this.bondcraft$saveAllyIdentityData(tag);
        this.bondcraft$saveStayModeData(tag);
        this.bondcraft$saveDownedData(tag);
        this.bondcraft$saveReserveModeData(tag);
        tag.method_10569("BondcraftLevel", this.bondLevel);
        tag.method_10569("BondcraftExp", this.bondExp);
        tag.method_10569("BondcraftRequiredExp", this.bondRequiredExp);
    }

    /**
     * Read order matters. bondLevel is loaded before the required-exp fallback, which is derived
     * from it. Tame data is loaded before updateMaxHealthForTamedState chooses between wild and
     * bonded stats.
     */
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        this.bondcraft$loadTameData(tag);
        this.bondcraft$loadAllyIdentityData(tag);
        this.bondcraft$loadStayModeData(tag);
        this.bondcraft$loadDownedData(tag);
        this.bondcraft$loadReserveModeData(tag);
        // Missing keys fall back to defaults, and stored values are clamped: level through
        // BondLeveling, exp to at least 0, required exp to at least 1. For example, a tag without
        // BondcraftRequiredExp gets BondLeveling.getRequiredExpForLevel of the level just loaded.
        this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp") ? Math.max(1, tag.method_10550("BondcraftRequiredExp")) : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // At max level, experience is held at zero, matching bondcraft$addExp, bondcraft$setLevel
        // and bondcraft$setExp.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }

        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    /**
     * Interaction runs three handlers in turn: the stay-mode toggle, the status display, then the
     * contract certificate. Any result other than field_5811 from the first two ends handling.
     * Items other than the certificate go to the superclass.
     */
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayModeResult != class_1269.field_5811) {
            return stayModeResult;
        } else {
            class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
            if (statusResult != class_1269.field_5811) {
                return statusResult;
            } else {
                class_1799 stack = player.method_5998(hand);
                if (!stack.method_31574(ModItems.MOLDY_BOND_CERTIFICATE)) {
                    return super.method_5992(player, hand);
                } else {
                    // The contract work runs only when field_9236 is false. Either way the
                    // certificate use returns field_5812, so neither side falls through to the
                    // superclass.
                    if (!this.method_37908().field_9236) {
                        // An already tamed mob is never re-contracted, even by its owner; only the
                        // message differs.
                        if (this.bondcraft$isTamed()) {
                            if (this.isOwner(player)) {
                                player.method_43496(class_2561.method_43471("message.bondcraft.contract.already_tamed"));
                            } else {
                                player.method_43496(class_2561.method_43471("message.bondcraft.contract.not_owner"));
                            }

                            return class_1269.field_5812;
                        }

                        // Party capacity is checked before any state changes, so a full party
                        // leaves the mob wild and the certificate unspent.
                        if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                            player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                            return class_1269.field_5812;
                        }

                        // The tamed flag and owner are set first, so ally id creation and the
                        // bonded stat update see a tamed mob. The party slot is filled only for
                        // class_3222 players.
                        this.bondcraft$setTamed(true);
                        this.bondcraft$setOwnerUuid(player.method_5667());
                        this.bondcraft$getOrCreateAllyId();
                        this.updateMaxHealthForTamedState("contract");
                        BondEntityDimensions.reset(this, "contract");
                        if (player instanceof class_3222 serverPlayer) {
                            BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
                        }

                        if (this.method_37908() instanceof class_3218 serverLevel) {
                            serverLevel.method_14199(class_2398.field_11201, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 6, 0.3F, 0.5, 0.3F, 0.0);
                        }

                        // Clears the current target and path, so a mob that was fighting the
                        // contracting player stops once bonded.
                        this.method_5980(null);
                        this.method_5942().method_6340();
                        // The certificate is consumed unless field_7477 of the player's
                        // method_31549 is set.
                        if (!player.method_31549().field_7477) {
                            stack.method_7934(1);
                        }

                        player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", new Object[]{BondMobNames.displayName(this)}));
                    }

                    return class_1269.field_5812;
                }
            }
        }
    }

    /**
     * Damage is resolved in this order. A downed mob ignores all damage and returns false.
     * Otherwise the amount is adjusted, then checked for down immunity, then for downing, and only
     * then passed to the superclass.
     */
    public boolean method_5643(class_1282 damageSource, float amount) {
        if (this.bondcraft$isDowned()) {
            return false;
        } else {
            class_1297 attacker = damageSource.method_5529();
            amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
            // Immunity path: the hit cannot down the mob, so health is set to 1 instead. The
            // superclass is skipped, so there is no wild targeting update and no hurt stun.
            if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
                this.tryApplyParasiticPoison(attacker);
                this.method_6033(1.0F);
                BondPartyManager.syncAllyHealth(this, "entity_damage");
                this.bondcraft$setHurtHighlightTicks(20);
                return true;
            } else if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
                // Poison is applied before BondDownable.down, because tryApplyParasiticPoison does
                // nothing once the mob is downed.
                this.tryApplyParasiticPoison(attacker);
                BondDownable.down(this);
                BondPartyManager.syncAllyHealth(this, "entity_damage");
                this.bondcraft$setHurtHighlightTicks(20);
                return true;
            } else {
                // Normal hit: the follow-up effects run only if the superclass accepted the
                // damage. A rejected hit returns false with no sync, highlight, stun or poison.
                boolean wasHurt = super.method_5643(damageSource, amount);
                if (wasHurt) {
                    BondWildTargeting.updateTargetOnDamage(this, damageSource);
                    BondPartyManager.syncAllyHealth(this, "entity_damage");
                    this.bondcraft$setHurtHighlightTicks(20);
                    this.bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
                    this.tryApplyParasiticPoison(attacker);
                }

                return wasHurt;
            }
        }
    }

    /**
     * Any effect instance of type field_5899, the type the passive applies, is refused. All other
     * effects go to the superclass.
     */
    public boolean method_6049(class_1293 effectInstance) {
        return effectInstance.method_5579() == class_1294.field_5899 ? false : super.method_6049(effectInstance);
    }

    /**
     * Passive: a tamed, non-downed mob gives a living attacker 60 ticks of the effect at amplifier
     * 0, after BondTypeSynergyHelper adjusts it. The instanceof check skips null and non-living
     * attackers.
     */
    private void tryApplyParasiticPoison(class_1297 attacker) {
        if (this.bondcraft$isTamed() && !this.bondcraft$isDowned()) {
            if (attacker instanceof class_1309) {
                class_1309 livingAttacker = (class_1309)attacker;
                if (this.canParasiticPoisonAffect(livingAttacker)) {
                    class_1293 poison = new class_1293(class_1294.field_5899, PARASITIC_POISON_DURATION_TICKS, 0, false, true, true);
                    livingAttacker.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, livingAttacker, poison));
                }
            }

        }
    }

    /**
     * Excludes the owner and any BondTameable that bondcraft$hasSameOwner matches. Every other
     * living attacker can be affected.
     */
    private boolean canParasiticPoisonAffect(class_1309 attacker) {
        if (attacker instanceof class_1657) {
            class_1657 player = (class_1657)attacker;
            if (this.isOwner(player)) {
                return false;
            }
        }

        if (attacker instanceof BondTameable) {
            BondTameable other = (BondTameable)attacker;
            if (this.bondcraft$hasSameOwner(other)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Every heal is followed by an ally health sync, as the damage paths are.
     */
    public void method_6025(float amount) {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Downed targets, reserve, own downed state and stay mode each refuse, in that order. A
     * wild-attack allowance returns true before the owner checks run. A tamed mob never targets
     * its owner or a same-owner bond mob, and anything left goes to the superclass.
     */
    public boolean method_18395(class_1309 target) {
        if (BondDownedTargeting.isDownedTarget(target)) {
            return false;
        } else if (BondPartyManager.isReserve(this)) {
            return false;
        } else if (this.bondcraft$isDowned()) {
            return false;
        } else if (this.bondcraft$isStayMode()) {
            return false;
        } else if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        } else if (this.bondcraft$isTamed() && target instanceof class_1657) {
            class_1657 player = (class_1657)target;
            if (this.isOwner(player)) {
                return false;
            }
        }

        if (this.bondcraft$isTamed() && target instanceof BondTameable) {
            BondTameable other = (BondTameable)target;
            if (this.bondcraft$hasSameOwner(other)) {
                return false;
            }
        }

        return super.method_18395(target);
    }

    /**
     * A tamed mob counts its owner and same-owner bond mobs as allied; otherwise the superclass
     * decides.
     */
    public boolean method_5722(class_1297 entity) {
        if (this.bondcraft$isTamed() && entity instanceof class_1657) {
            class_1657 player = (class_1657)entity;
            if (this.isOwner(player)) {
                return true;
            }
        }

        if (this.bondcraft$isTamed() && entity instanceof BondTameable) {
            BondTameable other = (BondTameable)entity;
            if (this.bondcraft$hasSameOwner(other)) {
                return true;
            }
        }

        return super.method_5722(entity);
    }

    /**
     * Per-tick order: the server syncs reserve state before super, so the rest of the tick sees
     * the current reserve flag. Then come the one-time dimension fix, the countdowns, the down
     * timers and recovery, and finally one behaviour branch chosen by downed, reserve, stay, or
     * else normal play.
     */
    public void method_5773() {
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        // field_5960 mirrors reserve mode every tick, as bondcraft$setReserveMode also does.
        this.field_5960 = this.bondcraft$isReserveMode();
        if (!this.bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }

        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }

        if (this.hurtStunTicks > 0) {
            --this.hurtStunTicks;
            BondHurtReaction.dampMovement(this);
        }

        // Timers advance before recoverIfReady, and both run before the downed check below, so the
        // branch choice sees this tick's state.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);
        // Downed and reserve both cancel any bite in progress, so a pending hit frame cannot fire
        // while the mob is disabled.
        if (this.bondcraft$isDowned()) {
            this.clearPendingAttack();
            BondDownable.stopActions(this);
        } else if (this.bondcraft$isReserveMode()) {
            this.clearPendingAttack();
            BondPartyManager.stopReserveActions(this);
        } else if (this.bondcraft$isStayMode()) {
            this.enforceStayMode();
        } else {
            // Normal play drops invalid or downed targets and refreshes player targeting before
            // the attack animation advances.
            BondWildTargeting.clearInvalidTarget(this);
            BondWildTargeting.updateNearestPlayerTarget(this);
            BondDownedTargeting.clearDownedTarget(this);
            // The counter is incremented before matching. Since startDelayedAttack sets it to 0,
            // the frame at tick 7 fires on the seventh tick after the bite starts. Only the server
            // applies hit frames, but both sides advance and end the animation.
            if (this.isAttacking && this.currentAttackPattern != null) {
                ++this.attackAnimTicks;
                if (!this.method_37908().field_9236) {
                    for(HitFrame hitFrame : this.currentAttackPattern.hitFrames()) {
                        if (hitFrame.tick() == this.attackAnimTicks) {
                            this.applyAttackHitFrame(hitFrame);
                        }
                    }
                }

                // Once the counter reaches totalAnimTicks, the attack state is cleared, which lets
                // the melee goal start the next bite.
                if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks()) {
                    this.clearPendingAttack();
                }
            }

            // Owner support runs only on the server, for tamed mobs whose owner is found by UUID
            // in the same level.
            UUID ownerUuid = this.bondcraft$getOwnerUuid();
            if (!this.method_37908().field_9236 && this.bondcraft$isTamed() && ownerUuid != null) {
                class_1657 owner = this.method_37908().method_18470(ownerUuid);
                if (owner != null) {
                    double distanceSqr = this.method_5858(owner);
                    class_1309 ownerAttackTarget = owner.method_6052();
                    class_1309 ownerRevengeTarget = owner.method_6065();
                    // The owner's method_6065 target takes precedence over its method_6052 target.
                    // Each must be alive and pass method_18395, which for a tamed mob rejects the
                    // owner and same-owner bond mobs.
                    if (ownerRevengeTarget != null && ownerRevengeTarget.method_5805() && this.method_18395(ownerRevengeTarget)) {
                        this.method_5980(ownerRevengeTarget);
                    } else if (ownerAttackTarget != null && ownerAttackTarget.method_5805() && this.method_18395(ownerAttackTarget)) {
                        this.method_5980(ownerAttackTarget);
                    }

                    // Follow logic runs only with no living target. Beyond 12 units (144 is 12
                    // squared), method_5859 is given the follow position and navigation stops.
                    // Beyond followDistance, the mob paths there at speed 1.0; otherwise
                    // navigation stops. For example, with followDistance 5 and the owner 8 away,
                    // 64 > 25, so it paths.
                    if (this.method_5968() == null || !this.method_5968().method_5805()) {
                        double followDistance = BondFollowDistances.followDistance(this);
                        double stopDistance = BondFollowDistances.stopDistance(this);
                        BondFollowDistances.logFollowDistance(this, owner, distanceSqr);
                        if (distanceSqr > 144.0) {
                            class_243 followPos = BondFollowDistances.followPosition(this, owner);
                            this.method_5859(followPos.field_1352, followPos.field_1351, followPos.field_1350);
                            this.method_5942().method_6340();
                        } else if (distanceSqr > followDistance * followDistance) {
                            class_243 followPos = BondFollowDistances.followPosition(this, owner);
                            this.method_5942().method_6337(followPos.field_1352, followPos.field_1351, followPos.field_1350, 1.0);
                        } else if (distanceSqr <= stopDistance * stopDistance) {
                            this.method_5942().method_6340();
                        } else {
                            this.method_5942().method_6340();
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns false when no owner is set, so an untamed mob treats no player as its owner.
     */
    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * Runs every tick in stay mode. It cancels attacks, clears the target on the server, stops
     * pathing, and zeroes the two horizontal velocity components while keeping the vertical one.
     */
    private void enforceStayMode() {
        this.clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }

        this.method_5942().method_6340();
        this.method_18800(0.0, this.method_18798().field_1351, 0.0);
    }

    /**
     * Both return false in reserve mode, whatever the superclass says.
     */
    public boolean method_5810() {
        return !this.bondcraft$isReserveMode() && super.method_5810();
    }

    public boolean method_5863() {
        return !this.bondcraft$isReserveMode() && super.method_5863();
    }

    /**
     * Every direct melee hit, including hit frames through doPatternHurtTarget, passes these gates
     * before any recover scaling.
     */
    public boolean method_6121(class_1297 entity) {
        if (BondPartyManager.isReserve(this)) {
            return false;
        } else if (this.bondcraft$isDowned()) {
            return false;
        } else if (this.bondcraft$isStayMode()) {
            return false;
        } else {
            return this.doRecoverScaledHurtTarget(entity);
        }
    }

    // While the recover timer runs, attack damage is temporarily reduced to 70%.
    private boolean doRecoverScaledHurtTarget(class_1297 entity) {
        if (this.bondcraft$getRecoverTimer() <= 0) {
            return super.method_6121(entity);
        } else {
            class_1324 attackDamage = this.method_5996(class_5134.field_23721);
            if (attackDamage == null) {
                return super.method_6121(entity);
            } else {
                // The base value is swapped and then restored in finally, so an exception during
                // the hit can't leave the attribute reduced. With a base of 2.0 the hit uses about
                // 1.4; the float 0.7 is slightly below 0.7.
                double originalValue = attackDamage.method_6201();
                attackDamage.method_6192(originalValue * BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER);

                try {
                    return super.method_6121(entity);
                } finally {
                    attackDamage.method_6192(originalValue);
                }
            }
        }
    }

    /**
     * Tamed: BondStatGrowth applies bonded stats. Wild: max health, speed and knockback resistance
     * bases reset to the wild constants, and health above 16 is cut to 16, so 20 becomes 16.
     * Missing attributes are skipped, and attack damage and armor are not touched here.
     */
    private void updateMaxHealthForTamedState(String source) {
        if (this.bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
        } else {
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
    }

    /**
     * The accessors below wrap the tracker keys. Timer setters clamp negative values to 0, and
     * Optional-backed keys map null to empty and back to null.
     */
    public boolean bondcraft$isTamed() {
        return this.field_6011.method_12789(TAMED);
    }

    public UUID bondcraft$getOwnerUuid() {
        return this.field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    public void bondcraft$setTamed(boolean tamed) {
        this.field_6011.method_12778(TAMED, tamed);
    }

    public void bondcraft$setOwnerUuid(UUID ownerUuid) {
        this.field_6011.method_12778(OWNER_UUID, Optional.ofNullable(ownerUuid));
    }

    public boolean bondcraft$isStayMode() {
        return this.field_6011.method_12789(STAY_MODE);
    }

    public void bondcraft$setStayMode(boolean stayMode) {
        this.field_6011.method_12778(STAY_MODE, stayMode);
    }

    public boolean bondcraft$isDowned() {
        return this.field_6011.method_12789(DOWNED);
    }

    public void bondcraft$setDowned(boolean downed) {
        this.field_6011.method_12778(DOWNED, downed);
    }

    public int bondcraft$getRecoverTimer() {
        return this.field_6011.method_12789(RECOVER_TIMER);
    }

    public void bondcraft$setRecoverTimer(int ticks) {
        this.field_6011.method_12778(RECOVER_TIMER, Math.max(0, ticks));
    }

    public int bondcraft$getDownImmunityTimer() {
        return this.field_6011.method_12789(DOWN_IMMUNITY_TIMER);
    }

    public void bondcraft$setDownImmunityTimer(int ticks) {
        this.field_6011.method_12778(DOWN_IMMUNITY_TIMER, Math.max(0, ticks));
    }

    public boolean bondcraft$isReserveMode() {
        return this.field_6011.method_12789(RESERVE_MODE);
    }

    /**
     * Also updates field_5960 at once, rather than waiting for the next tick to copy it.
     */
    public void bondcraft$setReserveMode(boolean reserveMode) {
        this.field_6011.method_12778(RESERVE_MODE, reserveMode);
        this.field_5960 = reserveMode;
    }

    public UUID bondcraft$getAllyId() {
        return this.field_6011.method_12789(ALLY_ID).orElse(null);
    }

    public void bondcraft$setAllyId(UUID allyId) {
        this.field_6011.method_12778(ALLY_ID, Optional.ofNullable(allyId));
    }

    public int bondcraft$getHurtHighlightTicks() {
        return this.field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    /**
     * Stores the value in lastHurtHighlightTicks as well as the tracker. Each hurt path passes 20,
     * and the tick loop counts it down by one.
     */
    public void bondcraft$setHurtHighlightTicks(int ticks) {
        this.lastHurtHighlightTicks = ticks;
        this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    /**
     * Resets pose-related state, then rebuilds the bounding box from the fixed 0.9 by 1.0 hitbox
     * at the current position. Logs the result with the given source label.
     */
    public void bondcraft$fixDimensions(String source) {
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    /**
     * Places the bar 0.6 above the value method_17682 returns for the entity passed in.
     */
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        return entity.method_17682() + 0.6F;
    }

    /**
     * 256 is 16 squared.
     */
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 256.0;
    }

    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    /**
     * Keeps the longer of the remaining and the new stun, so a short stun never cuts a longer one
     * short. With 10 ticks left, a new 5-tick stun leaves it at 10.
     */
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    /**
     * Refuses in reserve, downed or stay mode. Otherwise it locks the target and resets the
     * counter; the damage comes later from the hit frames in method_5773.
     */
    private void startDelayedAttack(class_1309 target) {
        if (!BondPartyManager.isReserve(this) && !this.bondcraft$isDowned() && !this.bondcraft$isStayMode()) {
            this.currentAttackPattern = MOLDY_BITE;
            this.attackAnimTicks = 0;
            this.lockedAttackTarget = target;
            this.isAttacking = true;
            this.method_6104(class_1268.field_5808);
        }
    }

    private boolean isAttackInProgress() {
        return this.isAttacking;
    }

    /**
     * Hit conditions are evaluated left to right, with doPatternHurtTarget last. Damage is dealt
     * only when the target is present, alive, not downed, inside the pattern hitbox, and still
     * allowed by method_18395. Particles and knockback follow only a landed hit.
     */
    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = this.lockedAttackTarget;
        if (!BondPartyManager.isReserve(this) && !this.bondcraft$isDowned() && !this.bondcraft$isStayMode()) {
            // A null target gets Double.MAX_VALUE as its distance for the debug call.
            double distanceSqr = target == null ? Double.MAX_VALUE : this.method_5858(target);
            boolean hit = target != null && target.method_5805() && !BondDownedTargeting.isDownedTarget(target) && BondMeleeHitbox.canHit(this, target, this.currentAttackPattern, hitFrame) && this.method_18395(target) && this.doPatternHurtTarget(target, hitFrame.damageMultiplier());
            if (hit) {
                BondHitParticles.spawnAttackPatternHit(this, target);
                BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
            }

            this.logAttackDebug(this.currentAttackPattern, hitFrame, target, distanceSqr, hit ? "hit" : "miss");
        } else {
            this.logAttackDebug(this.currentAttackPattern, hitFrame, target, Double.NaN, "miss");
        }
    }

    /**
     * Resets all four attack fields together; isAttackInProgress reads only isAttacking.
     */
    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
    }

    /**
     * A multiplier of exactly 1.0 skips the attribute swap. Otherwise the attack damage base is
     * scaled for one method_6121 call and restored in finally. During recovery, method_6121 scales
     * again from the already-scaled base and restores it, so the multipliers stack: base 2.0 with
     * a 0.5 frame and the 70% factor gives about 0.7.
     */
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        if (damageMultiplier == 1.0F) {
            return this.method_6121(target);
        } else {
            class_1324 attackDamage = this.method_5996(class_5134.field_23721);
            if (attackDamage == null) {
                return this.method_6121(target);
            } else {
                double originalValue = attackDamage.method_6201();
                attackDamage.method_6192(originalValue * damageMultiplier);

                try {
                    return this.method_6121(target);
                } finally {
                    attackDamage.method_6192(originalValue);
                }
            }
        }
    }

    private void logAttackDebug(AttackPattern pattern, HitFrame hitFrame, class_1309 target, double distanceSqr, String result) {
    }

    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.parasitic_poison.name";
    }

    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.parasitic_poison.effect";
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

    protected void method_5712(class_2338 pos, class_2680 state) {
    }

    /**
     * One controller with zero transition ticks loops the walk animation while moving and the idle
     * animation otherwise. It always returns CONTINUE.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController(this, "controller", 0, (state) -> {
            if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_007_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_007_Idle"));
            }

            return PlayState.CONTINUE;
        }));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Melee goal that decides when a bite starts and leaves the damage to the hit frames.
     */
    private static class MoldyMeleeAttackGoal extends class_1366 {
        private final MoldyEntity moldy;

        public MoldyMeleeAttackGoal(MoldyEntity moldy, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(moldy, speedModifier, followingTargetEvenIfNotSeen);
            this.moldy = moldy;
        }

        /**
         * The cooldown comes from MOLDY_BITE, so goal timing stays in step with the pattern.
         */
        protected int method_28349() {
            return MoldyEntity.MOLDY_BITE.cooldownTicks();
        }

        /**
         * Starts no bite while one is running or while the mob is stunned. When the target is in
         * reach and method_28347 is true, method_28346 is called before the bite starts.
         */
        protected void method_6288(class_1309 target, double distanceSqr) {
            if (this.moldy.isAttackInProgress()) {
                return;
            }

            if (this.moldy.bondcraft$isHurtStunned()) {
                return;
            }

            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                this.moldy.startDelayedAttack(target);
            }
        }

        /**
         * BondMeleeHitbox computes the reach per target from the bite pattern.
         */
        protected double method_6289(class_1309 target) {
            return BondMeleeHitbox.startReachSqr(MoldyEntity.MOLDY_BITE, target);
        }
    }

    public int bondcraft$getLevel() {
        return this.bondLevel;
    }

    public int bondcraft$getExp() {
        return this.bondExp;
    }

    public int bondcraft$getRequiredExp() {
        return this.bondRequiredExp;
    }

    /**
     * Non-positive amounts are ignored, and so is any gain at max level. Crossing the requirement
     * raises the level by one, resets exp to 0 and raises the requirement by
     * BONDCRAFT_REQUIRED_EXP_INCREMENT. For example, with 10 required and 8 held, adding 5 gives
     * 13, so the level rises, exp becomes 0 and the extra 3 are dropped. At most one level is
     * gained per call.
     */
    public void bondcraft$addExp(int amount) {
        if (amount > 0) {
            if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
                return;
            }

            this.bondExp += amount;
            if (this.bondExp >= this.bondRequiredExp) {
                int oldLevel = this.bondLevel;
                this.bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, this.bondLevel + 1);
                this.bondExp = 0;
                this.bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
                BondStatGrowth.apply(this, true, "level_up");
                BondPartyManager.syncAllyHealth(this, "level_up");
                BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
            }

        }
    }

    /**
     * Does not recompute bondRequiredExp. When restoring, set the level before the exp, because
     * bondcraft$setExp reads the level.
     */
    public void bondcraft$setLevel(int level) {
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }

    }

    /**
     * Exp is forced to 0 at max level; otherwise negative values become 0.
     */
    public void bondcraft$setExp(int exp) {
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    public void bondcraft$setRequiredExp(int requiredExp) {
        this.bondRequiredExp = Math.max(1, requiredExp);
    }

    /**
     * Base stats reported through the interfaces. The max health of 12 here differs from the wild
     * 16 in createAttributes.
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
        return BondMobClass.LOWER;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.INSECT);
    }

    /**
     * The evolution target is identified by an id and a translation key.
     */
    @Override
    public String bondcraft$getEvolutionTargetId() {
        return "molgal";
    }

    @Override
    public String bondcraft$getEvolutionTargetNameKey() {
        return "entity.bondcraft.molgal";
    }
}
