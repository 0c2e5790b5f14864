/*
 * Defines a creature that stays in place and fights at range, and that a player can bind with a
 * certificate item; once bound it follows and fights for its owner, gains levels, and can be
 * downed, put in reserve or told to stay. Each tick it syncs its party state, zeroes its
 * horizontal velocity and counts down its timers. It then returns early when downed, in reserve or
 * staying; otherwise it refreshes its targets, advances any shot in progress and takes on its
 * owner's targets. The nested goal starts a shot by locking a target and setting the synced
 * ATTACKING flag; the tick loop fires one projectile at animation tick 8 and clears the attack at
 * tick 12. Bond flags live in synced tracker values, while level and experience are plain fields
 * stored in the saved tag.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;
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
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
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

/**
 * The getters and setters below back the many Bond interfaces. Most of them read or write the
 * tracker keys declared here, so their values reach both client and server copies of the entity.
 */
public class InfernoImpEntity extends class_1314
        implements GeoEntity,
        BondTameable,
        BondHealthBarEntity,
        BondPassiveInfo,
        BondInnateAbilityInfo,
        BondLevelEntity,
        BondMobInfo,
        BondStayMode,
        BondDownable,
        BondReserveMode,
        BondAllyIdentity,
        BondDimensionFixable,
        BondCombatProfile,
        BondHurtReactionEntity,
        BondWildPlayerAggression {
    /**
     * Wild max health is written straight onto the attribute in updateMaxHealthForTamedState; the
     * bonded value is only handed out through bondcraft$getBaseMaxHealth.
     */
    private static final double WILD_MAX_HEALTH = 39.0D;
    private static final double BONDED_MAX_HEALTH = 26.0D;
    private static final double BASE_ATTACK_DAMAGE = 4.0D;
    private static final double BASE_ARMOR = 2.0D;
    /**
     * A zero base speed, plus the horizontal velocity reset every tick, keeps the imp where it is;
     * it only changes place by teleporting next to its owner.
     */
    private static final double BASE_MOVEMENT_SPEED = 0.0D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.90D;
    private static final int BURN_SECONDS = 3;
    private static final int HEAT_EXCITATION_DURATION_TICKS = 60;
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;
    private static final double ATTACK_RANGE = 14.0D;
    /**
     * Attack timeline: a shot starts at animTicks 0, the projectile spawns when the counter
     * reaches 8, and the attack clears at 12. The 36-tick cooldown is set when the shot starts, so
     * the next one can begin 36 ticks after the last start, which is 24 ticks after its animation
     * ends.
     */
    private static final int FIRE_TICK = 8;
    private static final int TOTAL_ANIM_TICKS = 12;
    private static final int COOLDOWN_TICKS = 36;
    private static final float PROJECTILE_SPEED = 1.15F;
    private static final float PROJECTILE_INACCURACY = 0.0F;
    /**
     * Package-private so other code can build the same box; method_18377 returns these sizes for
     * every pose.
     */
    static final float HITBOX_WIDTH = 0.9F;
    static final float HITBOX_HEIGHT = 1.6F;
    private static final float EYE_HEIGHT = 1.15F;

    /**
     * Every key needs a default in method_5693 before any getter reads it. Boolean keys use
     * field_13323, integer keys field_13327, and optional UUID keys field_13313.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(InfernoImpEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(InfernoImpEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(InfernoImpEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(InfernoImpEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(InfernoImpEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(InfernoImpEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(InfernoImpEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(InfernoImpEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(InfernoImpEntity.class, class_2943.field_13313);
    /**
     * Copies isAttacking into the tracker so the animation controller, which reads only this key,
     * can switch to the attack clip.
     */
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(InfernoImpEntity.class, class_2943.field_13323);

    /**
     * Level and experience are plain fields, not tracker values; they persist only through the
     * BondcraftLevel, BondcraftExp and BondcraftRequiredExp tag entries.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * Fixed when the shot starts, so the projectile flies at that entity even if the AI target
     * changes during the 12 animation ticks; it is not saved.
     */
    private class_1309 lockedAttackTarget;
    private int attackAnimTicks;
    private int attackCooldownTicks;
    /**
     * Counts down once per tick; while it is above zero, movement is damped and the goal will not
     * start a new shot.
     */
    private int hurtStunTicks;
    private boolean isAttacking;
    /**
     * Not saved, so each newly built instance, loaded ones included, resets its dimensions once on
     * its first tick, separately on client and server.
     */
    private boolean bondcraftDimensionsFixed;

    /**
     * One cache per instance, handed to the animation library through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public InfernoImpEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693() {
        // These defaults are what an untouched imp reports: untamed, no owner, no ally id, not
        // staying, downed or reserved, every timer at 0 and not attacking.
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
        // The custom shot goal sits at priority 2, between the priority-0 goal and the two
        // priority-8 goals; the target selector holds a single priority-1 goal.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new InfernoCoreShotGoal(this));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Seeds the wild health of 39, the base damage that fireInfernalCore later reads as
        // projectile damage, zero speed, the armor and 0.90 knockback resistance.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 0.0D);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // Despawning is decided entirely by BondCraftSpawnRules; the distance argument is ignored.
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

    public static boolean canSpawn(
            class_1299<InfernoImpEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        // Natural spawning is delegated in full to BondCraftSpawnRules with the same arguments.
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
        // The parent data is written first, then each Bond helper adds its own entries; the three
        // level keys below must match the names method_5749 reads.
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
        // The tamed flag is restored before updateMaxHealthForTamedState runs below, so the health
        // rule matches the loaded state.
        this.bondcraft$loadTameData(tag);
        this.bondcraft$loadAllyIdentityData(tag);
        this.bondcraft$loadStayModeData(tag);
        this.bondcraft$loadDownedData(tag);
        this.bondcraft$loadReserveModeData(tag);
        // Missing keys fall back to defaults and stored values are bounded. For example, a tag
        // holding BondcraftLevel but no BondcraftRequiredExp gets its requirement from
        // BondLeveling.getRequiredExpForLevel for the clamped level, and a negative stored exp
        // becomes 0.
        this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // At max level, experience is forced to 0, matching bondcraft$addExp, which ignores gains
        // at that level.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        this.updateMaxHealthForTamedState("load");
        // Dimensions are rebuilt after loading because the stored box may not match the fixed 0.9
        // by 1.6 size.
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Stay toggling gets the first chance at the click and status display the second; only
        // when both return field_5811 is the certificate checked.
        class_1269 stay = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stay != class_1269.field_5811) {
            return stay;
        }
        class_1269 status = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (status != class_1269.field_5811) {
            return status;
        }

        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.INFERNO_IMP_BOND_CERTIFICATE)) {
            // Any item other than this imp's certificate falls through to the parent handling.
            return super.method_5992(player, hand);
        }

        // Taming runs only where field_9236 is false, the server side. The client still returns
        // field_5812, so both sides treat the click as consumed.
        if (!this.method_37908().field_9236) {
            // A tamed imp cannot be re-contracted; the message differs depending on whether the
            // clicking player is the owner.
            if (this.bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(isOwner(player)
                        ? "message.bondcraft.contract.already_tamed"
                        : "message.bondcraft.contract.not_owner"));
                return class_1269.field_5812;
            }

            // The party capacity check comes before any state changes, so a refused contract
            // leaves the imp wild and the certificate unspent.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // Order matters: the tamed flag and owner come first, then the ally id, then the
            // health and size recomputation for the bonded state; the party slot is added only for
            // a server player.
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
                        this.method_23318() + 1.1D,
                        this.method_23321(),
                        6,
                        0.35D,
                        0.4D,
                        0.35D,
                        0.0D
                );
            }

            // Drops the current target and stops navigation so the newly bonded imp does not keep
            // going after anything it was chasing while wild.
            this.method_5980(null);
            this.method_5942().method_6340();

            // One certificate is used up unless the player's field_7477 ability flag is set.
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
        // A downed imp ignores all damage, and false tells the caller that nothing landed.
        if (this.bondcraft$isDowned()) {
            return false;
        }
        // The adjusted amount is the one both down checks and the parent call use.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        // When immunity stops a downing hit, health is set to 1 and the parent damage logic is
        // skipped, but true is still returned and the hurt highlight runs for 20 ticks.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // A hit that would kill a downable imp downs it instead; the parent damage call and the
        // death it would cause are skipped.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // Only damage that the parent accepts updates wild targeting, syncs party health and
        // starts a stun using the attacker from method_5529.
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
        // Every heal is followed by a party health sync, so the party display follows regeneration
        // as well as damage.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // Rejections run in this order: a downed target, then a reserve, downed or staying imp.
        // Only after them can BondWildTargeting allow a target outright, which skips the owner and
        // same-owner checks below.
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
        // A tamed imp never targets its owner or another creature with the same owner, unless wild
        // targeting already allowed it above.
        if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player)) {
            return false;
        }
        if (this.bondcraft$isTamed() && target instanceof BondTameable tameable && this.bondcraft$hasSameOwner(tameable)) {
            return false;
        }
        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        // The owner and creatures with the same owner count as allied; applyInfernoImpHitEffects
        // relies on this to skip burning them.
        if (this.bondcraft$isTamed() && entity instanceof class_1657 player && this.isOwner(player)) {
            return true;
        }
        if (this.bondcraft$isTamed() && entity instanceof BondTameable tameable && this.bondcraft$hasSameOwner(tameable)) {
            return true;
        }
        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        // Reserve state is synced on the server before the parent tick, so the rest of this tick
        // sees the current value.
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // field_5960 is set from reserve mode again every tick, as well as in the setter.
        this.field_5960 = this.bondcraft$isReserveMode();
        // The imp never moves horizontally on its own
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
        // Runs once per instance and per side; the label records which side did the reset.
        if (!this.bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }

        // The highlight, cooldown and stun counters all tick down before the early returns below,
        // so they keep running while the imp is downed, in reserve or staying.
        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }
        if (this.attackCooldownTicks > 0) {
            this.attackCooldownTicks--;
        }
        if (this.hurtStunTicks > 0) {
            this.hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }
        // Downed timers and recovery are handled before the downed check, so a downed imp can
        // recover on the same tick its timer expires.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed takes priority over reserve, and reserve over stay. Each path cancels any shot in
        // progress before returning.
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
            return;
        }

        // Only an active imp reaches this point: invalid wild targets are cleared, the nearest
        // player is picked up, downed targets are dropped, then the shot advances and owner
        // targets are merged.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        this.tickRangedAttack();
        this.tickOwnerTargets();
    }

    /**
     * Runs on both sides so the counter matches on client and server, but only the server spawns
     * the projectile.
     */
    private void tickRangedAttack() {
        if (!this.isAttacking) {
            return;
        }

        // The imp keeps facing the locked target during the animation; once that target dies, the
        // counter still runs to 12 and clears the attack.
        class_1309 target = this.lockedAttackTarget;
        if (target != null && target.method_5805()) {
            this.method_5988().method_6226(target, 30.0F, 30.0F);
        }

        // The projectile leaves mid-animation, on a fixed tick
        this.attackAnimTicks++;
        // The equality check means a shot fires at most once per attack, on the tick the counter
        // reaches FIRE_TICK.
        if (!this.method_37908().field_9236 && this.attackAnimTicks == FIRE_TICK) {
            this.fireInfernalCore();
        }

        if (this.attackAnimTicks >= TOTAL_ANIM_TICKS) {
            this.clearPendingAttack();
        }
    }

    /**
     * Targeting is checked again at fire time because the target may have become invalid during
     * the 8 ticks since the shot started. A disabled imp cancels the whole attack, but a dead or
     * untargetable target only skips the projectile and lets the animation finish.
     */
    private void fireInfernalCore() {
        class_1309 target = this.lockedAttackTarget;
        if (BondDownedTargeting.isTargetingDisabledForBondMob(this)) {
            BondDownedTargeting.logDisabledAction(this, "projectile.fireInfernalCore", target, "InfernoImpEntity");
            this.clearPendingAttack();
            return;
        }
        if (target == null || !target.method_5805() || !this.method_18395(target)) {
            return;
        }

        InfernalCoreProjectile projectile = new InfernalCoreProjectile(ModEntities.INFERNAL_CORE_PROJECTILE, this.method_37908());
        projectile.method_7432(this);
        // Damage is the current value of the attribute that createAttributes seeds with
        // BASE_ATTACK_DAMAGE, so any later change to that attribute carries into the shot.
        projectile.setDamage((float) this.method_26825(class_5134.field_23721));
        // The projectile spawns 0.10 below the imp's method_23320 height, centered horizontally on
        // the imp.
        projectile.method_5814(this.method_23317(), this.method_23320() - 0.10D, this.method_23321());

        // The aim vector runs from the projectile's position to the target's method_23320 height;
        // with PROJECTILE_INACCURACY at 0, the shot travels straight along it at speed 1.15.
        double dx = target.method_23317() - projectile.method_23317();
        double dy = target.method_23320() - projectile.method_23318();
        double dz = target.method_23321() - projectile.method_23321();
        projectile.method_7485(dx, dy, dz, PROJECTILE_SPEED, PROJECTILE_INACCURACY);
        this.method_37908().method_8649(projectile);
    }

    /**
     * Disabled targeting clears any attack and logs it. The other guards silently refuse, and the
     * isAttacking check keeps a shot already in progress from restarting.
     */
    private void startRangedAttack(class_1309 target) {
        if (BondDownedTargeting.isTargetingDisabledForBondMob(this)) {
            BondDownedTargeting.logDisabledAction(this, "rangedAttack.start", target, "InfernoImpEntity");
            this.clearPendingAttack();
            return;
        }
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode() || this.isAttacking) {
            return;
        }

        this.lockedAttackTarget = target;
        this.attackAnimTicks = 0;
        this.isAttacking = true;
        this.field_6011.method_12778(ATTACKING, true);
        // The cooldown starts with the shot rather than when it ends; see the timeline on
        // FIRE_TICK.
        this.attackCooldownTicks = COOLDOWN_TICKS;
        this.method_6104(class_1268.field_5808);
    }

    /**
     * Resets every piece of attack state together; setting ATTACKING to false sends the animation
     * back to idle.
     */
    private void clearPendingAttack() {
        this.lockedAttackTarget = null;
        this.attackAnimTicks = 0;
        this.isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    /**
     * Skips downed states and allied, owner or same-owner targets in either direction; anything
     * else is set on fire for BURN_SECONDS.
     */
    void applyInfernoImpHitEffects(class_1309 target) {
        if (this.bondcraft$isDowned() || target == null || BondDownedTargeting.isDownedTarget(target)) {
            return;
        }
        if (this.method_5722(target) || target.method_5722(this)) {
            return;
        }
        if (target instanceof class_1657 player && this.isOwner(player)) {
            return;
        }
        if (target instanceof BondTameable tameable && this.bondcraft$hasSameOwner(tameable)) {
            return;
        }

        target.method_5639(BURN_SECONDS);
        // Bonded imps get a short buff while their target burns
        if (this.bondcraft$isTamed() && target.method_5809()) {
            // Amplifier 0 for HEAT_EXCITATION_DURATION_TICKS (60). It is applied again on every
            // hit that leaves the target burning, which refreshes the buff.
            this.method_6092(new class_1293(
                    class_1294.field_5910,
                    HEAT_EXCITATION_DURATION_TICKS,
                    0,
                    false,
                    true,
                    true
            ));
        }
    }

    /**
     * Server-only and tamed-only; it does nothing when the owner is not found by UUID in this
     * imp's own level.
     */
    private void tickOwnerTargets() {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        if (this.method_37908().field_9236 || !this.bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        // Too far from the owner: teleport next to them instead of walking
        double ownerDistanceSqr = this.method_5858(owner);
        // 144 is 12 squared, so an owner more than 12 blocks away triggers a teleport, but never
        // in the middle of a shot. The target and any pending state are cleared first so the imp
        // does not resume an old chase.
        if (ownerDistanceSqr > 144.0D && !this.isAttacking) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.clearPendingAttack();
            this.method_5980(null);
            this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            this.method_5942().method_6340();
            return;
        }

        // The current target is dropped if it is dead, no longer allowed, or beyond 256, which is
        // 16 squared.
        class_1309 currentTarget = this.method_5968();
        if (currentTarget != null
                && (!currentTarget.method_5805() || !this.method_18395(currentTarget) || this.method_5858(currentTarget) > 256.0D)) {
            this.method_5980(null);
        }

        // The entity from the owner's method_6065 takes precedence over the one from method_6052;
        // each must be alive and pass method_18395.
        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();
        if (revenge != null && revenge.method_5805() && this.method_18395(revenge)) {
            this.method_5980(revenge);
        } else if (attack != null && attack.method_5805() && this.method_18395(attack)) {
            this.method_5980(attack);
        }
    }

    /**
     * Called every tick while staying: clears the target on the server only, and stops navigation
     * and horizontal velocity on both sides.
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
     * A missing owner UUID means no player counts as owner.
     */
    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * A tamed imp hands its stats to BondStatGrowth with the level-up flag false. A wild imp
     * resets the attribute to 39 and cuts health down to fit, for example 45 becomes 39.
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
        // Changing the flag recomputes max health at once, on whichever side calls it.
        this.field_6011.method_12778(TAMED, tamed);
        this.updateMaxHealthForTamedState("tamed_flag");
    }

    @Override
    public void bondcraft$setOwnerUuid(UUID ownerUuid) {
        // Passing null stores an empty Optional, and the getter then returns null.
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
        this.field_6011.method_12778(RECOVER_TIMER, ticks);
    }

    @Override
    public int bondcraft$getDownImmunityTimer() {
        return this.field_6011.method_12789(DOWN_IMMUNITY_TIMER);
    }

    @Override
    public void bondcraft$setDownImmunityTimer(int ticks) {
        this.field_6011.method_12778(DOWN_IMMUNITY_TIMER, ticks);
    }

    @Override
    public boolean bondcraft$isReserveMode() {
        return this.field_6011.method_12789(RESERVE_MODE);
    }

    @Override
    public void bondcraft$setReserveMode(boolean reserveMode) {
        this.field_6011.method_12778(RESERVE_MODE, reserveMode);
        // Sets field_5960 right away instead of waiting for the next tick.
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
        // Forces the pose back to field_18076, refreshes the size values, then rebuilds the
        // bounding box from the fixed 0.9 by 1.6 size at the current position.
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // Uses the height of the entity passed in; for this imp that is 1.6 plus 0.55, giving
        // 2.15.
        return entity.method_17682() + 0.55F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 256 is 16 squared, the same radius tickOwnerTargets uses to drop a distant target.
        return 256.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Math.max keeps a longer stun that is already running: 15 ticks left and a new 10 stays
        // 15, while 5 left and a new 10 becomes 10.
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.heat_excitation.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.heat_excitation.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.inferno_imp_burn.wild.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.inferno_imp_burn.bond.effect";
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
        // Gains of zero or less, and any gain at max level, are ignored.
        if (amount <= 0 || this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }
        this.bondExp += amount;
        // At most one level is gained per call and the surplus is discarded. For example, 90 of
        // 100 plus 30 reaches 120, the level rises by one, exp resets to 0 and the requirement
        // becomes 100 plus BONDCRAFT_REQUIRED_EXP_INCREMENT.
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

    @Override
    public void bondcraft$setLevel(int level) {
        // The setters bound their input the same way method_5749 does: level clamped, exp at least
        // 0, requirement at least 1.
        this.bondLevel = BondLeveling.clampLevel(level);
    }

    @Override
    public void bondcraft$setExp(int exp) {
        this.bondExp = Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        this.bondRequiredExp = Math.max(1, requiredExp);
    }

    @Override
    public double bondcraft$getBaseMaxHealth() {
        // The bonded base of 26 is lower than the wild health of 39.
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
        // Set.of returns a new unmodifiable one-element set on each call.
        return Set.of(BondMobType.DEVIL);
    }

    @Override
    protected class_3414 method_5994() {
        return class_3417.field_14991;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_14842;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14580;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The clip is chosen every frame from the synced ATTACKING key alone: the attack clip
        // plays once while it is true, and the idle clip loops otherwise.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_018_Attack", Animation.LoopType.PLAY_ONCE));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_018_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Only starts shots: it stops navigation, faces the target and calls startRangedAttack; the
     * firing and clearing happen in tickRangedAttack.
     */
    private static class InfernoCoreShotGoal extends class_1352 {
        private final InfernoImpEntity imp;

        InfernoCoreShotGoal(InfernoImpEntity imp) {
            this.imp = imp;
            // Claims the field_18406 control flag, so goals that need the same flag cannot run
            // alongside it.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1309 target = this.imp.method_5968();
            // Runs only while the imp's current target is alive and still passes method_18395, so
            // every rejection rule there also ends this goal.
            return target != null && target.method_5805() && this.imp.method_18395(target);
        }

        @Override
        public void method_6268() {
            class_1309 target = this.imp.method_5968();
            if (target == null || !target.method_5805()) {
                return;
            }

            this.imp.method_5942().method_6340();
            this.imp.method_5988().method_6226(target, 30.0F, 30.0F);
            double distanceSqr = this.imp.method_5858(target);
            // Compares squared distances: 14 squared is 196, so a target 13 blocks away (169) is
            // in range and one 15 away (225) is not.
            boolean inRange = distanceSqr <= ATTACK_RANGE * ATTACK_RANGE;

            // A shot starts only when nothing is in progress, the cooldown has reached 0, the imp
            // is not stunned and the method_6057 check on the target passes.
            if (inRange && !this.imp.isAttacking && this.imp.attackCooldownTicks <= 0 && !this.imp.bondcraft$isHurtStunned() && this.imp.method_6057(target)) {
                this.imp.startRangedAttack(target);
            }
        }
    }
}
