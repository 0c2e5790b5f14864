/*
 * Defines a mob that starts wild and can be bonded to a player with a certificate item. Once
 * bonded, it follows its owner, takes up the owner's fights, and gives a flat attack bonus to its
 * owner's humanoid bond mobs nearby. Bond state (tamed, owner, stay, downed, reserve, ally id,
 * timers, attack flag) lives in synced data entries, while level and exp are plain fields that
 * only NBT saves. Each tick, method_5773 picks one branch in a fixed order: downed, then reserve,
 * then stay, then normal behaviour. The melee goal only starts an attack; tickMeleeAttack later
 * lands the damage on the pattern's hit frames. Leaving the active state, being downed or being
 * removed strips the cooperation bonus from the owner's mobs.
 */
package com.tordetro.bondcraft;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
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
import net.minecraft.class_1320;
import net.minecraft.class_1322;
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
 * All state behind the implemented Bond interfaces is kept here, through the bondcraft$ accessors
 * further down, so helpers such as BondDownable and BondPartyManager read and change this entity
 * through those interfaces.
 */
public class BanditMaleEntity extends class_1314
        implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondInnateAbilityInfo,
        BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity,
        BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {

    /**
     * Wild maximum health, also used by createAttributes. updateMaxHealthForTamedState restores it
     * whenever the mob is not tamed.
     */
    private static final double WILD_MAX_HEALTH = 39.0D;
    /**
     * Bonded base health reported by bondcraft$getBaseMaxHealth. It is lower than the wild value
     * of 39.
     */
    private static final double BONDED_MAX_HEALTH = 26.0D;
    private static final double BASE_ATTACK_DAMAGE = 4.0D;
    private static final double BASE_ARMOR = 2.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.28D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.15D;
    private static final double BASE_ATTACK_KNOCKBACK = 0.20D;

    private static final double FOLLOW_ATTACK_RANGE = 16.0D;
    /**
     * Radius in blocks before BondTypeSynergyHelper.applyPassiveAuraRange adjusts it. Range checks
     * compare squared distances, so 8 becomes 64.
     */
    private static final double SUPPORT_AURA_RANGE = 8.0D;
    /**
     * Flat amount added to the attack-damage attribute of each ally in range. Allies out of range
     * get 0, which removes the modifier.
     */
    private static final double COOPERATION_ATTACK_BONUS = 1.0D;
    /**
     * The cooperation aura runs only on ticks that BondTypeSynergyHelper.isPassiveIntervalTick
     * accepts for this interval, not on every tick.
     */
    private static final int AURA_INTERVAL_TICKS = 40;
    /**
     * Joined with this bandit's ally id to form both the modifier name and the seed of its UUID.
     * The same bandit therefore always targets the same modifier, and reapplying it replaces the
     * old one instead of stacking.
     */
    private static final String BANDIT_COOPERATION_MODIFIER_PREFIX = "bondcraft_bandit_cooperation_";
    /**
     * Package-visible so other classes can use the same fixed size that method_18377 returns for
     * every pose.
     */
    static final float HITBOX_WIDTH = 0.6F;
    static final float HITBOX_HEIGHT = 1.8F;
    private static final float EYE_HEIGHT = 1.62F;

    /**
     * The only attack pattern. startDelayedAttack always selects it, and the melee goal takes its
     * cooldown and start reach from it. Its animation name matches the one the animation
     * controller plays while ATTACKING is set.
     */
    private static final AttackPattern BANDIT_MALE_SLASH = new AttackPattern(
            "bandit_male_slash",
            "BC_031_Attack",
            2.0D,
            6,
            20,
            22,
            List.of(new HitFrame(10, 1.0F, 0.20D, 0.0D, 0.0D)),
            1.4D,
            1.8D,
            0.8D,
            1.0D
    );

    /**
     * Base filter for cooperation targets: only allied, bonded bond mobs that are not downed,
     * excluding the bandit itself, its owner, wild mobs and players. isBanditCooperationTarget
     * adds the NPC, recovery and humanoid checks on top.
     */
    private static final BondPassiveAuraTargetRules BANDIT_COOPERATION_TARGET_RULES =
            BondPassiveAuraTargetRules.builder()
                    .onlyAlliedBondMobs()
                    .excludeSelf()
                    .excludeOwner()
                    .excludeWildMobs()
                    .excludePlayers()
                    .excludeDowned()
                    .requiresBonded()
                    .build();

    /**
     * Synced data entries follow. method_5693 registers each one with its default, and each is
     * read or written only through the matching bondcraft$ accessor.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(BanditMaleEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(BanditMaleEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(BanditMaleEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(BanditMaleEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(BanditMaleEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(BanditMaleEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(BanditMaleEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(BanditMaleEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(BanditMaleEntity.class, class_2943.field_13313);
    /**
     * Synced copy of isAttacking. The animation controller reads this entry, while the attack
     * logic reads the plain field.
     */
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(BanditMaleEntity.class, class_2943.field_13323);

    /**
     * Bond progress is kept only in these fields, not in synced data. It is persisted under the
     * Bondcraft* NBT keys.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * State of the attack in progress. All four fields are set together in startDelayedAttack and
     * cleared together in clearPendingAttack.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    /**
     * Fixed when the attack starts, so hit frames strike that entity even if the current target
     * changes during the swing.
     */
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Counts down one per tick. While it is above 0, movement is damped and the melee goal starts
     * no new attacks.
     */
    private int hurtStunTicks;
    /**
     * False until the first tick, so dimensions are reset once on each side after the entity is
     * created or loaded.
     */
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BanditMaleEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
    }

    /**
     * Registers defaults for all ten bond entries after the parent's entries: not tamed, no owner
     * or ally id, every flag false, every timer 0.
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
     * The custom melee goal at priority 2 only decides when to start a slash. Damage comes later
     * from tickMeleeAttack.
     */
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new BanditMaleMeleeAttackGoal(this, 1.05D, false));
        this.field_6201.method_6277(6, new class_1394(this, 0.75D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));

        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Maximum health starts at the wild value. Bonding later replaces it at runtime through
     * BondStatGrowth.
     */
    public static class_5132.class_5133 createAttributes() {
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
    public boolean method_5974(double distanceToClosestPlayer) {
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    /**
     * Returns the same 0.6 by 1.8 size for every pose, so pose changes never resize the hitbox.
     */
    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    public static boolean canSpawn(class_1299<BanditMaleEntity> entityType, class_1936 level,
                                   class_3730 spawnType, class_2338 pos, class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * Bond data is written after the parent's data, one section per interface, followed by the
     * three level counters.
     */
    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        bondcraft$saveTameData(nbt);
        bondcraft$saveAllyIdentityData(nbt);
        bondcraft$saveStayModeData(nbt);
        bondcraft$saveDownedData(nbt);
        bondcraft$saveReserveModeData(nbt);
        nbt.method_10569("BondcraftLevel", bondLevel);
        nbt.method_10569("BondcraftExp", bondExp);
        nbt.method_10569("BondcraftRequiredExp", bondRequiredExp);
    }

    /**
     * Bond data is read after the parent's data. Missing keys fall back to defaults, and the
     * values read are clamped.
     */
    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        bondcraft$loadTameData(nbt);
        bondcraft$loadAllyIdentityData(nbt);
        bondcraft$loadStayModeData(nbt);
        bondcraft$loadDownedData(nbt);
        bondcraft$loadReserveModeData(nbt);
        // The level is clamped by BondLeveling, and exp is floored at 0.
        bondLevel = nbt.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(nbt.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        bondExp = nbt.method_10545("BondcraftExp") ? Math.max(0, nbt.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        // If the key is missing, the threshold is computed from the level just loaded. A stored
        // value of 0 or less becomes 1.
        bondRequiredExp = nbt.method_10545("BondcraftRequiredExp")
                ? Math.max(1, nbt.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(bondLevel);
        // At the maximum level exp is kept at 0, matching addExp, which stops accepting exp there.
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
        // Runs after the tamed flag is loaded, so a saved bonded mob gets bonded stats and a wild
        // one is reset to 39.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    /**
     * Interaction handlers run in a fixed order: stay toggle, then status display, then the
     * certificate. A result other than field_5811 means a helper handled the interaction and the
     * later ones are skipped.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1269 stayResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayResult != class_1269.field_5811) {
            return stayResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);
        // Any item other than this mob's certificate falls through to the parent's interaction.
        if (!stack.method_31574(ModItems.BANDIT_MALE_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // Bonding happens only on the server side (field_9236 false). Both sides still return
        // field_5812 when the certificate is used.
        if (!this.method_37908().field_9236) {
            // An already tamed mob is never re-bonded. The message differs depending on whether
            // the player is the owner.
            if (this.bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(isOwner(player)
                        ? "message.bondcraft.contract.already_tamed"
                        : "message.bondcraft.contract.not_owner"));
                return class_1269.field_5812;
            }

            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // The order matters. The owner and tamed flag must be set before the stats are
            // updated, because updateMaxHealthForTamedState branches on the tamed flag. The ally
            // id must exist before any cooperation modifier name or UUID is built.
            this.bondcraft$setOwnerUuid(player.method_5667());
            this.bondcraft$setTamed(true);
            this.bondcraft$getOrCreateAllyId();
            updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");
            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }

            if (this.method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(class_2398.field_11201, this.method_23317(), this.method_23318() + 1.2D, this.method_23321(), 6, 0.35D, 0.45D, 0.35D, 0.0D);
            }

            // Clears the target and stops navigation, so a mob that was attacking the player stops
            // once bonded.
            this.method_5980(null);
            this.method_5942().method_6340();

            // One certificate is consumed unless the player's field_7477 ability flag is set.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }

            player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", BondMobNames.displayName(this)));
        }

        return class_1269.field_5812;
    }

    /**
     * A downed mob ignores all damage. After that comes the damage adjustment, then the immunity
     * branch, then the downing branch. Only when neither applies does normal damage go through the
     * parent.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (this.bondcraft$isDowned()) {
            return false;
        }

        amount = BondDownable.adjustIncomingDamage(this, source, amount);
        // During down immunity, damage that would down the mob leaves it at 1 health instead, and
        // the call still reports a hit.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Damage that would kill a downable mob downs it instead. The cooperation bonus is removed
        // from allies because a downed bandit gives no aura.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            BondDownable.down(this);
            removeBanditCooperationModifiersForOwner();
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Normal damage path. Retargeting, health sync, the 20-tick highlight and the stun happen
        // only if the parent reports that damage was applied.
        boolean wasHurt = super.method_5643(source, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, source);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            bondcraft$startHurtReaction(source.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    @Override
    public void method_6025(float amount) {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Rejections come first: NPCs, downed targets, and any case where this mob is in reserve,
     * downed or staying. A bonded mob never targets its owner or mobs with the same owner. A wild
     * mob may target anything BondWildTargeting allows before the parent rule is asked.
     */
    @Override
    public boolean method_18395(class_1309 target) {
        if (isNpc(target)
                || BondDownedTargeting.isDownedTarget(target)
                || BondPartyManager.isReserve(this)
                || this.bondcraft$isDowned()
                || this.bondcraft$isStayMode()) {
            return false;
        }

        if (this.bondcraft$isTamed() && target instanceof class_1657 player && isOwner(player)) {
            return false;
        }

        if (this.bondcraft$isTamed() && target instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return false;
        }

        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        return super.method_18395(target);
    }

    /**
     * Returns true for the owner and for bond mobs with the same owner when tamed. Every other
     * case is left to the parent.
     */
    @Override
    public boolean method_5722(class_1297 entity) {
        if (this.bondcraft$isTamed() && entity instanceof class_1657 player && isOwner(player)) {
            return true;
        }

        if (this.bondcraft$isTamed() && entity instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return true;
        }

        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        // Reserve state is synced before the parent tick, so the reserve flag is current for that
        // tick and for the early return below.
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        // Reserve members pass through blocks
        this.field_5960 = this.bondcraft$isReserveMode();

        // Runs once per side. The label shows which side did the reset.
        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }

        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }

        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        // Down timers advance before the recovery check, so a mob whose timer runs out this tick
        // can recover and skip the downed branch.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed and reserve both cancel any swing and strip the bonus on every tick they last,
        // then return before targeting and following run.
        if (this.bondcraft$isDowned()) {
            clearPendingAttack();
            removeBanditCooperationModifiersForOwner();
            BondDownable.stopActions(this);
            return;
        }

        if (this.bondcraft$isReserveMode()) {
            clearPendingAttack();
            removeBanditCooperationModifiersForOwner();
            BondPartyManager.stopReserveActions(this);
            return;
        }

        // Staying cancels attacks and movement but keeps the cooperation aura running.
        if (this.bondcraft$isStayMode()) {
            enforceStayMode();
            tickBanditCooperation();
            return;
        }

        // Normal branch: targets are cleaned up first, so the melee tick and the follow logic see
        // a valid target.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        tickMeleeAttack();
        tickBanditCooperation();
        tickOwnerFollowAndTargets();
    }

    /**
     * Advances the swing that startDelayedAttack began. It does nothing when no attack is running.
     */
    private void tickMeleeAttack() {
        if (!isAttackInProgress() || currentAttackPattern == null) {
            return;
        }

        // Cuts horizontal velocity to 35 percent each tick of the swing while keeping vertical
        // velocity, so the mob nearly stops but still falls.
        this.method_18799(this.method_18798().method_18805(0.35D, 1.0D, 0.35D));
        attackAnimTicks++;

        if (!this.method_37908().field_9236) {
            // A hit frame fires only when its tick equals the counter exactly. Because the counter
            // starts at 0 and is incremented first, a frame at tick 10 fires on the tenth tick
            // after the start. Damage is applied only on the server side.
            for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == attackAnimTicks) {
                    applyAttackHitFrame(hitFrame);
                }
            }
        }

        // The attack ends once the counter reaches the pattern's total length, which clears the
        // synced ATTACKING flag too.
        if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
            clearPendingAttack();
        }
    }

    /**
     * A hit needs a living, non-downed locked target, a passing hitbox check, and a fresh
     * method_18395 check. A target that became an ally or invalid mid-swing is therefore spared.
     * Particles and knockback follow only if the hit actually dealt damage.
     */
    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = lockedAttackTarget;
        if (target == null || !target.method_5805() || BondDownedTargeting.isDownedTarget(target)) {
            return;
        }

        if (BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && this.method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier())) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }
    }

    // Temporarily scales base attack damage for a single hit
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // With a multiplier of exactly 1.0 the attribute is not touched at all.
        if (damageMultiplier == 1.0F) {
            return this.method_6121(target);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return this.method_6121(target);
        }

        // Only the base value is scaled, so added modifiers such as the cooperation bonus stay
        // unscaled. For example, a base of 4 with a multiplier of 1.5 becomes 6 for this one call.
        // The finally block restores 4 even if the hit throws.
        double original = attackDamage.method_6201();
        attackDamage.method_6192(original * damageMultiplier);
        try {
            return this.method_6121(target);
        } finally {
            attackDamage.method_6192(original);
        }
    }

    /**
     * Refuses to start while in reserve, downed, staying, or already mid-swing, so a running
     * animation is never restarted.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode() || isAttackInProgress()) {
            return;
        }

        currentAttackPattern = BANDIT_MALE_SLASH;
        attackAnimTicks = 0;
        lockedAttackTarget = target;
        isAttacking = true;
        this.field_6011.method_12778(ATTACKING, true);
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return isAttacking;
    }

    /**
     * Also clears ATTACKING so the controller drops out of the attack animation on the next
     * update.
     */
    private void clearPendingAttack() {
        currentAttackPattern = null;
        attackAnimTicks = 0;
        lockedAttackTarget = null;
        isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    /**
     * Runs on the server only, on interval ticks. A bandit that is untamed, dead or downed
     * withdraws its bonus. Without an owner UUID or a server level it does nothing.
     */
    private void tickBanditCooperation() {
        if (this.method_37908().field_9236 || !BondTypeSynergyHelper.isPassiveIntervalTick(this, AURA_INTERVAL_TICKS)) {
            return;
        }

        if (!this.bondcraft$isTamed() || !this.method_5805() || this.bondcraft$isDowned()) {
            removeBanditCooperationModifiersForOwner();
            return;
        }

        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        if (ownerUuid == null || !(this.method_37908() instanceof class_3218 serverLevel)) {
            return;
        }

        // The search box is grown by the full range, and then the squared-distance check inside
        // isBanditCooperationTarget trims the box corners back to a sphere.
        double supportRange = BondTypeSynergyHelper.applyPassiveAuraRange(this, SUPPORT_AURA_RANGE);
        double supportRangeSqr = supportRange * supportRange;
        class_238 area = this.method_5829().method_1014(supportRange);
        Set<class_1309> inRangeTargets = new HashSet<>(this.method_37908().method_8390(
                class_1309.class,
                area,
                target -> isBanditCooperationTarget(target, supportRangeSqr)
        ));

        UUID modifierId = getBanditCooperationModifierId();
        String modifierName = BANDIT_COOPERATION_MODIFIER_PREFIX + this.bondcraft$getOrCreateAllyId();
        // Every owned bond mob of the owner is updated, not only those in range. Allies in range
        // get +1, and the rest get 0, which removes the modifier. An ally that walks out of range
        // therefore loses the bonus on the next interval. Bandits with different ally ids use
        // different modifier ids, so their bonuses add together.
        for (class_1309 ally : BondPartyManager.collectOwnedBondMobs(serverLevel, ownerUuid)) {
            setModifier(
                    ally,
                    class_5134.field_23721,
                    modifierId,
                    modifierName,
                    inRangeTargets.contains(ally) ? COOPERATION_ATTACK_BONUS : 0.0D
            );
        }
    }

    private boolean isBanditCooperationTarget(class_1309 target) {
        double supportRange = BondTypeSynergyHelper.applyPassiveAuraRange(this, SUPPORT_AURA_RANGE);
        return isBanditCooperationTarget(target, supportRange * supportRange);
    }

    /**
     * On top of the shared rules, this rejects NPCs and any downable that is recovering or has a
     * recover timer running. Only mobs with the HUMANOID type qualify, and only within the squared
     * range, boundary included. Every other mob type returns false.
     */
    private boolean isBanditCooperationTarget(class_1309 target, double supportRangeSqr) {
        if (!BondPassiveAuraTargeting.canTarget(this, target, BANDIT_COOPERATION_TARGET_RULES)) {
            return false;
        }

        if (isNpc(target)) {
            return false;
        }

        if (target instanceof BondDownable downable
                && (downable.bondcraft$isRecovering()
                || downable.bondcraft$getRecoverTimer() > 0)) {
            return false;
        }

        if (target instanceof BondMobInfo mobInfo && mobInfo.bondcraft$getMobTypes().contains(BondMobType.HUMANOID)) {
            return this.method_5858(target) <= supportRangeSqr;
        }

        return false;
    }

    /**
     * Sets the bandit's modifier to 0 on all of the owner's bond mobs. Without an owner UUID
     * nothing is removed.
     */
    private void removeBanditCooperationModifiersForOwner() {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        if (ownerUuid == null || !(this.method_37908() instanceof class_3218 serverLevel)) {
            return;
        }

        UUID modifierId = getBanditCooperationModifierId();
        String modifierName = BANDIT_COOPERATION_MODIFIER_PREFIX + this.bondcraft$getOrCreateAllyId();
        for (class_1309 ally : BondPartyManager.collectOwnedBondMobs(serverLevel, ownerUuid)) {
            setModifier(ally, class_5134.field_23721, modifierId, modifierName, 0.0D);
        }
    }

    /**
     * Name-based UUID built from the prefix and ally id, so the same ally id always yields the
     * same modifier id, across ticks and after reloading.
     */
    private UUID getBanditCooperationModifierId() {
        return UUID.nameUUIDFromBytes((BANDIT_COOPERATION_MODIFIER_PREFIX + this.bondcraft$getOrCreateAllyId()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Any existing modifier with this id is removed first, so repeated calls replace the value
     * instead of stacking. An amount of 0 only removes it. Mobs without the attribute are skipped.
     */
    private static void setModifier(class_1309 entity, class_1320 attribute, UUID id, String name, double amount) {
        class_1324 instance = entity.method_5996(attribute);
        if (instance == null) {
            return;
        }

        class_1322 existing = instance.method_6199(id);
        if (existing != null) {
            instance.method_6200(id);
        }
        if (amount != 0.0D) {
            instance.method_26835(new class_1322(id, name, amount, class_1322.class_1323.field_6328));
        }
    }

    /**
     * Server only, and only for tamed mobs whose owner is loaded in this level. The owner's
     * revenge target is preferred over the owner's attack target, and either must pass
     * method_18395 and be alive.
     */
    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        if (this.method_37908().field_9236 || !this.bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();
        if (revenge != null && revenge.method_5805() && this.method_18395(revenge)) {
            this.method_5980(revenge);
        } else if (attack != null && attack.method_5805() && this.method_18395(attack)) {
            this.method_5980(attack);
        }

        // While the mob has a living target it chases that target and skips following.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        double distanceSqr = this.method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);
        // 144 is 12 blocks squared. Beyond that the mob teleports next to the owner and drops its
        // path. Beyond the follow distance it paths toward the owner at 1.05. Inside the stop
        // distance it stops. Between the stop and follow distances, navigation is left as it is.
        if (distanceSqr > 144.0D) {
            // Too far behind: teleport next to the owner
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            this.method_5942().method_6340();
        } else if (distanceSqr > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.05D);
        } else if (distanceSqr <= stop * stop) {
            this.method_5942().method_6340();
        }
    }

    /**
     * Horizontal velocity is zeroed but vertical velocity is kept, so a staying mob still falls.
     * The target is cleared only on the server side.
     */
    private void enforceStayMode() {
        clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * These four types are excluded both as attack targets and as cooperation targets.
     */
    private static boolean isNpc(class_1297 entity) {
        return entity instanceof NyanEntity
                || entity instanceof EilEntity
                || entity instanceof NagiEntity
                || entity instanceof RoanEntity;
    }

    /**
     * A tamed mob has its stats set by BondStatGrowth. An untamed one has its health base reset to
     * 39, and current health is cut down to that value. For example, 45 becomes 39.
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
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Strips the bonus from the owner's mobs before removal, so they don't keep it after the
        // bandit is gone.
        if (!this.method_37908().field_9236) {
            removeBanditCooperationModifiersForOwner();
        }
        super.method_5650(reason);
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
        // Negative values are stored as 0. The same applies to the down immunity timer.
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
     * Also sets field_5960 at once, matching what method_5773 does each tick after the parent
     * tick.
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
     * Resets the pose to field_18076 and rebuilds the bounding box from method_18377's fixed size
     * at the current position, then logs the result under the given label.
     */
    @Override
    public void bondcraft$fixDimensions(String source) {
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        // Places the health bar 0.35 above the method_17682 value of the given entity.
        return entity.method_17682() + 0.35F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 256 is 16 blocks squared.
        return 256.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    /**
     * Keeps the longer of the current and new stun. For example, 12 remaining with a new 10 stays
     * 12, and 5 remaining with a new 10 becomes 10.
     */
    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.bandit_male.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.bandit_male.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ui.bondcraft.none";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ui.bondcraft.none";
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

    /**
     * Ignores amounts of 0 or less, and ignores all exp at the maximum level. At most one level is
     * gained per call, and any surplus is dropped. For example, 8 of 10 plus 5 gives one level
     * with exp 0, and the extra 3 is lost. The threshold grows by the fixed increment instead of
     * being recomputed from BondLeveling.
     */
    @Override
    public void bondcraft$addExp(int amount) {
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

    /**
     * Clamps the level but leaves the required exp unchanged. Callers that restore progress must
     * set it as well.
     */
    @Override
    public void bondcraft$setLevel(int level) {
        bondLevel = BondLeveling.clampLevel(level);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // Depends on the current level, so the level should be set first when restoring both
        // values.
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // Floored at 1, because a threshold of 0 or less would make every positive addExp level
        // up.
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
        // The HUMANOID type makes bandits eligible for each other's cooperation bonus, since
        // isBanditCooperationTarget requires it.
        return Set.of(BondMobType.HUMANOID);
    }

    @Override
    protected class_3414 method_5994() {
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_15115;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14904;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The synced ATTACKING flag is checked first, so the attack plays once over walk or idle,
        // which both loop. The controller is created with 0 as its transition value.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_031_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_031_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_031_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Decides when to swing. The bandit's own tick runs the swing timing and applies the damage.
     */
    private static class BanditMaleMeleeAttackGoal extends class_1366 {
        private final BanditMaleEntity bandit;

        BanditMaleMeleeAttackGoal(BanditMaleEntity bandit, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(bandit, speedModifier, followingTargetEvenIfNotSeen);
            this.bandit = bandit;
        }

        /**
         * The goal's cooldown comes from the slash pattern instead of a fixed value.
         */
        @Override
        protected int method_28349() {
            return BANDIT_MALE_SLASH.cooldownTicks();
        }

        /**
         * Nothing starts while a swing runs or while stunned. Otherwise, once the target is within
         * the pattern's start reach and method_28347 allows it, the goal calls method_28346 and
         * hands the target to startDelayedAttack. No damage is dealt here.
         */
        @Override
        protected void method_6288(class_1309 target, double squaredDistance) {
            if (bandit.isAttackInProgress() || bandit.bondcraft$isHurtStunned()) {
                return;
            }

            if (squaredDistance <= method_6289(target) && this.method_28347()) {
                this.method_28346();
                bandit.startDelayedAttack(target);
            }
        }

        /**
         * The squared start reach comes from the slash pattern and target via BondMeleeHitbox. It
         * is compared directly against the squared distance passed to method_6288.
         */
        @Override
        protected double method_6289(class_1309 target) {
            return BondMeleeHitbox.startReachSqr(BANDIT_MALE_SLASH, target);
        }
    }
}
