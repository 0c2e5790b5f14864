/*
 * Defines a bondable robot mob that a player binds with a contract item. Once bound, it follows
 * that owner, takes over the owner's attack or revenge target, and grants the owner a status
 * effect at intervals. Bond flags, modes and timers live in tracked data values that the
 * bondcraft$ accessors read and write for the Bond* helper classes; level and experience are plain
 * fields that are saved and loaded with the entity. A village ambient mode turns off damage,
 * targeting and binding, and lets three nested goals wander, rest at night and return near a
 * stored center. Melee attacks run in two steps: the goal starts a pattern, then method_5773 deals
 * damage on the frame's tick.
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
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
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

public class SmileRobotType1Entity extends class_1642 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity {
    /**
     * Squared reach of the owner effect, 6 blocks, so it compares directly with distanceSqr from
     * method_5858; BondTypeSynergyHelper.applyPassiveAuraRangeSqr may widen it before the check.
     */
    private static final double WORK_ASSIST_AI_RANGE_SQR = 6.0D * 6.0D;
    private static final int WORK_ASSIST_AI_INTERVAL_TICKS = 20;
    /**
     * The effect lasts 60 ticks, three times the 20-tick interval used to decide when to apply it
     * again.
     */
    private static final int WORK_ASSIST_AI_DURATION_TICKS = 60;
    /**
     * Wild mobs use 36 max health through createAttributes and updateMaxHealthForTamedState, while
     * BONDED_MAX_HEALTH, returned by bondcraft$getBaseMaxHealth, is the lower base that
     * BondStatGrowth receives once tamed.
     */
    private static final double WILD_MAX_HEALTH = 36.0D;
    private static final double BONDED_MAX_HEALTH = 24.0D;
    private static final double BASE_ATTACK_DAMAGE = 4.0D;
    private static final double BASE_ARMOR = 1.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.25D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.2D;
    /**
     * Navigation speed multipliers for the three village goals: wander, night rest and return.
     */
    private static final double VILLAGE_WANDER_SPEED = 0.58D;
    private static final double VILLAGE_NIGHT_REST_SPEED = 0.54D;
    private static final double VILLAGE_RETURN_SPEED = 0.82D;
    private static final int VILLAGE_WANDER_RADIUS = 14;
    /**
     * Horizontal radii in blocks, squared where used: beyond 26 the return goal starts, and beyond
     * 72 tickStartingVillageAmbientMob moves the mob straight back to the village surface.
     */
    private static final int VILLAGE_RETURN_RADIUS = 26;
    private static final int VILLAGE_TELEPORT_BACK_RADIUS = 72;
    /**
     * Package-visible hitbox size, returned for every pose by method_18377 and rebuilt into the
     * bounding box by bondcraft$fixDimensions.
     */
    static final float HITBOX_WIDTH = 0.52F;
    static final float HITBOX_HEIGHT = 1.4F;
    private static final float EYE_HEIGHT = 1.18F;
    /**
     * The only attack pattern this mob uses. Its cooldownTicks() sets the melee goal's cooldown,
     * its totalAnimTicks() ends the attack in method_5773, and its single HitFrame deals damage on
     * the tick where attackAnimTicks equals the frame's tick().
     */
    private static final AttackPattern QUICK_HIT = new AttackPattern(
            "quick_hit",
            "attack",
            1.65D,
            4,
            18,
            22,
            List.of(new HitFrame(7, 1.0F, 0.35D, 0.05D, 0.0D))
    );
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;
    /**
     * Tracked values are registered on this class, given their defaults in method_5693, and
     * accessed only through the bondcraft$ getters and setters below. The Optional<UUID> entries
     * hold empty when there is no owner or ally id.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(SmileRobotType1Entity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(SmileRobotType1Entity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(SmileRobotType1Entity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(SmileRobotType1Entity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(SmileRobotType1Entity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(SmileRobotType1Entity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(SmileRobotType1Entity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(SmileRobotType1Entity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(SmileRobotType1Entity.class, class_2943.field_13313);
    /**
     * GeckoLib animation state for this instance, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Remaining stun ticks. bondcraft$startHurtReaction sets it, method_5773 counts it down while
     * damping movement, and the melee goal starts no attack while it is above zero.
     */
    private int hurtStunTicks;
    private int lastHurtHighlightTicks;
    /**
     * Bond progress is stored in plain fields, not tracked values, so it persists only through the
     * Bondcraft* tag keys in method_5652 and method_5749.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * Attack-in-progress state: the pattern, ticks elapsed, and the target locked when the attack
     * started. clearPendingAttack resets all four together.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Per-instance flag so the first call to method_5773 runs BondEntityDimensions.reset exactly
     * once, on client and server alike.
     */
    private boolean bondcraftDimensionsFixed;
    private boolean startingVillageAmbientMob;
    /**
     * Block position the village goals orbit. It may be null, and then the wander, rest and return
     * goals cannot start.
     */
    private class_2338 startingVillageCenter;

    public SmileRobotType1Entity(class_1299<? extends class_1642> entityType, class_1937 level) {
        super(entityType, level);
        this.hurtStunTicks = 0;
        this.lastHurtHighlightTicks = 0;
        this.attackAnimTicks = 0;
        this.isAttacking = false;
        this.bondcraftDimensionsFixed = false;
        this.startingVillageAmbientMob = false;
    }

    public boolean method_7216() {
        return false;
    }

    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    /**
     * Ambient village mobs return false here; every other case is decided by BondCraftSpawnRules.
     */
    public boolean method_5974(double distanceToClosestPlayer) {
        if (this.isStartingVillageAmbientMob()) {
            return false;
        }
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    /**
     * super must register its own tracked values first; each key here then gets a default:
     * untamed, no owner, no modes, and zero timers.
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
     * Lower numbers win in the goal selector, so returning to the village (1) outranks melee (2)
     * and night rest (3). Wandering (6) and random strolling (7) fill idle time. The village goals
     * only start in ambient mode, and the stroll goal refuses to run in it.
     */
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new VillageSmileRobotReturnGoal(this));
        this.field_6201.method_6277(3, new VillageSmileRobotNightRestGoal(this));
        this.field_6201.method_6277(6, new VillageSmileRobotWanderGoal(this));
        this.field_6201.method_6277(2, new SmileRobotType1MeleeAttackGoal(this, 1.0D, false));
        this.field_6201.method_6277(7, new SmileRobotType1RandomStrollGoal(this, 1.0D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1361(this, EilEntity.class, 6.0F));
        this.field_6201.method_6277(8, new class_1361(this, NagiEntity.class, 6.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Starts from the parent's attribute builder and overrides it with the wild health and base
     * combat values; the last attribute listed is set to 0.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1642.method_26940()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 0.0D);
    }

    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    public static boolean checkSmileRobotType1SpawnRules(class_1299<SmileRobotType1Entity> entityType, class_5425 level, class_3730 spawnType, class_2338 pos, class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * Writes tame, ally, stay, downed and reserve data through the interface helpers, then the
     * bond fields and ambient flag. The village center is written as three int keys only when it
     * is non-null.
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
        tag.method_10556("BondcraftStartingVillageAmbientMob", this.startingVillageAmbientMob);
        if (this.startingVillageCenter != null) {
            tag.method_10569("BondcraftStartingVillageX", this.startingVillageCenter.method_10263());
            tag.method_10569("BondcraftStartingVillageY", this.startingVillageCenter.method_10264());
            tag.method_10569("BondcraftStartingVillageZ", this.startingVillageCenter.method_10260());
        }
    }

    /**
     * Tags that are missing fall back to defaults, and stored values are clamped. For example,
     * BondcraftExp -5 loads as 0 and BondcraftRequiredExp 0 loads as 1. Exp is zeroed at max
     * level. The center is restored only when all three coordinate keys are present. The ambient
     * reset runs before updateMaxHealthForTamedState, so a restored ambient mob gets wild health
     * values even if its tag said tamed.
     */
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        this.bondcraft$loadTameData(tag);
        this.bondcraft$loadAllyIdentityData(tag);
        this.bondcraft$loadStayModeData(tag);
        this.bondcraft$loadDownedData(tag);
        this.bondcraft$loadReserveModeData(tag);
        this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp") ? Math.max(1, tag.method_10550("BondcraftRequiredExp")) : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        this.startingVillageAmbientMob = tag.method_10577("BondcraftStartingVillageAmbientMob");
        if (tag.method_10545("BondcraftStartingVillageX") && tag.method_10545("BondcraftStartingVillageY") && tag.method_10545("BondcraftStartingVillageZ")) {
            this.startingVillageCenter = new class_2338(
                    tag.method_10550("BondcraftStartingVillageX"),
                    tag.method_10550("BondcraftStartingVillageY"),
                    tag.method_10550("BondcraftStartingVillageZ")
            );
        }
        if (this.startingVillageAmbientMob) {
            this.configureStartingVillageAmbientState();
        }
        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    /**
     * Ambient mobs only turn to look at the player on the server and consume the interaction.
     * Otherwise the stay-mode toggle and status display get first claim, and any result other than
     * field_5811 ends the call. Only the contract item leads on to binding; any other stack goes
     * to super. The binding work runs only on the server, and the client just returns field_5812.
     */
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        if (this.isStartingVillageAmbientMob()) {
            if (!this.method_37908().field_9236) {
                this.method_5988().method_6226(player, 22.0F, 20.0F);
            }
            return class_1269.method_29236(this.method_37908().field_9236);
        }

        class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayModeResult != class_1269.field_5811) {
            return stayModeResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.SMILE_ROBOT_TYPE1_CONTRACT_ITEM)) {
            return super.method_5992(player, hand);
        }

        if (!this.method_37908().field_9236) {
            if (this.bondcraft$isTamed()) {
                if (this.isOwner(player)) {
                    player.method_43496(class_2561.method_43471("message.bondcraft.contract.already_tamed"));
                } else {
                    player.method_43496(class_2561.method_43471("message.bondcraft.contract.not_owner"));
                }
                return class_1269.field_5812;
            }

            // Checks party capacity before any state changes, so a full party leaves the mob wild.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // Binding order: tamed flag, owner, an ally id, then tamed stats and a hitbox reset.
            // After that the mob joins the owner's party when the player is a class_3222.
            this.bondcraft$setTamed(true);
            this.bondcraft$setOwnerUuid(player.method_5667());
            this.bondcraft$getOrCreateAllyId();
            this.updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");
            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }
            if (this.method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(
                        class_2398.field_11201,
                        this.method_23317(),
                        this.method_23318() + 1.0D,
                        this.method_23321(),
                        6,
                        0.3D,
                        0.5D,
                        0.3D,
                        0.0D
                );
            }
            // Drops any current target and stops navigation, so a mob fighting when it was bound
            // does not keep chasing.
            this.method_5980(null);
            this.method_5942().method_6340();
            // One contract item is used up unless the player's ability flag field_7477 is set.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }
            player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", new Object[]{BondMobNames.displayName(this)}));
        }

        return class_1269.field_5812;
    }

    /**
     * Ambient mobs refuse damage and are healed to full. Downed mobs ignore all damage. Otherwise
     * the amount is first adjusted by BondDownable. The immunity check runs before the down check:
     * it leaves the mob at 1 health instead of downing it. A down replaces death. Only damage that
     * passes both checks reaches super, and only a successful hit there updates wild targeting,
     * syncs health, highlights and stuns.
     */
    public boolean method_5643(class_1282 damageSource, float amount) {
        if (this.isStartingVillageAmbientMob()) {
            this.method_6033(this.method_6063());
            this.method_5980(null);
            this.clearPendingAttack();
            this.method_5942().method_6340();
            return false;
        }
        if (this.bondcraft$isDowned()) {
            return false;
        }

        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            this.bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    /**
     * Every heal also pushes the new health to the party through BondPartyManager.
     */
    public void method_6025(float amount) {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Checks run in order, and the first match decides. Ambient, downed targets, reserve, downed
     * self and stay mode all refuse. A true result from BondWildTargeting.canWildAttack returns
     * before the owner and same-owner exclusions are reached. Whatever is left goes to super.
     */
    public boolean method_18395(class_1309 target) {
        if (this.isStartingVillageAmbientMob()) {
            return false;
        }
        if (BondDownedTargeting.isDownedTarget(target)) {
            return false;
        }
        if (BondPartyManager.isReserve(this)) {
            return false;
        }
        if (this.bondcraft$isDowned()) {
            return false;
        }
        if (this.bondcraft$isStayMode()) {
            return false;
        }
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }
        if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player)) {
            return false;
        }
        if (this.bondcraft$isTamed() && target instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) {
            return false;
        }

        return super.method_18395(target);
    }

    /**
     * When tamed, the owner and any BondTameable with the same owner count as allies here; all
     * else goes to super.
     */
    public boolean method_5722(class_1297 entity) {
        if (this.bondcraft$isTamed() && entity instanceof class_1657 player && this.isOwner(player)) {
            return true;
        }
        if (this.bondcraft$isTamed() && entity instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) {
            return true;
        }
        return super.method_5722(entity);
    }

    /**
     * The ambient upkeep runs before super so its target clearing and health top-up happen first.
     * field_5960 is set from reserve mode after super, each tick. Highlight, stun and BondDownable
     * timers count down before the early returns. As a result, downed, reserve, ambient and
     * stay-mode mobs still recover and lose their stun, but they skip attacks and owner following.
     */
    public void method_5773() {
        if (this.isStartingVillageAmbientMob()) {
            this.tickStartingVillageAmbientMob();
        }
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        this.field_5960 = this.bondcraft$isReserveMode();
        if (!this.bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }
        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }
        if (this.hurtStunTicks > 0) {
            this.hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);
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
        if (this.isStartingVillageAmbientMob()) {
            return;
        }
        if (this.bondcraft$isStayMode()) {
            this.enforceStayMode();
            return;
        }
        BondWildTargeting.clearInvalidTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        // attackAnimTicks is incremented before it is compared, so a frame with tick 7 fires on
        // the seventh tick after startDelayedAttack. Damage is applied only on the server, and the
        // attack clears once the count reaches totalAnimTicks.
        if (this.isAttacking && this.currentAttackPattern != null) {
            this.attackAnimTicks++;

            if (!this.method_37908().field_9236) {
                for (HitFrame hitFrame : this.currentAttackPattern.hitFrames()) {
                    if (hitFrame.tick() == this.attackAnimTicks) {
                        this.applyAttackHitFrame(hitFrame);
                    }
                }
            }

            if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks()) {
                this.clearPendingAttack();
            }
        }

        // Owner logic runs only on the server, for tamed mobs whose owner is present in this
        // level. In range, on an interval tick, the owner gets the status effect. The owner's
        // revenge target is preferred over its attack target, and either must be alive and pass
        // method_18395.
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        if (!this.method_37908().field_9236 && this.bondcraft$isTamed() && ownerUuid != null) {
            class_1657 owner = this.method_37908().method_18470(ownerUuid);
            if (owner != null) {
                double distanceSqr = this.method_5858(owner);
                if (BondTypeSynergyHelper.isPassiveIntervalTick(this, WORK_ASSIST_AI_INTERVAL_TICKS)
                        && distanceSqr <= BondTypeSynergyHelper.applyPassiveAuraRangeSqr(this, WORK_ASSIST_AI_RANGE_SQR)) {
                    owner.method_6092(new class_1293(class_1294.field_5904, WORK_ASSIST_AI_DURATION_TICKS, 0, false, false, true));
                }

                class_1309 ownerAttackTarget = owner.method_6052();
                class_1309 ownerRevengeTarget = owner.method_6065();
                if (ownerRevengeTarget != null && ownerRevengeTarget.method_5805() && this.method_18395(ownerRevengeTarget)) {
                    this.method_5980(ownerRevengeTarget);
                } else if (ownerAttackTarget != null && ownerAttackTarget.method_5805() && this.method_18395(ownerAttackTarget)) {
                    this.method_5980(ownerAttackTarget);
                }

                // A living target means combat, so following is skipped and the melee goal keeps
                // control of movement.
                if (this.method_5968() != null && this.method_5968().method_5805()) {
                    return;
                }

                double followDistance = BondFollowDistances.followDistance(this);
                double stopDistance = BondFollowDistances.stopDistance(this);
                BondFollowDistances.logFollowDistance(this, owner, distanceSqr);
                // The thresholds are squared distances. Past 144 (12 blocks) the mob is placed at
                // the follow position directly. Past followDistance squared it navigates there.
                // Anything closer stops navigation. For example, with followDistance 5, an owner 8
                // blocks away gives 64 > 25, so the mob navigates; at 13 blocks, 169 > 144, so it
                // is placed. The last two branches both stop.
                if (distanceSqr > 144.0D) {
                    class_243 followPos = BondFollowDistances.followPosition(this, owner);
                    this.method_5859(followPos.field_1352, followPos.field_1351, followPos.field_1350);
                    this.method_5942().method_6340();
                } else if (distanceSqr > followDistance * followDistance) {
                    class_243 followPos = BondFollowDistances.followPosition(this, owner);
                    this.method_5942().method_6337(followPos.field_1352, followPos.field_1351, followPos.field_1350, 1.0D);
                } else if (distanceSqr <= stopDistance * stopDistance) {
                    this.method_5942().method_6340();
                } else {
                    this.method_5942().method_6340();
                }
            }
        }
    }

    /**
     * Returns false when there is no owner UUID, so a wild mob has no owner.
     */
    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * Each stay tick drops the pending attack, clears the target on the server, halts navigation
     * and zeroes horizontal velocity. Vertical velocity is kept so the mob still falls.
     */
    private void enforceStayMode() {
        this.clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
    }

    /**
     * Both overrides return false while reserve mode is on and defer to super otherwise.
     */
    @Override
    public boolean method_5810() {
        return !this.bondcraft$isReserveMode() && super.method_5810();
    }

    @Override
    public boolean method_5863() {
        return !this.bondcraft$isReserveMode() && super.method_5863();
    }

    /**
     * Applies the same gating as startDelayedAttack and also blocks ambient mobs, so a call from
     * anywhere is refused in these modes.
     */
    public boolean method_6121(class_1297 entity) {
        if (this.isStartingVillageAmbientMob()) {
            return false;
        }
        if (BondPartyManager.isReserve(this)) {
            return false;
        }
        if (this.bondcraft$isDowned()) {
            return false;
        }
        if (this.bondcraft$isStayMode()) {
            return false;
        }
        return this.doRecoverScaledHurtTarget(entity);
    }

    /**
     * While the recover timer is above zero, the attack-damage base value is scaled for one super
     * call and then restored in finally, even if that call throws. For example, a base of 4
     * becomes 4 × BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER just for that hit.
     */
    private boolean doRecoverScaledHurtTarget(class_1297 entity) {
        if (this.bondcraft$getRecoverTimer() <= 0) {
            return super.method_6121(entity);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return super.method_6121(entity);
        }

        // While recovering, attacks deal reduced damage.
        double originalValue = attackDamage.method_6201();
        attackDamage.method_6192(originalValue * BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER);
        try {
            return super.method_6121(entity);
        } finally {
            attackDamage.method_6192(originalValue);
        }
    }

    /**
     * Tamed mobs take their stats from BondStatGrowth. Wild mobs are reset to the wild base
     * health, speed and knockback resistance, and health is clamped to the new maximum; for
     * example, 40 health drops to 36.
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
                this.method_6033((float)WILD_MAX_HEALTH);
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

    public boolean bondcraft$isTamed() {
        return this.field_6011.method_12789(TAMED);
    }

    /**
     * An empty Optional becomes null, which isOwner and the owner logic in method_5773 treat as
     * having no owner.
     */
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

    /**
     * Negative tick counts are stored as 0, both here and in bondcraft$setDownImmunityTimer.
     */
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
     * field_5960 is set at once as well as in method_5773, so it matches the mode before the next
     * tick runs.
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

    public void bondcraft$setHurtHighlightTicks(int ticks) {
        this.lastHurtHighlightTicks = ticks;
        this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    /**
     * Resets the pose to field_18076, then rebuilds the bounding box from method_18377 at the
     * current position, so the hitbox matches HITBOX_WIDTH by HITBOX_HEIGHT.
     */
    public void bondcraft$fixDimensions(String source) {
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        return entity.method_17682() + 0.25F;
    }

    /**
     * Squared clear range, 16 blocks, that this mob supplies to BondWildTargeting.
     */
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 256.0D;
    }

    /**
     * Keeps the longer stun. With 10 ticks left, a new 5-tick stun stays at 10; a new 15-tick stun
     * raises it to 15.
     */
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    /**
     * Starts the attack swing and locks the target, but deals no damage; applyAttackHitFrame does
     * that later from method_5773. It refuses under the same mode checks as the damage path.
     */
    private void startDelayedAttack(class_1309 target) {
        if (this.isStartingVillageAmbientMob()) {
            return;
        }
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode()) {
            return;
        }
        this.currentAttackPattern = QUICK_HIT;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return this.isAttacking;
    }

    public boolean isStartingVillageAmbientMob() {
        return this.startingVillageAmbientMob;
    }

    /**
     * Stores method_10062 of the given center, or null, and immediately clears all bond state so
     * an ambient mob cannot stay tamed or in a mode.
     */
    public void setStartingVillageAmbientMob(class_2338 villageCenter) {
        this.startingVillageAmbientMob = true;
        this.startingVillageCenter = villageCenter == null ? null : villageCenter.method_10062();
        this.configureStartingVillageAmbientState();
    }

    private void configureStartingVillageAmbientState() {
        this.field_6194 = 0;
        this.bondcraft$setTamed(false);
        this.bondcraft$setOwnerUuid(null);
        this.bondcraft$setStayMode(false);
        this.bondcraft$setDowned(false);
        this.bondcraft$setReserveMode(false);
        this.method_5971();
        this.method_5684(true);
        this.method_5980(null);
        this.clearPendingAttack();
    }

    /**
     * Runs before super on each tick. On the server it clears every target, restores full health,
     * and moves the mob back to the surface above the center when it is more than 72 blocks away
     * horizontally (squared 5184), then stops navigation.
     */
    private void tickStartingVillageAmbientMob() {
        if (!this.method_37908().field_9236) {
            this.method_5684(true);
            this.method_5980(null);
            this.method_6015(null);
            this.method_6114(null);
            if (this.method_6032() < this.method_6063()) {
                this.method_6033(this.method_6063());
            }
        }

        if (!this.method_37908().field_9236 && this.startingVillageCenter != null
                && this.method_5649(this.startingVillageCenter.method_10263() + 0.5D, this.method_23318(), this.startingVillageCenter.method_10260() + 0.5D) > VILLAGE_TELEPORT_BACK_RADIUS * VILLAGE_TELEPORT_BACK_RADIUS) {
            class_2338 home = this.findVillageSurfaceNear(this.startingVillageCenter);
            this.method_5808(home.method_10263() + 0.5D, home.method_10264(), home.method_10260() + 0.5D, this.method_36454(), this.method_36455());
            this.method_5942().method_6340();
        }
    }

    /**
     * Any target set while in ambient mode becomes null. That covers the goals, owner sharing and
     * this class's own callers.
     */
    public void method_5980(class_1309 target) {
        super.method_5980(this.isStartingVillageAmbientMob() ? null : target);
    }

    /**
     * Ambient mobs are healed to full and super is skipped entirely.
     */
    public void method_6078(class_1282 damageSource) {
        if (this.isStartingVillageAmbientMob()) {
            this.method_6033(this.method_6063());
            return;
        }
        super.method_6078(damageSource);
    }

    /**
     * Ambient mobs return false without calling super.
     */
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        return !this.isStartingVillageAmbientMob() && super.method_5747(fallDistance, multiplier, damageSource);
    }

    /**
     * Rests one block toward -X and +Z from the center, or from the mob's own block when there is
     * no center, snapped to the surface.
     */
    private class_2338 getVillageNightRestTarget() {
        class_2338 base = this.startingVillageCenter != null ? this.startingVillageCenter : this.method_24515();
        return this.findVillageSurfaceNear(base.method_10069(-1, 0, 1));
    }

    /**
     * On the server, Y comes from the field_13203 heightmap at the column. On the client, the
     * position is returned unchanged.
     */
    private class_2338 findVillageSurfaceNear(class_2338 pos) {
        if (this.method_37908() instanceof class_3218 serverLevel) {
            int y = serverLevel.method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260());
            return new class_2338(pos.method_10263(), y, pos.method_10260());
        }
        return pos;
    }

    /**
     * Accepts a spot only when the block below is not air and fails method_51176, the spot and the
     * block above it are air, and the spot is not class_2246.field_17350.
     */
    private boolean canUseVillageQuietTarget(class_2338 pos) {
        return !this.method_37908().method_8320(pos.method_10074()).method_26215()
                && !this.method_37908().method_8320(pos.method_10074()).method_51176()
                && this.method_37908().method_8320(pos).method_26215()
                && this.method_37908().method_8320(pos.method_10084()).method_26215()
                && !this.method_37908().method_8320(pos).method_27852(class_2246.field_17350);
    }

    /**
     * Looks at the target's column at the mob's own eye height, so the head turns without tilting
     * up or down.
     */
    private void lookQuietlyAt(class_2338 pos) {
        this.method_5988().method_6230(pos.method_10263() + 0.5D, this.method_23320(), pos.method_10260() + 0.5D, 12.0F, 20.0F);
    }

    /**
     * Uses the target locked at the start of the attack, not the current one. The && chain
     * short-circuits, so damage is attempted only after liveness, downed, hitbox reach and
     * method_18395 checks all pass. A null target yields Double.MAX_VALUE, which is used only for
     * logging.
     */
    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = this.lockedAttackTarget;
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode()) {
            logAttackDebug(this.currentAttackPattern, hitFrame, target, Double.NaN, "miss");
            return;
        }
        double distanceSqr = target == null ? Double.MAX_VALUE : this.method_5858(target);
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

        logAttackDebug(this.currentAttackPattern, hitFrame, target, distanceSqr, hit ? "hit" : "miss");
    }

    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
    }

    /**
     * A multiplier of exactly 1.0 skips the attribute change. Otherwise the base value is scaled
     * around the call and restored in finally. Because method_6121 is this class's override,
     * recover scaling stacks on top: the base becomes base × damageMultiplier × recover
     * multiplier, and each finally restores its own saved value.
     */
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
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

    private void logAttackDebug(AttackPattern pattern, HitFrame hitFrame, class_1309 target, double distanceSqr, String result) {
    }

    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.work_assistance_ai.name";
    }

    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.work_assistance_ai.effect";
    }

    protected class_3414 method_5994() {
        return null;
    }

    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_15115;
    }

    protected class_3414 method_6002() {
        return null;
    }

    protected void method_5712(class_2338 pos, class_2680 state) {
    }

    /**
     * A single controller with no transition loops the walk animation while moving and the idle
     * animation otherwise.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController(this, "controller", 0, (state) -> {
            if (state.isMoving()) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("BC_001.walk.animation.model.new"));
            } else {
                return state.setAndContinue(RawAnimation.begin().thenLoop("BC_001.idle.animation.model.new"));
            }
        }));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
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
     * Adds at most one level per call, and any leftover exp is dropped. For example, with 90 of
     * 100 exp, adding 30 gives the next level, exp 0, and required exp of 100 plus
     * BONDCRAFT_REQUIRED_EXP_INCREMENT. After that, stats, party health and the owner notification
     * update in that order.
     */
    public void bondcraft$addExp(int amount) {
        if (amount <= 0) {
            return;
        }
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

    /**
     * Clamps the level and zeroes exp at max level, but leaves bondRequiredExp unchanged.
     */
    public void bondcraft$setLevel(int level) {
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    public void bondcraft$setExp(int exp) {
        // Exp is stored as 0 at max level and floored at 0 otherwise.
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    public void bondcraft$setRequiredExp(int requiredExp) {
        this.bondRequiredExp = Math.max(1, requiredExp);
    }

    public double bondcraft$getBaseMaxHealth() {
        return BONDED_MAX_HEALTH;
    }

    public double bondcraft$getBaseAttackDamage() {
        return BASE_ATTACK_DAMAGE;
    }

    public double bondcraft$getBaseArmor() {
        return BASE_ARMOR;
    }

    public double bondcraft$getBaseMovementSpeed() {
        return BASE_MOVEMENT_SPEED;
    }

    public double bondcraft$getBaseKnockbackResistance() {
        return BASE_KNOCKBACK_RESISTANCE;
    }

    public BondMobClass bondcraft$getMobClass() {
        return BondMobClass.MEDIUM;
    }

    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.MACHINE);
    }

    /**
     * The standard random stroll, blocked from starting or continuing while the mob is an ambient
     * village mob.
     */
    private static class SmileRobotType1RandomStrollGoal extends class_1394 {
        private final SmileRobotType1Entity robot;

        private SmileRobotType1RandomStrollGoal(SmileRobotType1Entity robot, double speedModifier) {
            super(robot, speedModifier);
            this.robot = robot;
        }

        public boolean method_6264() {
            return !this.robot.isStartingVillageAmbientMob() && super.method_6264();
        }

        public boolean method_6266() {
            return !this.robot.isStartingVillageAmbientMob() && super.method_6266();
        }
    }

    private static class SmileRobotType1MeleeAttackGoal extends class_1366 {
        private final SmileRobotType1Entity robot;

        public SmileRobotType1MeleeAttackGoal(SmileRobotType1Entity robot, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(robot, speedModifier, followingTargetEvenIfNotSeen);
            this.robot = robot;
        }

        /**
         * The goal's cooldown comes from QUICK_HIT, so the timing between attacks follows the
         * pattern.
         */
        protected int method_28349() {
            return SmileRobotType1Entity.QUICK_HIT.cooldownTicks();
        }

        /**
         * Starts no new attack while one is in progress or while stunned. When within the
         * pattern's start reach and method_28347 allows, method_28346 runs and the delayed attack
         * begins; this goal deals no damage itself.
         */
        protected void method_6288(class_1309 target, double distanceSqr) {
            if (this.robot.isAttackInProgress()) {
                return;
            }
            if (this.robot.bondcraft$isHurtStunned()) {
                return;
            }

            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                this.robot.startDelayedAttack(target);
            }
        }

        protected double method_6289(class_1309 target) {
            return BondMeleeHitbox.startReachSqr(SmileRobotType1Entity.QUICK_HIT, target);
        }
    }

    private static class VillageSmileRobotWanderGoal extends class_1352 {
        private final SmileRobotType1Entity robot;
        private int nextMoveTicks;
        private int pauseTicks;

        private VillageSmileRobotWanderGoal(SmileRobotType1Entity robot) {
            this.robot = robot;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        /**
         * Runs only for ambient mobs with a center, and only while the level reports false for
         * both method_23886 and method_8419.
         */
        public boolean method_6264() {
            return this.robot.isStartingVillageAmbientMob()
                    && this.robot.startingVillageCenter != null
                    && !this.robot.method_37908().method_23886()
                    && !this.robot.method_37908().method_8419();
        }

        /**
         * While method_6357 is false, nextMoveTicks counts down and a new destination waits until
         * it reaches zero. Otherwise pauseTicks must run out first. pauseTicks starts at 0, so the
         * first tick picks a destination at once.
         */
        public void method_6268() {
            if (!this.robot.method_5942().method_6357()) {
                this.nextMoveTicks--;
                if (this.nextMoveTicks > 0) {
                    return;
                }
            } else if (this.pauseTicks > 0) {
                this.pauseTicks--;
                return;
            }

            // Draws both timers together: nextMoveTicks is 140 to 299 and pauseTicks is 60 to 179.
            // The destination lies at a random angle, 3 to 14 blocks from the center, snapped to
            // the surface.
            this.nextMoveTicks = 140 + this.robot.method_6051().method_43048(160);
            this.pauseTicks = 60 + this.robot.method_6051().method_43048(120);
            double angle = this.robot.method_6051().method_43058() * Math.PI * 2.0D;
            double radius = 3.0D + this.robot.method_6051().method_43058() * 11.0D;
            int x = this.robot.startingVillageCenter.method_10263() + (int)Math.round(Math.cos(angle) * radius);
            int z = this.robot.startingVillageCenter.method_10260() + (int)Math.round(Math.sin(angle) * radius);
            class_2338 target = this.robot.findVillageSurfaceNear(new class_2338(x, this.robot.startingVillageCenter.method_10264(), z));
            // A rejected spot stops navigation. The timers were already redrawn, so the next try
            // waits out the pause.
            if (!this.robot.canUseVillageQuietTarget(target)) {
                this.robot.method_5942().method_6340();
                return;
            }

            this.robot.method_5942().method_6337(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, VILLAGE_WANDER_SPEED);
        }
    }

    private static class VillageSmileRobotNightRestGoal extends class_1352 {
        private final SmileRobotType1Entity robot;
        private int pauseTicks;

        private VillageSmileRobotNightRestGoal(SmileRobotType1Entity robot) {
            this.robot = robot;
            // Claims two control flags, so while resting it also blocks lower-priority goals that
            // need the second flag, such as looking around.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        /**
         * Starts only while method_23886 is true, and only when the mob is more than about 1.7
         * blocks horizontally from its rest spot (3 squared), or on a 1-in-120 roll.
         */
        public boolean method_6264() {
            if (!this.robot.isStartingVillageAmbientMob() || this.robot.startingVillageCenter == null || !this.robot.method_37908().method_23886()) {
                return false;
            }

            class_2338 target = this.robot.getVillageNightRestTarget();
            return this.robot.method_5649(target.method_10263() + 0.5D, this.robot.method_23318(), target.method_10260() + 0.5D) > 3.0D
                    || this.robot.method_6051().method_43048(120) == 0;
        }

        public boolean method_6266() {
            return this.robot.isStartingVillageAmbientMob()
                    && this.robot.startingVillageCenter != null
                    && this.robot.method_37908().method_23886();
        }

        public void method_6269() {
            this.pauseTicks = 0;
        }

        /**
         * Within 2 blocks (4 squared) the mob stops, refills pauseTicks to 90–249 whenever it has
         * run out, counts it down, and faces the spot. Farther away it walks there at the rest
         * speed.
         */
        public void method_6268() {
            class_2338 target = this.robot.getVillageNightRestTarget();
            if (this.robot.method_5649(target.method_10263() + 0.5D, this.robot.method_23318(), target.method_10260() + 0.5D) <= 4.0D) {
                this.robot.method_5942().method_6340();
                if (this.pauseTicks <= 0) {
                    this.pauseTicks = 90 + this.robot.method_6051().method_43048(160);
                }
                this.pauseTicks--;
                this.robot.lookQuietlyAt(target);
                return;
            }

            this.robot.method_5942().method_6337(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, VILLAGE_NIGHT_REST_SPEED);
        }
    }

    private static class VillageSmileRobotReturnGoal extends class_1352 {
        private final SmileRobotType1Entity robot;

        private VillageSmileRobotReturnGoal(SmileRobotType1Entity robot) {
            this.robot = robot;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        /**
         * Starts once the mob is more than 26 blocks horizontally from the center (676 squared),
         * comparing at the mob's own Y.
         */
        public boolean method_6264() {
            return this.robot.isStartingVillageAmbientMob()
                    && this.robot.startingVillageCenter != null
                    && this.robot.method_5649(this.robot.startingVillageCenter.method_10263() + 0.5D, this.robot.method_23318(), this.robot.startingVillageCenter.method_10260() + 0.5D) > VILLAGE_RETURN_RADIUS * VILLAGE_RETURN_RADIUS;
        }

        /**
         * Re-issues navigation to the surface above the center on every tick, at the faster return
         * speed.
         */
        public void method_6268() {
            class_2338 target = this.robot.findVillageSurfaceNear(this.robot.startingVillageCenter);
            this.robot.method_5942().method_6337(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, VILLAGE_RETURN_SPEED);
        }
    }
}
