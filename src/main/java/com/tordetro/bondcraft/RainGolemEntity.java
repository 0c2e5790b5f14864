/*
 * Runs a large golem mob that starts wild and hostile to players and becomes a bonded ally when a
 * player uses a rain golem certificate on it. Tame, owner, stay, downed, reserve, ally-id,
 * hurt-highlight and attacking state live in tracked data keys, which the bondcraft$ accessors
 * read and write for the shared Bond* helpers, while level, exp and the melee attack state are
 * plain fields. Each tick first counts down its timers, then stops early when downed, in reserve
 * or in stay mode; otherwise it clears bad targets and runs the melee attack, the wild pressure
 * aura, the bonded storm shell aura and owner following. The inner melee goal only starts an
 * attack, and the tick loop applies its hit frame and ends it.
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
import net.minecraft.class_5819;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Implements many Bond* interfaces, each met by one or a few bondcraft$ methods below. Most of
 * them only read or write tracked keys or return fixed keys and constants.
 */
public class RainGolemEntity extends class_1314
        implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondInnateAbilityInfo,
        BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity,
        BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {

    /**
     * Base max health while wild. The attribute starts at this value, and
     * updateMaxHealthForTamedState restores it and caps current health to it whenever the golem is
     * not tamed.
     */
    private static final double WILD_MAX_HEALTH = 224.0;
    /**
     * Returned by bondcraft$getBaseMaxHealth. Tamed health comes from BondStatGrowth, not from the
     * 224 wild value.
     */
    private static final double BONDED_MAX_HEALTH = 102.0;
    private static final double BASE_ATTACK_DAMAGE = 9.0;
    private static final double BASE_ARMOR = 6.0;
    private static final double BASE_MOVEMENT_SPEED = 0.21;
    /**
     * Both walk thresholds are compared with squared horizontal values. A position change of
     * 1.0E-7 squared is about 0.000316 blocks in one tick.
     */
    private static final double WALK_ANIMATION_POSITION_DELTA_SQR = 1.0E-7;
    private static final double WALK_ANIMATION_VELOCITY_SQR = 1.0E-6;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.75;
    private static final double BASE_ATTACK_KNOCKBACK = 0.8;
    private static final double FOLLOW_ATTACK_RANGE = 16.0;
    private static final double PRESSURE_RANGE = 12.0;
    private static final double SUPPORT_AURA_RANGE = 10.0;
    private static final int AURA_INTERVAL_TICKS = 40;
    private static final int AURA_EFFECT_TICKS = 60;

    static final float HITBOX_WIDTH = 1.6F;
    static final float HITBOX_HEIGHT = 3.2F;
    private static final float EYE_HEIGHT = 2.35F;

    /**
     * The heavy slam is the only pattern. Its hit frame fires at animation tick 10 with damage
     * multiplier 1.0F, so doPatternHurtTarget takes its direct path. The goal reads its cooldown
     * and start reach, tickMeleeAttack reads its hit frames and total length, and its animation
     * name is the same one registerControllers plays.
     */
    private static final AttackPattern RAIN_GOLEM_HEAVY_SLAM = new AttackPattern(
            "rain_golem_heavy_slam",
            "BC_029_Attack",
            4.0,
            8,
            15,
            34,
            List.of(new HitFrame(10, 1.0F, 0.8, 0.1, 0.0)),
            2.6,
            3.2,
            1.8,
            2.1
    );

    /**
     * Rules for the wild pressure aura: only players, never the owner or downed players, and only
     * while the golem is wild. tickAqueousPressure also returns early when the golem is tamed.
     */
    private static final BondPassiveAuraTargetRules PRESSURE_TARGET_RULES = BondPassiveAuraTargetRules.builder()
            .onlyPlayers()
            .excludeOwner()
            .excludeDowned()
            .requiresWild()
            .build();

    /**
     * Rules for the bonded storm shell: other allied bond mobs only, leaving out the golem itself,
     * the owner, the same species, the same lineage, wild mobs, players and downed mobs.
     * isStormShellTarget adds its NPC and recovering checks on top of these.
     */
    private static final BondPassiveAuraTargetRules STORM_SHELL_TARGET_RULES = BondPassiveAuraTargetRules.builder()
            .onlyAlliedBondMobs()
            .excludeSelf()
            .excludeOwner()
            .excludeSameSpecies()
            .excludeSameLineage()
            .excludeWildMobs()
            .excludePlayers()
            .excludeDowned()
            .requiresBonded()
            .build();

    /**
     * Keys for values held in the entity's tracked data. method_5693 gives each one its default,
     * and the bondcraft$ accessors below are the only places that read or write them.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(RainGolemEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(RainGolemEntity.class, class_2943.field_13313);

    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(RainGolemEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(RainGolemEntity.class, class_2943.field_13323);

    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(RainGolemEntity.class, class_2943.field_13323);

    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(RainGolemEntity.class, class_2943.field_13327);

    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(RainGolemEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(RainGolemEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(RainGolemEntity.class, class_2943.field_13313);

    /**
     * Mirrors the isAttacking field. The animation controller reads this key, not the field, so
     * both must change together as they do in startDelayedAttack and clearPendingAttack.
     */
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(RainGolemEntity.class, class_2943.field_13323);

    /**
     * Bond progress is kept in plain fields, not tracked keys. method_5652 saves it under the
     * Bondcraft* tag names and method_5749 restores it.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * Set as a group by startDelayedAttack and reset by clearPendingAttack. The target is locked
     * when the attack starts, so the hit frame strikes that entity even if the current target
     * changes during the swing.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Counts down in method_5773 and dampens movement while above zero. RainGolemMeleeAttackGoal
     * will not start an attack while it is positive.
     */
    private int hurtStunTicks;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Not saved, so the one-time dimension reset in method_5773 runs again for every new or
     * reloaded instance.
     */
    private boolean bondcraftDimensionsFixed;

    public RainGolemEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693() {
        // Super runs first so its own keys are set before this class adds its defaults: untamed,
        // no owner, not in stay, downed or reserve mode, all timers at zero, no ally id and not
        // attacking.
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
        this.field_6201.method_6277(0, new class_1347(this));
        // The custom melee goal runs with speed factor 1.0 and false for its
        // followingTargetEvenIfNotSeen argument. The goal only starts an attack; damage is applied
        // later by tickMeleeAttack.
        this.field_6201.method_6277(2, new RainGolemMeleeAttackGoal(this, 1.0, false));
        this.field_6201.method_6277(6, new class_1394(this, 0.65));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Every attribute starts from the constants above, with max health at the wild value.
        // Tamed health is adjusted later by updateMaxHealthForTamedState.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, BASE_ATTACK_KNOCKBACK);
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
        // The distance argument is ignored; whether the golem may despawn is left entirely to
        // BondCraftSpawnRules.
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // Every pose returns the same 1.6 by 3.2 size. bondcraft$fixDimensions depends on this
        // when it rebuilds the bounding box.
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        // The eye height is fixed at 2.35 whatever the pose or dimensions passed in.
        return EYE_HEIGHT;
    }

    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    public static boolean canSpawn(
            class_1299<RainGolemEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        // Natural spawning is left entirely to the shared spawn rules.
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
        // Super is written first, then each Bond* section, then the three bond progress integers.
        // method_5749 reads the same tag names.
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

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        this.bondcraft$loadTameData(tag);
        this.bondcraft$loadAllyIdentityData(tag);
        this.bondcraft$loadStayModeData(tag);
        this.bondcraft$loadDownedData(tag);

        this.bondcraft$loadReserveModeData(tag);

        // The level is read first because the fallback for required exp depends on it. For
        // example, an older tag with no BondcraftRequiredExp gets getRequiredExpForLevel of the
        // loaded level. Stored values are clamped: level to its valid range, exp to at least 0,
        // required exp to at least 1.
        this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);

        // A golem at max level never keeps leftover exp, which matches what bondcraft$setLevel and
        // bondcraft$setExp enforce.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }

        // Runs after the tame data is loaded, so a tamed golem gets its BondStatGrowth stats and a
        // wild one gets the 224 health cap.
        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Helpers are tried in order: stay toggle, then status display, then the certificate. A
        // result other than class_1269.field_5811 means the helper handled the use, which ends the
        // chain.
        class_1269 stay = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stay != class_1269.field_5811) {
            return stay;
        }

        class_1269 status = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (status != class_1269.field_5811) {
            return status;
        }

        class_1799 stack = player.method_5998(hand);

        // Any item other than the rain golem certificate falls back to the default interaction.
        if (!stack.method_31574(ModItems.RAIN_GOLEM_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // field_9236 is the flag method_5773 treats as the client side. The client returns at
        // once, and only the server checks ownership, changes state and uses up the certificate.
        if (this.method_37908().field_9236) {
            return class_1269.field_5812;
        }

        // A golem that is already tamed is never re-bonded. The owner and other players get
        // different messages, and the certificate is kept.
        if (this.bondcraft$isTamed()) {
            player.method_43496(
                    class_2561.method_43471(this.isOwner(player)
                            ? "message.bondcraft.contract.already_tamed"
                            : "message.bondcraft.contract.not_owner")
            );
            return class_1269.field_5812;
        }

        // The party-size check comes before any state change, so a refused contract leaves the
        // golem fully wild.
        if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
            player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
            return class_1269.field_5812;
        }

        // Owner, tamed flag and ally id are all set before updateMaxHealthForTamedState, which
        // branches on the tamed flag this block has just set.
        this.bondcraft$setOwnerUuid(player.method_5667());
        this.bondcraft$setTamed(true);
        this.bondcraft$getOrCreateAllyId();

        this.updateMaxHealthForTamedState("contract");
        BondEntityDimensions.reset(this, "contract");

        if (player instanceof class_3222 serverPlayer) {
            BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
        }

        if (this.method_37908() instanceof class_3218 serverLevel) {
            // Seven particles rise from 1.8 blocks above the golem's feet and spread 0.45 and 0.6
            // along the axes.
            serverLevel.method_14199(
                    class_2398.field_11201,
                    this.method_23317(),
                    this.method_23318() + 1.8,
                    this.method_23321(),
                    7,
                    0.45,
                    0.6,
                    0.45,
                    0.0
            );
        }

        // Drops the target it picked up while wild and halts its navigation, so a newly bonded
        // golem does not keep chasing.
        this.method_5980(null);
        this.method_5942().method_6340();

        // The certificate is used up unless the player's field_7477 ability flag is set.
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }

        player.method_43496(
                class_2561.method_43469(
                        "message.bondcraft.contract.success",
                        BondMobNames.displayName(this)
                )
        );

        return class_1269.field_5812;
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        // A downed golem takes nothing: it returns false before any damage adjustment, sync or
        // highlight.
        if (this.bondcraft$isDowned()) {
            return false;
        }

        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);

        // Down immunity leaves the golem at 1 health instead of letting the hit through. Like the
        // downing branch below, it returns true without calling super, so neither branch triggers
        // retargeting or the hurt stun.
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

        // Only damage that super accepts triggers wild retargeting, the health sync, the 20-tick
        // red highlight and a stun of at least DEFAULT_STUN_TICKS.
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
        // Every heal, whatever its source, is pushed to the party health display after super
        // applies it.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // These blocks apply to every caller. They include the party-command targeting in
        // tickOwnerFollowAndTargets and the check applyAttackHitFrame repeats just before damage,
        // so entering stay or reserve mode halfway through a swing cancels the hit.
        if (isNpc(target)
                || BondDownedTargeting.isDownedTarget(target)
                || BondPartyManager.isReserve(this)
                || this.bondcraft$isDowned()
                || this.bondcraft$isStayMode()) {
            return false;
        }

        // A tamed golem never targets its owner or any bond mob sharing the same owner. A wild
        // golem skips both checks.
        if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player)) {
            return false;
        }

        if (this.bondcraft$isTamed()
                && target instanceof BondTameable other
                && this.bondcraft$hasSameOwner(other)) {
            return false;
        }

        // The wild targeting rule can allow a target that the default check would refuse.
        // Otherwise the default check decides.
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        // Mirrors the exclusions in method_18395: the owner and same-owner bond mobs count here.
        // Wild golems fall through to the default.
        if (this.bondcraft$isTamed() && entity instanceof class_1657 player && this.isOwner(player)) {
            return true;
        }

        if (this.bondcraft$isTamed()
                && entity instanceof BondTameable other
                && this.bondcraft$hasSameOwner(other)) {
            return true;
        }

        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        if (!this.method_37908().field_9236) {
            // The server syncs reserve state before super ticks, so this tick's early return below
            // sees the current reserve flag.
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        // field_5960 is copied from the reserve flag here as well as in bondcraft$setReserveMode.
        // A side that only receives the tracked RESERVE_MODE value and never calls the setter
        // still gets it updated.
        this.field_5960 = this.bondcraft$isReserveMode();

        if (!this.bondcraftDimensionsFixed) {
            // Runs once per instance on each side. The label only records which side ran it.
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }

        // Fades the hurt highlight from the 20 ticks set by method_5643 down to zero, one per
        // tick.
        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }

        if (this.hurtStunTicks > 0) {
            this.hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }
        // Timers and recovery run before the downed check, so a golem whose recovery finishes this
        // tick goes on to act normally in the same tick.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed and reserve golems drop any swing in progress and skip particles, targeting,
        // auras and following.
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

        // Rain particles still show in stay mode but not while downed or in reserve.
        this.tickRainParticles();

        // Stay mode skips targeting, attacks, both auras and following, so a golem in stay mode
        // gives no storm shell.
        if (this.bondcraft$isStayMode()) {
            this.enforceStayMode();
            return;
        }

        // Bad, distant and downed targets are cleared before the melee tick, so a swing never
        // starts against a target that has just become invalid.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        this.tickMeleeAttack();
        this.tickAqueousPressure();
        this.tickStormShell();
        this.tickOwnerFollowAndTargets();
    }

    private void tickRainParticles() {
        // Client only, and only on ticks where method_43048(12) returns 0. Each offset is (value -
        // 0.5) * 1.4, so a value of 0.9 puts the particle 0.56 blocks from the centre.
        if (this.method_37908().field_9236 && this.isRainActive() && this.field_5974.method_43048(12) == 0) {
            this.method_37908().method_8406(
                    class_2398.field_11202,
                    this.method_23317() + (this.field_5974.method_43058() - 0.5) * 1.4,
                    this.method_23318() + 0.25,
                    this.method_23321() + (this.field_5974.method_43058() - 0.5) * 1.4,
                    0.0,
                    0.02,
                    0.0
            );
        }
    }

    private void tickAqueousPressure() {
        // Only a living, wild, non-downed golem on the server applies pressure. Bonded golems
        // switch to tickStormShell instead.
        if (this.method_37908().field_9236 || this.bondcraft$isTamed() || !this.method_5805() || this.bondcraft$isDowned()) {
            return;
        }

        // The area box is square, so the exact squared distance of 144 is checked again below. For
        // example, a player 10 blocks along two horizontal axes is inside the box, but their
        // squared distance is 200, so they are skipped.
        double rangeSqr = PRESSURE_RANGE * PRESSURE_RANGE;
        class_238 area = this.method_5829().method_1014(PRESSURE_RANGE);

        for (class_1657 player : this.method_37908().method_8390(
                class_1657.class,
                area,
                player -> player.method_5805() && !player.method_7337() && !player.method_7325()
        )) {
            if (this.method_5858(player) <= rangeSqr
                    && BondPassiveAuraTargeting.canTarget(this, player, PRESSURE_TARGET_RULES)) {
                // Marked every tick the player stays in range. What pressure does to the player is
                // left to RainGolemPressureTracker.
                RainGolemPressureTracker.markPressure(player);
            }
        }
    }

    private void tickStormShell() {
        // Runs only on the helper's 40-tick interval, on the server, for a living, tamed,
        // non-downed golem. Each application lasts 60 ticks, so a target that stays in range keeps
        // the effect with no gap.
        if (this.method_37908().field_9236
                || !BondTypeSynergyHelper.isPassiveIntervalTick(this, AURA_INTERVAL_TICKS)
                || !this.bondcraft$isTamed()
                || !this.method_5805()
                || this.bondcraft$isDowned()) {
            return;
        }

        // The range may be widened by type synergy. No distance check follows, so anything in the
        // grown box counts: with range 10, a mob 9 blocks along two horizontal axes, about 12.7
        // away, still gets the effect.
        double supportRange = BondTypeSynergyHelper.applyPassiveAuraRange(this, SUPPORT_AURA_RANGE);
        // The amplifier goes up by one while isRainActive holds.
        int amplifier = this.isRainActive() ? 1 : 0;

        for (class_1309 target : this.method_37908().method_8390(
                class_1309.class,
                this.method_5829().method_1014(supportRange),
                this::isStormShellTarget
        )) {
            target.method_6092(new class_1293(
                    class_1294.field_5907,
                    AURA_EFFECT_TICKS,
                    amplifier,
                    false,
                    true,
                    true
            ));
        }
    }

    private boolean isStormShellTarget(class_1309 target) {
        // Adds two checks the shared rules do not cover: the four NPC types, and mobs that are
        // recovering or still have recovery time left.
        if (!BondPassiveAuraTargeting.canTarget(this, target, STORM_SHELL_TARGET_RULES)) {
            return false;
        }

        if (isNpc(target)) {
            return false;
        }

        if (target instanceof BondDownable downable
                && (downable.bondcraft$isRecovering() || downable.bondcraft$getRecoverTimer() > 0)) {
            return false;
        }

        return true;
    }

    private boolean isRainActive() {
        // True when either of the two world flags holds and the world's check on the golem's block
        // position passes. Both the particle ticks and the storm shell amplifier depend on it.
        return (this.method_37908().method_8419() || this.method_37908().method_8546())
                && this.method_37908().method_8311(this.method_24515());
    }

    private void tickMeleeAttack() {
        // Does nothing unless an attack has been started by startDelayedAttack.
        if (!this.isAttacking || this.currentAttackPattern == null) {
            return;
        }

        // Keeps only 45 percent of horizontal velocity each tick of the swing and leaves vertical
        // velocity alone, so the golem nearly stops while slamming but still falls.
        this.method_18799(this.method_18798().method_18805(0.45, 1.0, 0.45));
        // The counter is raised before the hit-frame check, so the first tick of the swing is tick
        // 1 and the frame at tick 10 fires on the tenth tick after the start.
        this.attackAnimTicks++;

        // Damage is applied only on the server.
        if (!this.method_37908().field_9236) {
            for (HitFrame hitFrame : this.currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == this.attackAnimTicks) {
                    this.applyAttackHitFrame(hitFrame);
                }
            }
        }

        // Once the pattern's total length is reached, all attack state and the tracked flag are
        // reset, and the animation falls back to walk or idle.
        if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks()) {
            this.clearPendingAttack();
        }
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = this.lockedAttackTarget;

        // The checks run in order and the damage call comes last, so nothing is hurt unless the
        // locked target is alive, not downed, inside the pattern's hitbox for this frame and still
        // a valid target.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, this.currentAttackPattern, hitFrame)
                && this.method_18395(target)
                && this.doPatternHurtTarget(target, hitFrame.damageMultiplier());

        // Particles and knockback follow only when the damage call reports success.
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(
                    this,
                    target,
                    hitFrame.knockback(),
                    hitFrame.verticalKnockback()
            );
        }
    }

    // Scales the attack damage attribute for this single hit, then restores it.
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // A multiplier of exactly 1.0 skips writing the attribute. Otherwise the value is scaled
        // for this one hit, so with 9.0 and a multiplier of 1.5 the hit uses 13.5. The finally
        // block writes back the original value even if the damage call throws.
        if (damageMultiplier == 1.0F) {
            return this.method_6121(target);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);

        if (attackDamage == null) {
            return this.method_6121(target);
        }

        double original = attackDamage.method_6201();
        attackDamage.method_6192(original * damageMultiplier);

        try {
            return this.method_6121(target);
        } finally {
            attackDamage.method_6192(original);
        }
    }

    private void startDelayedAttack(class_1309 target) {
        // A second swing never starts while one is running, and a golem in reserve, downed or in
        // stay mode never begins one.
        if (BondPartyManager.isReserve(this)
                || this.bondcraft$isDowned()
                || this.bondcraft$isStayMode()
                || this.isAttacking) {
            return;
        }

        this.currentAttackPattern = RAIN_GOLEM_HEAVY_SLAM;
        this.attackAnimTicks = 0;
        // The target is locked here and the tick counter reset, so the hit frame timing always
        // counts from this call.
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        // The tracked key is set alongside the field so that the animation controller starts the
        // attack animation.
        this.field_6011.method_12778(ATTACKING, true);
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        // Lets RainGolemMeleeAttackGoal see the private field so it can hold off new attacks.
        return this.isAttacking;
    }

    private void clearPendingAttack() {
        // Called on completion, when downed, in reserve and in stay mode. The field and the
        // tracked key are cleared together so that state and animation cannot disagree.
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    private boolean shouldPlayWalkAnimation() {
        // Downed, reserve and stay golems always show idle.
        if (this.bondcraft$isDowned() || this.bondcraft$isReserveMode() || this.bondcraft$isStayMode()) {
            return false;
        }

        class_243 velocity = this.method_18798();
        // Only horizontal velocity counts. For example, an X velocity of 0.002 gives 4.0E-6, which
        // is above the 1.0E-6 threshold, so the walk animation plays.
        double velocitySqr = velocity.field_1352 * velocity.field_1352
                + velocity.field_1350 * velocity.field_1350;
        // The horizontal change between the current X and Z and the values in field_6014 and
        // field_5969, measured against the position threshold.
        double dx = this.method_23317() - this.field_6014;
        double dz = this.method_23321() - this.field_5969;
        double positionDeltaSqr = dx * dx + dz * dz;

        return positionDeltaSqr > WALK_ANIMATION_POSITION_DELTA_SQR
                || velocitySqr > WALK_ANIMATION_VELOCITY_SQR
                || !this.method_5942().method_6357();
    }

    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();

        // Only a tamed golem on the server with a known owner follows. The owner lookup is within
        // this world, so an owner the world cannot find leaves the golem where it is.
        if (this.method_37908().field_9236 || !this.bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = this.method_37908().method_18470(ownerUuid);

        if (owner == null) {
            return;
        }

        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();

        // The owner's method_6065 entity is preferred over its method_6052 entity. Each must be
        // alive and pass method_18395, so the owner's allies and the four NPC types are never
        // taken up.
        if (revenge != null && revenge.method_5805() && this.method_18395(revenge)) {
            this.method_5980(revenge);
        } else if (attack != null && attack.method_5805() && this.method_18395(attack)) {
            this.method_5980(attack);
        }

        // While the golem has a living target, it fights instead of following.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        double d = this.method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);

        // 144 is 12 squared. An owner 15 blocks away, with a squared distance of 225, makes the
        // golem teleport to the follow position and drop its path. Between the follow distance and
        // 12 blocks it walks at speed 1.0. At or inside the stop distance it halts. Between stop
        // and follow it keeps whatever path it has.
        if (d > 144.0) {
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
        // Runs every tick of stay mode. The target is cleared only on the server, and vertical
        // velocity is kept so the golem can still fall.
        this.clearPendingAttack();

        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }

        this.method_5942().method_6340();
        this.method_18800(0.0, this.method_18798().field_1351, 0.0);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        // With no owner set, no player is the owner, so a wild golem never exempts anyone.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private static boolean isNpc(class_1297 entity) {
        // These four types are never targeted, as method_18395 shows, and never given the storm
        // shell.
        return entity instanceof NyanEntity
                || entity instanceof EilEntity
                || entity instanceof NagiEntity
                || entity instanceof RoanEntity;
    }

    private void updateMaxHealthForTamedState(String source) {
        // Tamed golems get their stats from BondStatGrowth with false. bondcraft$addExp passes
        // true on level up.
        if (this.bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
            return;
        }

        class_1324 maxHealth = this.method_5996(class_5134.field_23716);

        if (maxHealth != null) {
            // A wild golem goes back to 224 max health, and current health above that is lowered.
            // For example, 230 becomes 224.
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
        // An empty value reads as null, and bondcraft$setOwnerUuid(null) stores empty, which
        // clears the owner.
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
        // Negative tick counts are stored as 0, as in bondcraft$setDownImmunityTimer.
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
        // Also sets field_5960 directly on the side that calls the setter. method_5773 keeps it
        // matched to the tracked value on every tick.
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
        // Rebuilds the bounding box at the current position from the fixed 1.6 by 3.2 size
        // returned by method_18377. The source label is passed through to the log.
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(
                this.method_23317(),
                this.method_23318(),
                this.method_23321()
        ));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // The bar sits 2.2 above the value of method_17682 for the given entity.
        return entity.method_17682() + 2.2F;
    }


    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // A squared distance, so the clear range is 16 blocks.
        return 256.0;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Taking the maximum means a short new stun never cuts short a longer one already running.
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.rain_golem.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.rain_golem.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.rain_golem.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ui.bondcraft.none";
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
        // Ignores zero or negative amounts and any gain at max level.
        if (amount <= 0 || this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        this.bondExp += amount;

        // At most one level is gained per call, and any exp past the requirement is discarded. For
        // example, 90 of 100 plus 30 gives the next level with 0 exp, and the 20 left over is
        // lost. The requirement then grows by a fixed increment and is not recomputed through
        // getRequiredExpForLevel.
        if (this.bondExp >= this.bondRequiredExp) {
            int oldLevel = this.bondLevel;
            this.bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, this.bondLevel + 1);
            this.bondExp = 0;
            this.bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;

            // Stats are reapplied before the health sync, so the party display shows the new
            // maximum, and the owner is told the old and new levels.
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // Changes only the level, and exp at max level. Required exp and stats stay as they were.
        this.bondLevel = BondLeveling.clampLevel(level);

        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // Reads the current level, so when both are restored, setting the level first lets a
        // max-level golem drop its exp.
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // Stored as at least 1, as method_5749 does.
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
        // Fixed classification and a single GOLEM type, returned in an unmodifiable set.
        return BondMobClass.MEDIUM_BOSS;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.GOLEM);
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
        // The tracked ATTACKING key is checked first, so the attack animation takes priority over
        // walk and idle. It plays once under the same name as the slam pattern, while walk and
        // idle loop.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_029_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (this.shouldPlayWalkAnimation()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_029_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_029_Idle"));
            }

            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Adds the slam's cooldown and reach to the inherited melee goal. Instead of dealing damage
     * directly, it starts the golem's delayed attack.
     */
    private static class RainGolemMeleeAttackGoal extends class_1366 {
        private final RainGolemEntity rainGolem;

        RainGolemMeleeAttackGoal(RainGolemEntity rainGolem, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(rainGolem, speedModifier, followingTargetEvenIfNotSeen);
            this.rainGolem = rainGolem;
        }

        @Override
        protected int method_28349() {
            // The cooldown comes from the slam pattern, so changing the pattern changes how often
            // the goal may swing.
            return RAIN_GOLEM_HEAVY_SLAM.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // No new swing starts while one is running or while the golem is stunned from a hit.
            if (this.rainGolem.isAttackInProgress() || this.rainGolem.bondcraft$isHurtStunned()) {
                return;
            }

            // distanceSqr and the reach are both squared distances. method_28346 is called only
            // when the attack actually starts.
            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                this.rainGolem.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            // The reach depends on both the slam pattern and the target, so larger targets can be
            // reached from farther away than a fixed radius would allow.
            return BondMeleeHitbox.startReachSqr(RAIN_GOLEM_HEAVY_SLAM, target);
        }
    }
}
