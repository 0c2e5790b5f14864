/*
 * Defines a stone golem creature that lives wild and hostile until a player uses the bond
 * certificate item on it, after which it follows that owner, fights for them and gains levels.
 * Bonded state, owner, stay, downed, reserve, ally id and the attack flag live in tracked data, so
 * the client animation controller and the shared helper classes read the same values. Each tick
 * checks the downed, reserve and stay states first; any of them clears the attack and ends the
 * tick. Otherwise the tick advances the slam attack and then the owner-follow logic. The inner
 * melee goal only starts a slam: the tick advances it, applies its hit frame and ends it.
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

public class StoneBastionEntity extends class_1314 implements GeoEntity,
        BondTameable,
        BondHealthBarEntity,
        BondPassiveInfo,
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
     * The wild value is both the attribute default and the cap reapplied whenever the mob is
     * untamed, while the bonded value is only handed to the stat-growth code through
     * bondcraft$getBaseMaxHealth, so bonding drops the base from 76 to 42 before growth is added.
     */
    private static final double WILD_MAX_HEALTH = 76.0D;
    private static final double BONDED_MAX_HEALTH = 42.0D;
    private static final double BASE_ATTACK_DAMAGE = 6.0D;
    private static final double BASE_ARMOR = 4.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.21D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.88D;

    private static final double FOLLOW_ATTACK_RANGE = 16.0D;
    /**
     * Duration of the status effect granted by applyStoneBody; at 20 ticks per second this is two
     * seconds, refreshed on every qualifying hit.
     */
    private static final int STONE_BODY_TICKS = 40;
    /**
     * Package-visible so other classes can use the same box; method_18377 returns these for every
     * pose, so the size never changes with pose.
     */
    static final float HITBOX_WIDTH = 1.4F;
    static final float HITBOX_HEIGHT = 2.4F;

    private static final float EYE_HEIGHT = 1.85F;

    /**
     * The slam has a single hit frame, so a swing can deal damage at most once; the second string
     * matches the attack animation that registerControllers plays while ATTACKING is set.
     */
    private static final AttackPattern STONE_BASTION_SLAM = new AttackPattern(
            "stone_bastion_slam",
            "BC_019_Attack",
            2.1D,
            8,
            18,
            34,
            List.of(new HitFrame(12, 1.15F, 0.35D, 0.05D, 0.0D))
    );

    /**
     * Each key is registered against this class and given its default in method_5693; the Boolean,
     * Optional<UUID> and Integer types must match the values passed to the setters below or reads
     * and writes will fail.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(StoneBastionEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(StoneBastionEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(StoneBastionEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(StoneBastionEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(StoneBastionEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(StoneBastionEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(StoneBastionEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(StoneBastionEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(StoneBastionEntity.class, class_2943.field_13313);
    /**
     * Tracked mirror of isAttacking; the animation controller reads this key rather than the plain
     * field, so both are set and cleared together in startDelayedAttack and clearPendingAttack.
     */
    private static final class_2940<Boolean> ATTACKING = class_2945.method_12791(StoneBastionEntity.class, class_2943.field_13323);

    /**
     * Level and experience are plain fields, not tracked data; they survive restarts only through
     * the BondcraftLevel, BondcraftExp and BondcraftRequiredExp tag keys.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * Non-null only between startDelayedAttack and clearPendingAttack; tickMeleeAttack uses null
     * as the "no slam running" signal alongside isAttacking.
     */
    private AttackPattern currentAttackPattern;
    /**
     * Ticks elapsed in the current slam, compared against each hit frame's tick and the pattern's
     * total length.
     */
    private int attackAnimTicks;
    /**
     * Captured when the slam starts, so the hit frame strikes the creature the goal chose even if
     * the current target changes during the wind-up.
     */
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Remaining stun ticks; while positive, movement is damped each tick and the melee goal will
     * not start a new slam.
     */
    private int hurtStunTicks;
    /**
     * Not saved, so every new instance, including one just loaded, resets its dimensions once on
     * its first tick.
     */
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public StoneBastionEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    /**
     * Registers a default for every tracked key; all getters below read these keys, so a key added
     * without a default here would fail on first access.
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
    }

    /**
     * Lower numbers take precedence: the slam goal at 2 outranks the wandering and looking goals
     * at 6 and 8, and the single target goal is registered at priority 1.
     */
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new StoneBastionMeleeAttackGoal(this, 1.0D, false));
        this.field_6201.method_6277(6, new class_1394(this, 0.65D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Attribute defaults use the wild health of 76; bonded values are applied later by
     * BondStatGrowth through updateMaxHealthForTamedState.
     */
    public static class_5132.class_5133 createAttributes() {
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

    /**
     * The distance argument is ignored; despawning depends only on BondCraftSpawnRules.
     */
    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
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

    /**
     * Ignores fall distance, multiplier and source and returns false for every fall.
     */
    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 source) {
        return false;
    }

    public static boolean canSpawn(class_1299<StoneBastionEntity> entityType, class_1936 level, class_3730 spawnType, class_2338 pos, class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * Interface-managed data is written first, then the three leveling fields; method_5749 reads
     * the same keys back.
     */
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
        // Tame data must be loaded before updateMaxHealthForTamedState runs below, because that
        // method branches on the tamed flag.
        super.method_5749(tag);
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);
        // Each missing key falls back to a starting value and each present one is clamped; for
        // example, a stored exp of -5 loads as 0 and a stored required exp of 0 loads as 1.
        this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        // When the key is absent the requirement is recomputed from the level, which is why
        // bondLevel is assigned on the line above first.
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // A mob at the level cap never carries leftover experience, matching bondcraft$addExp,
        // which ignores gains at the cap.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    /**
     * Handlers run in a fixed order: stay toggle, then status display, then the certificate. Any
     * result other than field_5811 ends the interaction, so a click consumed by an earlier handler
     * never reaches the contract.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1269 stayResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayResult != class_1269.field_5811) {
            return stayResult;
        }

        class_1269 result = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (result != class_1269.field_5811) {
            return result;
        }

        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.STONE_BASTION_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // Both sides return field_5812 for a certificate click, but only the side where field_9236
        // is false changes state or sends messages.
        if (!method_37908().field_9236) {
            // An already bonded mob is never re-contracted; the message differs only by whether
            // the clicking player is the current owner.
            if (bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(isOwner(player)
                        ? "message.bondcraft.contract.already_tamed"
                        : "message.bondcraft.contract.not_owner"));
                return class_1269.field_5812;
            }
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // The owner is set before the tamed flag, then an ally id is ensured. Max health and
            // dimensions are recomputed for the bonded state before the mob is placed in a party
            // slot.
            bondcraft$setOwnerUuid(player.method_5667());
            bondcraft$setTamed(true);
            bondcraft$getOrCreateAllyId();
            updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");

            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }

            if (method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(class_2398.field_11201, method_23317(), method_23318() + 1.3D, method_23321(), 6, 0.4D, 0.45D, 0.4D, 0.0D);
            }

            // Drops any current target and stops pathing, so the mob does not keep attacking the
            // player it was fighting while wild.
            method_5980(null);
            method_5942().method_6340();

            // The item is consumed only when the player's field_7477 ability flag is false.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }

            player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", BondMobNames.displayName(this)));
        }
        return class_1269.field_5812;
    }

    /**
     * A downed mob rejects all damage. The amount is adjusted once, then checked in order: survive
     * at 1 health, go down instead of dying, or take normal damage. Every path that reports a hit
     * syncs party health and sets a 20-tick highlight, but only normal damage retargets and starts
     * the stun.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (bondcraft$isDowned()) {
            return false;
        }
        // The attacker is read before any adjustment so the hurt reaction below can be logged
        // against it.
        class_1297 attacker = source.method_5529();
        amount = BondDownable.adjustIncomingDamage(this, source, amount);
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            applyStoneBody();
            // Health is pinned to exactly 1 and true is returned without calling super, so this
            // branch skips the normal damage handling entirely.
            method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            applyStoneBody();
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        boolean wasHurt = super.method_5643(source, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, source);
            applyStoneBody();
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    // Passive: a bonded bastion gains a short status effect whenever it takes a hit.
    private void applyStoneBody() {
        // Requires a bonded, alive, non-downed mob and only runs where field_9236 is false; wild
        // bastions never gain the effect.
        if (!method_37908().field_9236 && bondcraft$isTamed() && !bondcraft$isDowned() && method_5805()) {
            method_6092(new class_1293(class_1294.field_5898, STONE_BODY_TICKS, 0, false, true, true));
        }
    }

    @Override
    public void method_6025(float amount) {
        // Any healing is followed by a party health sync, so party displays track heals as well as
        // damage.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Refuses targets in order: downed creatures, or this mob being in reserve, downed or staying;
     * then the owner and same-owner bonded mobs. Wild aggression rules may allow a target before
     * the default check runs.
     */
    @Override
    public boolean method_18395(class_1309 target) {
        if (BondDownedTargeting.isDownedTarget(target) || BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode()) {
            return false;
        }
        if (bondcraft$isTamed() && target instanceof class_1657 player && isOwner(player)) {
            return false;
        }
        if (bondcraft$isTamed() && target instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return false;
        }
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }
        return super.method_18395(target);
    }

    /**
     * Reports true for the owner and for bonded mobs sharing this owner, and otherwise defers to
     * the default.
     */
    @Override
    public boolean method_5722(class_1297 entity) {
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
        // Reserve state is synced before the base tick so the tick and the field_5960 assignment
        // below see the current value.
        if (!method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // Reapplied every tick, not only in the setter, so a reserve flag restored from save or
        // sync is mirrored too.
        this.field_5960 = bondcraft$isReserveMode();
        // Runs once per instance on each side, labelled by side for the log.
        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }
        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);
        // Downed takes precedence over reserve, and reserve over stay; each branch abandons any
        // slam in progress before returning, so no hit frame can fire in those states.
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
        if (bondcraft$isStayMode()) {
            enforceStayMode();
            return;
        }

        // Invalid and downed targets are cleared before the slam advances, and the slam is
        // advanced before the owner's targets are adopted.
        BondWildTargeting.clearInvalidTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        tickMeleeAttack();
        tickOwnerFollowAndTargets();
    }

    private void tickMeleeAttack() {
        if (!isAttacking || currentAttackPattern == null) {
            return;
        }

        // Horizontal velocity is scaled by 0.55 each tick of the slam while vertical velocity is
        // kept, so the bastion slows sharply but still falls.
        method_18799(method_18798().method_18805(0.55D, 1.0D, 0.55D));
        // Incremented before the frame check, so a frame at tick 12 fires on the twelfth tick
        // after the slam starts, and a frame at tick 0 could never fire.
        attackAnimTicks++;

        if (!method_37908().field_9236) {
            for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == attackAnimTicks) {
                    applyAttackHitFrame(hitFrame);
                }
            }
        }

        // Once the counter reaches the pattern's total length the slam ends, which also clears
        // ATTACKING and lets the goal start another.
        if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
            clearPendingAttack();
        }
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = lockedAttackTarget;

        // Short-circuit order matters: damage is the last step, so it is dealt only if the locked
        // target is still alive, not downed, inside the frame's hitbox and still a valid target.
        // The method_18395 recheck catches a mob put into stay or reserve during the wind-up.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());

        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }
    }

    // Scales the base attack damage for a single hit and restores it afterwards.
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // A multiplier of exactly 1 or a missing attribute skips the swap and uses the unmodified
        // attack.
        if (damageMultiplier == 1.0F) {
            return method_6121(target);
        }

        class_1324 attackDamage = method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return method_6121(target);
        }

        double original = attackDamage.method_6201();
        attackDamage.method_6192(original * damageMultiplier);
        try {
            return method_6121(target);
        } finally {
            attackDamage.method_6192(original);
        }
    }

    /**
     * Refuses while reserved, downed, staying or already mid-slam, so a second call cannot restart
     * or retarget a running slam.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode() || isAttacking) {
            return;
        }

        this.currentAttackPattern = STONE_BASTION_SLAM;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        this.field_6011.method_12778(ATTACKING, true);
        method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return isAttacking;
    }

    /**
     * Idempotent: called every tick while downed, reserved or staying, and also at the end of
     * every slam.
     */
    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    /**
     * Adopts the owner's attacker first and only falls back to the owner's own target if the
     * attacker is missing, dead or not a valid target. A living target then suppresses following
     * for this tick.
     */
    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        if (method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();
        if (revenge != null && revenge.method_5805() && method_18395(revenge)) {
            method_5980(revenge);
        } else if (attack != null && attack.method_5805() && method_18395(attack)) {
            method_5980(attack);
        }

        if (method_5968() != null && method_5968().method_5805()) {
            return;
        }

        // Distances are squared. Beyond 144 (12 blocks) the mob teleports to the follow position.
        // Beyond the squared follow distance it paths there, and within the squared stop distance
        // it stops. Between the stop and follow distances any current path is left running.
        double d = method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);
        if (d > 144.0D) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            method_5942().method_6340();
        } else if (d > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.0D);
        } else if (d <= stop * stop) {
            method_5942().method_6340();
        }
    }

    /**
     * Horizontal velocity is zeroed but vertical velocity is kept, so a staying bastion still
     * falls and lands.
     */
    private void enforceStayMode() {
        clearPendingAttack();
        if (!method_37908().field_9236) {
            method_5980(null);
        }
        method_5942().method_6340();
        method_18800(0.0D, method_18798().field_1351, 0.0D);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * Bonded mobs get their full stats from BondStatGrowth; wild mobs have max health reset to 76
     * and current health cut down to it, e.g. 80 becomes 76.
     */
    private void updateMaxHealthForTamedState(String source) {
        if (bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
            return;
        }

        class_1324 maxHealth = method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            maxHealth.method_6192(WILD_MAX_HEALTH);
            if (method_6032() > WILD_MAX_HEALTH) {
                method_6033((float) WILD_MAX_HEALTH);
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
        // Negative timer values are stored as 0; the same applies to the down immunity timer
        // below.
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

    /**
     * Writes the tracked flag and field_5960 together; the tick repeats the field_5960 write from
     * the tracked flag.
     */
    @Override
    public void bondcraft$setReserveMode(boolean reserveMode) {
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

    /**
     * Puts the mob back into the field_18076 pose, recalculates, and rebuilds the bounding box at
     * its current position from the fixed hitbox, then logs the source.
     */
    @Override
    public void bondcraft$fixDimensions(String source) {
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // Places the bar 0.7 above the entity's height; for this bastion's 2.4 height that is 3.1.
        return entity.method_17682() + 0.7F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // Squared range, i.e. 16 blocks.
        return 256.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return false;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Keeps the longer stun: a running stun of 10 ticks followed by a new stun of 5 stays at
        // 10.
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.stone_body.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.stone_body.effect";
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

    /**
     * Ignores non-positive gains and gains at the cap. Crossing the threshold raises the level by
     * exactly one and discards any overflow. For example, with 90 of 100 exp, gaining 30 reaches
     * level+1 with 0 exp, and the requirement grows by BONDCRAFT_REQUIRED_EXP_INCREMENT.
     */
    @Override
    public void bondcraft$addExp(int amount) {
        if (amount <= 0 || this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        this.bondExp += amount;
        if (this.bondExp >= this.bondRequiredExp) {
            int oldLevel = this.bondLevel;
            this.bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, this.bondLevel + 1);
            this.bondExp = 0;
            this.bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            // Stats are regrown before the health sync so the party sees the new maximum, and the
            // owner is notified last with the old and new levels.
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
        }
    }

    @Override
    public void bondcraft$setLevel(int level) {
        // Only the level is clamped here; the required exp is left unchanged, so callers set it
        // separately if needed.
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // At the cap any exp value is stored as 0; below it negatives become 0.
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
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
        return Set.of(BondMobType.GOLEM);
    }

    @Override
    protected class_3414 method_5994() {
        return class_3417.field_21077;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_14658;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_15026;
    }

    /**
     * A single controller with no transition time: the attack animation plays once while the
     * tracked ATTACKING flag is set, otherwise walk while moving, else idle.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<StoneBastionEntity>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_019_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_019_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_019_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Reuses the base melee goal for chasing and cooldown timing, but replaces the direct hit with
     * a call to startDelayedAttack, so damage lands later on the slam's hit frame.
     */
    private static class StoneBastionMeleeAttackGoal extends class_1366 {
        private final StoneBastionEntity bastion;

        StoneBastionMeleeAttackGoal(StoneBastionEntity bastion, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(bastion, speedModifier, followingTargetEvenIfNotSeen);
            this.bastion = bastion;
        }

        @Override
        protected int method_28349() {
            return STONE_BASTION_SLAM.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // While a slam runs or the mob is stunned, the method returns before method_28346 is
            // called, so the cooldown is not reset during those ticks.
            if (bastion.isAttackInProgress() || bastion.bondcraft$isHurtStunned()) {
                return;
            }
            // A slam starts only when the target is within the pattern's starting reach and the
            // cooldown has elapsed; method_28346 restarts the cooldown just before the slam
            // begins.
            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                bastion.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            // Starting reach comes from the slam pattern and the target, not from the default
            // melee distance, so it must agree with the hitbox test applied at the hit frame.
            return BondMeleeHitbox.startReachSqr(STONE_BASTION_SLAM, target);
        }
    }
}
