/*
 * Runs a large creature that stays hostile until a player uses its certificate item on it, after
 * which it joins that player's party and follows them. Tame, owner, stay, downed, reserve, ally
 * id, hurt highlight and the two animation flags live in synced tracked data; bond level and exp
 * are plain fields written to NBT. Each update (method_5773) counts down timers and prunes sacred
 * marks, then stops early while downed, in reserve or in stay mode. Otherwise it runs the
 * three-orb ranged attack, then the judgment blast, then owner following, in that order.
 * SeraphimHolyOrbGoal starts orb volleys; applySacredMark adds the per-target stacks that judgment
 * spends.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1314;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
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
import net.minecraft.class_8103;
import net.minecraft.class_8111;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Helpers such as bondcraft$saveTameData, bondcraft$getOrCreateAllyId and bondcraft$hasSameOwner
 * are not defined in this class, so they come from these interfaces or the superclass. The
 * accessor overrides further down supply the state those helpers read and write.
 */
public class PrayingOneSeraphimEntity extends class_1314
        implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity,
        BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity,
        BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {
    /**
     * Base health while wild; updateMaxHealthForTamedState writes it back and clamps current
     * health to it whenever the creature is untamed.
     */
    private static final double MAX_HEALTH = 672.0;
    /**
     * Exposed only through bondcraft$getBaseMaxHealth; once tamed, health is set by BondStatGrowth
     * rather than from MAX_HEALTH.
     */
    private static final double BOND_MAX_HEALTH = 240.0;
    private static final double ATTACK_DAMAGE = 13.0;
    private static final double ARMOR = 9.0;

    private static final double MOVEMENT_SPEED = 0.18;
    private static final double KNOCKBACK_RESISTANCE = 0.90;

    /**
     * Compared squared in SeraphimHolyOrbGoal, so 18 blocks becomes 324 against method_5858.
     */
    private static final double ATTACK_RANGE = 18.0;
    /**
     * Squared to 25: targets closer than 5 blocks trigger the small push away at the end of the
     * goal tick.
     */
    private static final double MINIMUM_RANGE = 5.0;
    /**
     * Volley length. Orbs leave on animation ticks 22, 28 and 34, all before 36, so a volley that
     * is not cut short fires all three.
     */
    private static final int ATTACK_TOTAL_TICKS = 36;
    /**
     * Set when a volley starts and counted down alongside the 36-tick animation, so the next
     * volley can begin 34 ticks after the previous one ends.
     */
    private static final int ATTACK_COOLDOWN_TICKS = 70;
    /**
     * Speed and spread handed to method_7485 for every orb in a volley.
     */
    private static final float PROJECTILE_SPEED = 0.75F;
    private static final float PROJECTILE_INACCURACY = 0.55F;
    /**
     * Sideways spawn offsets for the first two orbs, on opposite sides of the look direction; the
     * third orb uses 0.0 and spawns centred.
     */
    private static final double HOLY_ORB_RIGHT_OFFSET = 0.6;
    private static final double HOLY_ORB_LEFT_OFFSET = -0.6;

    private static final double FOLLOW_SPEED = 1.0;
    /**
     * Damage lands on tick 50 of the 65-tick judgment animation; the last 15 ticks are recovery
     * before clearJudgment.
     */
    private static final int JUDGMENT_HIT_TICK = 50;
    private static final int JUDGMENT_TOTAL_TICKS = 65;

    /**
     * 15 seconds at 20 ticks per second, so 300 ticks. Each new stack refreshes the expiry of the
     * whole mark.
     */
    private static final int SACRED_MARK_DURATION_TICKS = 20 * 15;
    /**
     * Stacks are capped at 5. Judgment needs at least 3, and getJudgmentDamage steps up at 4 and
     * 5.
     */
    private static final int SACRED_MARK_MAX_STACKS = 5;
    private static final double JUDGMENT_RANGE = 18.0;
    private static final class_2390 MARK_DUST = new class_2390(new Vector3f(1.0F, 0.94F, 0.45F), 0.75F);
    /**
     * Package-visible and used by method_18377, which returns the same 2.4 by 4.5 box for every
     * pose.
     */
    static final float HITBOX_WIDTH = 2.4F;
    static final float HITBOX_HEIGHT = 4.5F;
    private static final float EYE_HEIGHT = 3.15F;

    /**
     * Each key gets its default in method_5693 and is read and written only through the accessors
     * below, so server and client agree on the value.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(PrayingOneSeraphimEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(PrayingOneSeraphimEntity.class, class_2943.field_13313);

    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(PrayingOneSeraphimEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(PrayingOneSeraphimEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(PrayingOneSeraphimEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(PrayingOneSeraphimEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(PrayingOneSeraphimEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(PrayingOneSeraphimEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(PrayingOneSeraphimEntity.class, class_2943.field_13313);

    /**
     * ATTACKING and JUDGING copy isAttacking and isJudging into synced data; the animation
     * controller reads only these keys.
     */
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(PrayingOneSeraphimEntity.class, class_2943.field_13323);

    private static final class_2940<Boolean> JUDGING =
            class_2945.method_12791(PrayingOneSeraphimEntity.class, class_2943.field_13323);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Server-side record of sacred marks, keyed by target UUID. method_5652 writes none of it to
     * NBT, so marks start empty after every load.
     */
    private final Map<UUID, SacredMarkState> sacredMarks = new HashMap<>();

    /**
     * The three bond progress fields are saved and loaded under the Bondcraft keys and are changed
     * only through the bondcraft$ level and exp methods.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    private int attackAnimTicks = 0;
    private int attackCooldownTicks = 0;
    private int judgmentCooldownTicks = 0;
    private int judgmentAnimTicks = 0;
    /**
     * Captured when a volley starts, so all three orbs aim at that entity even if method_5968
     * changes mid-volley.
     */
    private class_1309 lockedAttackTarget = null;
    /**
     * Plain fields, unlike the ATTACKING and JUDGING keys. Server-side code checks these to stop
     * following, goal logic and a new volley from overlapping a running one.
     */
    private boolean isAttacking = false;
    private boolean isJudging = false;
    /**
     * Counts down each update; while above zero, movement is damped and SeraphimHolyOrbGoal will
     * not start a volley.
     */
    private int hurtStunTicks = 0;
    /**
     * Not saved, so every new instance, including one loaded from disk, resets its dimensions once
     * on its first update.
     */
    private boolean bondcraftDimensionsFixed = false;

    public PrayingOneSeraphimEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693() {
        // Supertype defaults go first; the keys registered for this class then get their starting
        // values: untamed, no owner, no ally id, and all modes and timers off.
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
        field_6011.method_12784(JUDGING, false);
    }

    @Override
    protected void method_5959() {
        // SeraphimHolyOrbGoal at 2 comes before the 7 and 8 entries, so a valid target takes over
        // both movement and looking from the wandering and looking goals.
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(2, new SeraphimHolyOrbGoal(this));
        field_6201.method_6277(7, new class_1394(this, 0.75));
        field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        field_6201.method_6277(8, new class_1376(this));

        // The only target-selector entry; other targets come from BondWildTargeting and from owner
        // combat in tickOwnerFollowAndTargets.
        field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Attribute defaults come from the wild constants. The tamed path later replaces them
        // through BondStatGrowth.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, MAX_HEALTH)
                .method_26868(class_5134.field_23721, ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, ARMOR)
                .method_26868(class_5134.field_23718, KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 1.1);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5753() {
        return true;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // Despawning is decided by BondCraftSpawnRules; the distance argument is not used here.
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // Size ignores pose. bondcraft$fixDimensions depends on this when it rebuilds the bounding
        // box.
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        // Fall handling returns false and the method below does nothing, so falls neither hurt nor
        // track anything here.
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    @Override
    public boolean method_6049(class_1293 effectInstance) {
        // Returns false for every effect instance offered through this check.
        return false;
    }

    public static boolean canSpawn(
            class_1299<PrayingOneSeraphimEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
        // Superclass data first, then the interface-held tame, ally, stay, downed and reserve
        // data, then the three bond progress integers.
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
        // Tame data must be loaded before updateMaxHealthForTamedState runs, because that call
        // picks its branch from bondcraft$isTamed.
        super.method_5749(tag);
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);
        // Missing keys fall back to the initial values, and stored values are clamped. For
        // example, a saved exp of -5 loads as 0, and a missing required-exp key is worked out from
        // the loaded level.
        bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        bondRequiredExp = tag.method_10545("BondcraftRequiredExp") ? Math.max(1, tag.method_10550("BondcraftRequiredExp")) : BondLeveling.getRequiredExpForLevel(bondLevel);
        // At max level exp is always forced to 0, matching bondcraft$addExp, which ignores gains
        // at that level.
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
        // Recomputes max health and hitbox for the restored state; both calls pass the "load"
        // source label.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Checked in order: stay toggle, then status display, then the certificate. The first
        // handler that returns something other than field_5811 consumes the click.
        var stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayModeResult != class_1269.field_5811) {
            return stayModeResult;
        }

        var statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);

        // Any other held item goes to the default interaction; only the certificate can form a
        // contract.
        if (!stack.method_31574(ModItems.PRAYING_ONE_SERAPHIM_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // The contract runs only when field_9236 is false. Either way the method ends with
        // field_5812, so both sides treat the click as handled.
        if (!method_37908().field_9236) {
            // An already-tamed creature cannot be re-contracted, even by a different player. The
            // message only tells its owner apart from everyone else.
            if (bondcraft$isTamed()) {
                player.method_43496(
                        class_2561.method_43471(
                                isOwner(player)
                                        ? "message.bondcraft.contract.already_tamed"
                                        : "message.bondcraft.contract.not_owner"
                        )
                );
                return class_1269.field_5812;
            }

            // The party-capacity check comes before any state change, so a full party leaves the
            // creature wild and the certificate unused.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // Owner, tamed flag and ally id are set before updateMaxHealthForTamedState, which
            // must already see the tamed state to switch to BondStatGrowth.
            bondcraft$setOwnerUuid(player.method_5667());
            bondcraft$setTamed(true);
            bondcraft$getOrCreateAllyId();
            updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");

            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }

            if (method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(
                        class_2398.field_11207,
                        method_23317(),
                        method_23318() + 2.2,
                        method_23321(),
                        16,
                        0.80,
                        1.00,
                        0.80,
                        0.02
                );
            }

            // Drops the current target and path, so a creature that was fighting the player stops
            // as soon as the contract forms.
            method_5980(null);
            method_5942().method_6340();

            // One certificate is consumed unless the player's abilities flag field_7477 is set.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }

            player.method_43496(
                    class_2561.method_43469("message.bondcraft.contract.success", BondMobNames.displayName(this))
            );
        }

        return class_1269.field_5812;
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        // A downed creature ignores every hit. That keeps BondDownable in charge of recovery and
        // stops further down triggers.
        if (bondcraft$isDowned()) {
            return false;
        }

        // Sources matching either class_8103 tag or the class_8111 key are rejected outright,
        // before any reduction.
        if (damageSource.method_48789(class_8103.field_42250)
                || damageSource.method_48789(class_8103.field_42246)
                || damageSource.method_49708(class_8111.field_42350)) {
            return false;
        }

        // Only hits where the direct and causing entity are the same living entity are cut to 65%.
        // A 20-point melee hit becomes 13, while an arrow (direct entity differs from its shooter)
        // keeps full damage.
        if (damageSource.method_5526() == damageSource.method_5529() && damageSource.method_5529() instanceof class_1309) {
            amount *= 0.65F;
        }

        // BondDownable adjusts the amount before the down checks, so those checks see the final
        // figure.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);

        // This branch sets health to exactly 1 whatever the amount was, skips the superclass
        // handler and still reports the hit as taken.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Lethal damage can switch to the downed state here instead of death. The superclass
        // handler is skipped, so no death runs.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Only a hit the superclass accepts retargets, syncs party health, flashes for 20 ticks
        // and starts the hurt stun.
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
        // Every heal is pushed to the party health display after the superclass applies it.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // Never targets null, listed NPC types, downed entities, or anything while this creature
        // is in reserve, downed or in stay mode.
        if (target == null
                || isNpc(target)
                || BondDownedTargeting.isDownedTarget(target)
                || BondPartyManager.isReserve(this)
                || bondcraft$isDowned()
                || bondcraft$isStayMode()) {
            return false;
        }

        // Once tamed, only class_1308 mobs that do not share this owner are valid; players are
        // always excluded.
        if (bondcraft$isTamed()) {
            if (target instanceof class_1657) {
                return false;
            }

            if (!(target instanceof class_1308)) {
                return false;
            }

            if (target instanceof BondTameable otherBondTameable && bondcraft$hasSameOwner(otherBondTameable)) {
                return false;
            }
        }

        // BondWildTargeting can allow a target before the superclass rule is asked, and the
        // superclass gets the final say otherwise.
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        // Tamed creatures count their owner and same-owner bond creatures as allies; everything
        // else falls back to the superclass.
        if (bondcraft$isTamed() && entity instanceof class_1657 player) {
            if (isOwner(player)) {
                return true;
            }
        }

        if (bondcraft$isTamed() && entity instanceof BondTameable otherBondTameable) {
            if (bondcraft$hasSameOwner(otherBondTameable)) {
                return true;
            }
        }

        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        // Reserve state is synced before the superclass update, so that update already sees the
        // current reserve flag.
        if (!method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // Reapplied after super on every update, so field_5960 always follows reserve mode even if
        // the superclass changed it.
        this.field_5960 = bondcraft$isReserveMode();

        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }

        // These counters run before the downed, reserve and stay early returns, so cooldowns, stun
        // and highlight keep expiring in every mode.
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }

        if (attackCooldownTicks > 0) {
            attackCooldownTicks--;
        }

        if (judgmentCooldownTicks > 0) {
            judgmentCooldownTicks--;
        }

        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        // Down timers tick first, then recovery is checked, so recovery can finish on the same
        // update that the timer reaches its threshold.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Marks are pruned on the server before the early returns, so they still expire while the
        // creature is downed or in reserve.
        if (!method_37908().field_9236) {
            tickSacredMarks();
        }

        // Downed and reserve both cancel a running volley and judgment and stop all actions before
        // any targeting code runs.
        if (bondcraft$isDowned()) {
            clearPendingAttack();
            clearJudgment();
            BondDownable.stopActions(this);
            return;
        }

        if (bondcraft$isReserveMode()) {
            clearPendingAttack();
            clearJudgment();
            BondPartyManager.stopReserveActions(this);
            return;
        }

        // Placed after the downed and reserve returns, so those states show no mark particles;
        // stay mode still shows them.
        tickSacredMarkParticles();

        // Stay mode returns before targeting and combat, so the creature holds position and never
        // attacks.
        if (bondcraft$isStayMode()) {
            enforceStayMode();
            return;
        }

        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        // The volley runs before judgment, and tickJudgment only starts when no volley is active,
        // so a volley ending on this update lets judgment start on the same update.
        tickRangedAttack();
        tickJudgment();
        tickOwnerFollowAndTargets();
    }

    private void tickRangedAttack() {
        // Does nothing until startRangedAttack has set isAttacking.
        if (!isAttacking) {
            return;
        }

        class_1309 target = lockedAttackTarget;

        if (target != null && target.method_5805()) {
            method_5988().method_6226(target, 30.0F, 30.0F);
        }

        // The counter is incremented before the checks, so the first update of a volley sees 1 and
        // the orbs leave on updates 22, 28 and 34.
        attackAnimTicks++;

        // Orbs spawn only when field_9236 is false; the other side only advances the counter and
        // the facing.
        if (!method_37908().field_9236 && attackAnimTicks == 22) {
            fireHolyOrb(HOLY_ORB_RIGHT_OFFSET, 0);
        }

        if (!method_37908().field_9236 && attackAnimTicks == 28) {
            fireHolyOrb(HOLY_ORB_LEFT_OFFSET, 1);
        }

        if (!method_37908().field_9236 && attackAnimTicks == 34) {
            fireHolyOrb(0.0, 2);
        }

        // Ends the volley on tick 36 by resetting the counter, the flag and the locked target.
        if (attackAnimTicks >= ATTACK_TOTAL_TICKS) {
            clearPendingAttack();
        }
    }

    private void fireHolyOrb(double sideOffset, int burstIndex) {
        // Uses the target locked at volley start. Each orb checks it again, so a single orb can be
        // skipped without ending the volley.
        class_1309 target = lockedAttackTarget;

        // If targeting is disabled for this creature, the action is logged and the whole volley is
        // cancelled, not just this orb.
        if (BondDownedTargeting.isTargetingDisabledForBondMob(this)) {
            BondDownedTargeting.logDisabledAction(this, "projectile.fireHolyOrb", target, "PrayingOneSeraphimEntity");
            clearPendingAttack();
            return;
        }

        if (target == null || !target.method_5805() || !method_18395(target)) {
            return;
        }

        // Spawn height is 62% of this creature's method_17682 above its feet.
        double spawnY = method_23318() + method_17682() * 0.62;

        double distanceSqr = method_5858(target);
        // Own Y is passed with the target's X and Z, so this is the horizontal distance only.
        double horizontalDistance = Math.sqrt(method_5649(target.method_23317(), method_23318(), target.method_23321()));
        // Within 6 blocks (36 squared), aim at 55% of the target's method_17682, at least 0.75.
        // Farther out it is also capped at 1.60: a value of 4.0 aims 2.2 up when close but 1.6
        // when far.
        double aimHeight = distanceSqr < 36.0
                ? Math.max(0.75, target.method_17682() * 0.55)
                : Math.max(0.75, Math.min(1.60, target.method_17682() * 0.55));
        // Adds 0.035 of height per horizontal block to offset the drop over distance; a target 10
        // blocks away is aimed 0.35 higher.
        double targetAimY = target.method_23318() + aimHeight + horizontalDistance * 0.035;

        HolyOrbProjectile projectile = new HolyOrbProjectile(ModEntities.HOLY_ORB_PROJECTILE, method_37908());
        projectile.method_7432(this);
        // Damage is read from the live attack attribute, so tamed stat growth also raises orb
        // damage.
        projectile.setDamage((float) method_26825(class_5134.field_23721));
        projectile.setBurstIndex(burstIndex);

        class_243 look = method_5720();
        // (-z, 0, x) is the horizontal perpendicular of the look vector. Looking along +X gives
        // side (0,0,1) times 0.6 for the first orb and times -0.6 for the second.
        class_243 side = new class_243(-look.field_1350, 0.0, look.field_1352).method_1029().method_1021(sideOffset);
        // The spawn point is also pushed 0.8 blocks forward horizontally, so orbs appear in front
        // of the body rather than inside it.
        class_243 forward = new class_243(look.field_1352, 0.0, look.field_1350).method_1029().method_1021(0.8);

        projectile.method_5814(method_23317() + side.field_1352 + forward.field_1352, spawnY,
                method_23321() + side.field_1350 + forward.field_1350);

        // Aimed from the orb's own spawn point rather than this creature's centre, so side offsets
        // converge on the target.
        projectile.method_7485(
                target.method_23317() - projectile.method_23317(),
                targetAimY - projectile.method_23318(),
                target.method_23321() - projectile.method_23321(),
                PROJECTILE_SPEED,
                PROJECTILE_INACCURACY
        );

        method_37908().method_8649(projectile);
    }

    private void startRangedAttack(class_1309 target) {
        // Same disabled-targeting guard as fireHolyOrb, so no volley can start while targeting is
        // disabled.
        if (BondDownedTargeting.isTargetingDisabledForBondMob(this)) {
            BondDownedTargeting.logDisabledAction(this, "rangedAttack.start", target, "PrayingOneSeraphimEntity");
            clearPendingAttack();
            return;
        }

        // Refuses while in reserve, downed or in stay mode, or while a volley or judgment is
        // already running, so the two animations never overlap.
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode() || isAttacking || isJudging) {
            return;
        }

        lockedAttackTarget = target;
        attackAnimTicks = 0;
        isAttacking = true;
        field_6011.method_12778(ATTACKING, true);

        // The cooldown starts with the volley, not at its end. The 70 ticks include the 36-tick
        // animation.
        attackCooldownTicks = ATTACK_COOLDOWN_TICKS;

        // Swings the main hand once at volley start.
        method_6104(class_1268.field_5808);
    }

    /**
     * Resets the volley state and clears the synced ATTACKING flag so the animation controller
     * leaves the attack animation.
     */
    private void clearPendingAttack() {
        lockedAttackTarget = null;
        attackAnimTicks = 0;
        isAttacking = false;
        field_6011.method_12778(ATTACKING, false);
    }

    void applySacredMark(class_1309 target) {
        // Runs only when field_9236 is false and only for targets that judgment could also hit.
        if (method_37908().field_9236 || !canReceiveSacredMark(target)) {
            return;
        }

        // The first application creates an entry with 0 stacks, and the next line raises it to 1.
        SacredMarkState state = sacredMarks.computeIfAbsent(target.method_5667(), ignored -> new SacredMarkState());
        // Capped at SACRED_MARK_MAX_STACKS: a fifth-stack target hit again stays at 5 but still
        // gets a fresh expiry.
        state.stacks = Math.min(SACRED_MARK_MAX_STACKS, state.stacks + 1);
        // The expiry is absolute game time, reset on each application to 300 ticks ahead, and
        // covers all stacks together.
        state.expiresAt = method_37908().method_8510() + SACRED_MARK_DURATION_TICKS;

        TargetStatusNetworking.sendSacredMark(target, state.stacks, state.expiresAt);

        if (method_37908() instanceof class_3218 serverLevel) {
            serverLevel.method_14199(
                    MARK_DUST,
                    target.method_23317(),
                    target.method_23318() + target.method_17682() * 0.65,
                    target.method_23321(),
                    4,
                    0.25,
                    0.25,
                    0.25,
                    0.0
            );
        }
    }

    private boolean canReceiveSacredMark(class_1309 target) {
        // Marking and judging share one eligibility rule, so any target that can be marked can
        // also be judged.
        return canTargetSacredJudgment(target);
    }

    private boolean canTargetSacredJudgment(class_1309 target) {
        // Excludes null, self, dead, NPC types, downed entities and targets whose method_5655 is
        // true, plus everything while this creature is in reserve, downed or in stay mode.
        if (target == null
                || target == this
                || !target.method_5805()
                || isNpc(target)
                || BondDownedTargeting.isDownedTarget(target)
                || target.method_5655()
                || BondPartyManager.isReserve(this)
                || bondcraft$isDowned()
                || bondcraft$isStayMode()) {
            return false;
        }

        // A tamed creature marks only mobs outside its owner's group that also pass method_18395.
        if (bondcraft$isTamed()) {
            if (target instanceof class_1657) {
                return false;
            }

            if (!(target instanceof class_1308)) {
                return false;
            }

            if (target instanceof BondTameable otherBondTameable && bondcraft$hasSameOwner(otherBondTameable)) {
                return false;
            }

            return method_18395(target);
        }

        // A wild creature marks any player that passes the checks above, without asking
        // method_18395. Non-players must be class_1308 and pass method_18395.
        if (target instanceof class_1657) {
            return true;
        }

        return target instanceof class_1308 && method_18395(target);
    }

    private void tickSacredMarks() {
        // Each entry is removed when it has expired, when its entity is not found within 26
        // blocks, or when the entity is no longer eligible.
        long now = method_37908().method_8510();
        Iterator<Map.Entry<UUID, SacredMarkState>> iterator = sacredMarks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, SacredMarkState> entry = iterator.next();
            class_1309 markedEntity = getMarkedEntity(entry.getKey());
            if (entry.getValue().expiresAt <= now
                    || markedEntity == null
                    || !canReceiveSacredMark(markedEntity)) {
                // A clearing update (0 stacks, 0 expiry) goes out only if the entity was found;
                // one out of range is dropped without a message.
                if (markedEntity != null) {
                    TargetStatusNetworking.sendSacredMark(markedEntity, 0, 0L);
                }
                // Removal goes through the iterator so the map can be changed while it is being
                // walked.
                iterator.remove();
            }
        }
    }

    private void tickSacredMarkParticles() {
        // Runs every 12 ticks, and only when field_9236 is false.
        if (!(method_37908() instanceof class_3218 serverLevel) || field_6012 % 12 != 0) {
            return;
        }

        // Searches a box grown by JUDGMENT_RANGE on each side, so corners reach past 18 blocks.
        // Each marked entity gets one dust particle.
        for (class_1309 target : method_37908().method_8390(
                class_1309.class,
                method_5829().method_1014(JUDGMENT_RANGE),
                this::hasVisibleSacredMark
        )) {
            serverLevel.method_14199(
                    MARK_DUST,
                    target.method_23317(),
                    target.method_23318() + target.method_17682() * 0.75,
                    target.method_23321(),
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0
            );
        }
    }

    private boolean hasVisibleSacredMark(class_1309 target) {
        SacredMarkState state = sacredMarks.get(target.method_5667());
        // Requires a live entry with stacks above 0 that has not yet expired, even if
        // tickSacredMarks has not pruned it.
        return state != null && state.stacks > 0 && state.expiresAt > method_37908().method_8510();
    }

    private void tickJudgment() {
        // Navigation is stopped on every judging update, so the creature stands still for the
        // whole 65 ticks.
        if (isJudging) {
            method_5942().method_6340();
            judgmentAnimTicks++;
            if (!method_37908().field_9236 && judgmentAnimTicks == JUDGMENT_HIT_TICK) {
                applyJudgment();
            }
            if (judgmentAnimTicks >= JUDGMENT_TOTAL_TICKS) {
                clearJudgment();
            }
            return;
        }

        // Only the side where field_9236 is false can start judgment, so isJudging stays false on
        // the other side, which follows the synced JUDGING flag instead.
        if (!method_37908().field_9236 && !isAttacking && judgmentCooldownTicks <= 0 && hasJudgmentTarget()) {
            startJudgment();
        }
    }

    private boolean hasJudgmentTarget() {
        // True as soon as any entity in range has 3 or more stacks and is still eligible.
        return getJudgmentTargets().iterator().hasNext();
    }

    private boolean canJudge(class_1309 target) {
        SacredMarkState state = sacredMarks.get(target.method_5667());
        // At least 3 stacks plus the shared eligibility rule; 1 or 2 stacks never trigger or take
        // judgment.
        return state != null && state.stacks >= 3 && canReceiveSacredMark(target);
    }

    private void startJudgment() {
        // Cancels any pending volley first so ATTACKING and JUDGING are never both set.
        clearPendingAttack();
        isJudging = true;
        judgmentAnimTicks = 0;
        // A 160-tick cooldown from the start; with the 65-tick animation, the next judgment can
        // begin 95 ticks after this one ends.
        judgmentCooldownTicks = 20 * 8;
        field_6011.method_12778(JUDGING, true);
        method_6104(class_1268.field_5808);
    }

    private void applyJudgment() {
        if (!(method_37908() instanceof class_3218 serverLevel)) {
            return;
        }

        // The target list is rebuilt at the hit tick, so anything that left range or lost stacks
        // since the start is skipped.
        for (class_1309 target : getJudgmentTargets()) {
            SacredMarkState state = sacredMarks.get(target.method_5667());
            if (state == null) {
                continue;
            }

            // Damage is chosen from the stacks before one is spent: a 5-stack target takes 18 and
            // keeps 4, so the next judgment deals 12.
            float damage = getJudgmentDamage(state.stacks);
            target.method_5643(method_48923().method_48812(this), damage);
            state.stacks = Math.max(0, state.stacks - 1);
            // The loop walks the entity list, not sacredMarks, so removing the map entry here is
            // allowed. An emptied mark sends a clearing update.
            if (state.stacks <= 0) {
                sacredMarks.remove(target.method_5667());
                TargetStatusNetworking.sendSacredMark(target, 0, 0L);
            } else {
                TargetStatusNetworking.sendSacredMark(target, state.stacks, state.expiresAt);
            }
            serverLevel.method_14199(MARK_DUST, target.method_23317(), target.method_23318() + target.method_17682() * 0.60, target.method_23321(), 18, 0.35, 0.45, 0.35, 0.0);
            serverLevel.method_14199(class_2398.field_11207, target.method_23317(), target.method_23318() + target.method_17682() * 0.80, target.method_23321(), 8, 0.25, 0.35, 0.25, 0.02);
            serverLevel.method_14199(class_2398.field_11213, target.method_23317(), target.method_23318() + target.method_17682() * 0.50, target.method_23321(), 6, 0.30, 0.40, 0.30, 0.0);
        }
    }

    private Iterable<class_1309> getJudgmentTargets() {
        // The box query is narrowed to a true 18-block sphere by comparing squared distance with
        // 324.
        double rangeSqr = JUDGMENT_RANGE * JUDGMENT_RANGE;
        return method_37908().method_8390(class_1309.class, method_5829().method_1014(JUDGMENT_RANGE),
                target -> method_5858(target) <= rangeSqr && canJudge(target));
    }

    private static float getJudgmentDamage(int stacks) {
        // Stack count to damage: 5 or more gives 18, exactly 4 gives 12, and anything lower gives
        // 8, which in practice means 3 because canJudge requires 3.
        if (stacks >= 5) {
            return 18.0F;
        } else if (stacks >= 4) {
            return 12.0F;
        }
        return 8.0F;
    }

    private void clearJudgment() {
        // Resets the judgment state and clears the synced flag; the cooldown is left running.
        isJudging = false;
        judgmentAnimTicks = 0;
        field_6011.method_12778(JUDGING, false);
    }

    private class_1309 getMarkedEntity(UUID uuid) {
        if (uuid == null) {
            return null;
        }

        // Scans only a box grown by 26 on each side. An entity farther away returns null, and
        // tickSacredMarks then drops its mark.
        for (class_1309 entity : method_37908().method_18467(class_1309.class, method_5829().method_1014(26.0))) {
            if (uuid.equals(entity.method_5667()) && entity.method_5805()) {
                return entity;
            }
        }

        return null;
    }

    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = bondcraft$getOwnerUuid();

        // Only tamed creatures with an owner follow, only where field_9236 is false, and never
        // during a volley or judgment.
        if (method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null || isAttacking || isJudging) {
            return;
        }

        // The owner is looked up only in this creature's level; an owner elsewhere yields null and
        // nothing happens.
        class_1657 owner = method_37908().method_18470(ownerUuid);

        if (owner == null) {
            return;
        }

        class_1309 ownerLastHurtBy = owner.method_6065();
        class_1309 ownerLastHurtMob = owner.method_6052();

        // The entity that last hurt the owner takes priority over the one the owner last hurt.
        // Either one replaces the current target on every update it passes method_18395.
        if (ownerLastHurtBy != null && ownerLastHurtBy.method_5805() && method_18395(ownerLastHurtBy)) {
            method_5980(ownerLastHurtBy);
        } else if (ownerLastHurtMob != null && ownerLastHurtMob.method_5805() && method_18395(ownerLastHurtMob)) {
            method_5980(ownerLastHurtMob);
        }

        // A live target means combat comes first, and the goal selector handles movement.
        if (method_5968() != null && method_5968().method_5805()) {
            return;
        }

        double d = method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);

        // Beyond 12 blocks (144 squared) it teleports to followPosition and drops its path. Beyond
        // the follow distance it walks there; within the stop distance it halts.
        if (d > 144.0) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            this.method_5942().method_6340();
        } else if (d > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, FOLLOW_SPEED);
        } else if (d <= stop * stop) {
            this.method_5942().method_6340();
        }
    }

    private void enforceStayMode() {
        // Called every update while in stay mode, so any volley or judgment is cancelled as soon
        // as the mode turns on.
        clearPendingAttack();
        clearJudgment();

        if (!method_37908().field_9236) {
            method_5980(null);
        }

        method_5942().method_6340();
        // Zeroes only horizontal velocity and keeps the vertical part, so the creature can still
        // fall or land while held.
        method_18800(0.0, method_18798().field_1351, 0.0);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // A null owner matches no player.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private static boolean isNpc(class_1297 entity) {
        return entity instanceof NyanEntity || entity instanceof EilEntity || entity instanceof NagiEntity
                || entity instanceof RoanEntity;
    }

    private void updateMaxHealthForTamedState(String source) {
        // Tamed creatures get health from BondStatGrowth; wild ones go back to MAX_HEALTH, and
        // current health above it is cut down. The source string is only passed through as a
        // label.
        if (bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
            return;
        }

        class_1324 maxHealth = method_5996(class_5134.field_23716);

        if (maxHealth != null) {
            maxHealth.method_6192(MAX_HEALTH);

            if (method_6032() > MAX_HEALTH) {
                method_6033((float) MAX_HEALTH);
            }
        }
    }

    @Override
    public boolean bondcraft$isTamed() {
        // The accessors below read and write only the synced keys, so the bondcraft$ helpers and
        // other classes see one shared state.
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
        // Timers are clamped at 0, so a negative value from a caller is stored as 0.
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
        // Sets field_5960 immediately as well; method_5773 also reapplies it on every update.
        field_6011.method_12778(RESERVE_MODE, reserveMode);
        this.field_5960 = reserveMode;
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
        // Clears method_7217, forces pose field_18076, then refreshes dimensions before the
        // bounding box is rebuilt at the current position from the fixed 2.4 by 4.5 size.
        method_7217(false);
        method_18380(class_4050.field_18076);
        method_18382();
        method_23311();
        method_5857(method_18377(class_4050.field_18076).method_30231(method_23317(), method_23318(), method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // The bar sits 2.20 above the reported height of whatever entity is passed in.
        return entity.method_17682() + 2.20F;
    }

    @Override
    public float bondcraft$getHealthBarWidthScale(class_1309 entity) {
        return 2.20F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 24 blocks squared, 576.
        return 24.0 * 24.0;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Takes the larger value, so a shorter new stun never cuts a longer one already running.
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.praying_one_seraphim.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.praying_one_seraphim.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.praying_one_seraphim.judgment.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.praying_one_seraphim.judgment.effect";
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
        // No gain from zero or negative amounts, or at max level.
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        bondExp += amount;

        // Gains at most one level per call, and any overflow is dropped: exp 90 of 100 plus 30
        // becomes level +1 with exp 0, and the 20 extra is lost.
        if (bondExp >= bondRequiredExp) {
            int oldLevel = bondLevel;
            bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, bondLevel + 1);
            bondExp = 0;
            // The requirement grows by a fixed increment here, while load without a stored
            // requirement uses BondLeveling.getRequiredExpForLevel instead.
            bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            // Stats, party health and the owner notice are updated only after the new level is
            // set.
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // Clamps the level and zeroes exp at max level, but leaves the required exp as it was.
        bondLevel = BondLeveling.clampLevel(level);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        bondRequiredExp = Math.max(1, requiredExp);
    }

    @Override
    public double bondcraft$getBaseMaxHealth() {
        return BOND_MAX_HEALTH;
    }

    @Override
    public double bondcraft$getBaseAttackDamage() {
        return ATTACK_DAMAGE;
    }

    @Override
    public double bondcraft$getBaseArmor() {
        return ARMOR;
    }

    @Override
    public double bondcraft$getBaseMovementSpeed() {
        return MOVEMENT_SPEED;
    }

    @Override
    public double bondcraft$getBaseKnockbackResistance() {
        return KNOCKBACK_RESISTANCE;
    }

    @Override
    public BondMobClass bondcraft$getMobClass() {
        return BondMobClass.LARGE_BOSS;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        // Set.of gives an immutable set containing HOLY only.
        return Set.of(BondMobType.HOLY);
    }

    @Override
    protected class_3414 method_5994() {
        return class_3417.field_26980;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_15115;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_19344;
    }

    @Override
    public void registerControllers(
            AnimatableManager.ControllerRegistrar controllers
    ) {
        controllers.add(
                new AnimationController<>(this, "controller", 0, state -> {
                    // Checked in order: judgment, then ranged attack, then walking, then idle. The
                    // controller reads only synced keys, so both sides choose the same animation.
                    if (field_6011.method_12789(JUDGING)) {
                        state.setAndContinue(RawAnimation.begin().then("BC_030_Judgment", Animation.LoopType.PLAY_ONCE));
                    } else if (field_6011.method_12789(ATTACKING)) {
                        state.setAndContinue(RawAnimation.begin().then("BC_030_Range_Attack", Animation.LoopType.PLAY_ONCE));
                    } else if (state.isMoving()) {
                        state.setAndContinue(RawAnimation.begin().thenLoop("BC_030_Walk"));
                    } else {
                        state.setAndContinue(RawAnimation.begin().thenLoop("BC_030_Idle"));
                    }

                    return PlayState.CONTINUE;
                })
        );
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Drives target pursuit and volley starts. Its flags claim movement and looking while a target
     * is valid.
     */
    private static class SeraphimHolyOrbGoal extends class_1352 {
        private final PrayingOneSeraphimEntity seraphim;

        private SeraphimHolyOrbGoal(PrayingOneSeraphimEntity seraphim) {
            this.seraphim = seraphim;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1309 target = seraphim.method_5968();
            // Stays active only while the target lives and still passes method_18395; reserve,
            // downed and stay mode all fail that check.
            return target != null && target.method_5805() && seraphim.method_18395(target);
        }

        @Override
        public void method_6268() {
            class_1309 target = seraphim.method_5968();

            if (target == null) {
                return;
            }

            // Faces the target on every tick, even while a volley or judgment is running.
            seraphim.method_5988().method_6226(target, 30.0F, 30.0F);

            // Returns before the path and distance logic, so during a volley or judgment nothing
            // here moves the creature, not even the push away.
            if (seraphim.isAttacking || seraphim.isJudging) {
                return;
            }

            double distanceSqr = seraphim.method_5858(target);
            // Within 18 blocks and with line of sight it stops to fire; otherwise it paths toward
            // the target at speed 1.0.
            if (distanceSqr <= ATTACK_RANGE * ATTACK_RANGE && seraphim.method_6057(target)) {
                seraphim.method_5942().method_6340();

                // A volley also needs the cooldown at 0 and no hurt stun.
                if (seraphim.attackCooldownTicks <= 0 && !seraphim.bondcraft$isHurtStunned()) {
                    seraphim.startRangedAttack(target);
                }
            } else {
                seraphim.method_5942().method_6335(target, 1.0);
            }

            // Drift away from targets that get too close.
            if (distanceSqr < MINIMUM_RANGE * MINIMUM_RANGE) {
                // Adds 0.05 of horizontal velocity away from the target on each tick it is within
                // 5 blocks: a target due east pushes by (-0.05, 0, 0).
                class_243 away = seraphim.method_19538().method_1020(target.method_19538()).method_1029().method_1021(0.05);
                seraphim.method_18799(seraphim.method_18798().method_1031(away.field_1352, 0.0, away.field_1350));
            }
        }
    }

    /**
     * Mutable per-target record: stacks run from 0 to 5, and expiresAt is an absolute game time
     * checked against method_8510.
     */
    private static final class SacredMarkState {
        private int stacks;
        private long expiresAt;
    }
}
