/*
 * Defines a bondable cursed mob that is hostile to players while wild and becomes a party
 * companion once a player uses its bond certificate on it. Each tick it first settles the reserve,
 * downed and stay states, and each of these ends the tick early; otherwise it goes on to
 * targeting, a timed melee attack, and one of two passive auras chosen by tamed state. Melee is
 * split in two: the nested goal only starts an attack when the target is in reach and the cooldown
 * is over, and the entity's own tick advances an animation counter and deals damage on the
 * pattern's hit frames. Tamed, owner, downed, stay, reserve and ally state live in tracked data
 * entries. Bond level and exp are plain fields, and both kinds are written to and read from NBT
 * together.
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
import net.minecraft.class_5819;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MalidixEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {
    /**
     * Applied through createAttributes and restored by updateMaxHealthForTamedState for untamed
     * instances, so a wild Malidix has 38 max health and any current health above 38 is cut down
     * to it.
     */
    private static final double WILD_MAX_HEALTH = 38.0D;
    /**
     * Not applied directly here; bondcraft$getBaseMaxHealth returns it as the bonded base that
     * BondStatGrowth starts from once the mob is tamed.
     */
    private static final double BONDED_MAX_HEALTH = 25.0D;

    private static final double BASE_ATTACK_DAMAGE = 4.0D;
    private static final double BASE_ARMOR = 2.0D;

    private static final double BASE_MOVEMENT_SPEED = 0.23D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.25D;
    private static final double BASE_ATTACK_KNOCKBACK = 0.1D;
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;

    /**
     * Base radius in blocks for both passive auras, before
     * BondTypeSynergyHelper.applyPassiveAuraRange adjusts it.
     */
    private static final double SUPPORT_AURA_RANGE = 6.0D;
    /**
     * Effects last 60 ticks while the auras pulse on 40-tick intervals, so a target that stays in
     * range is refreshed 20 ticks before the previous application would run out.
     */
    private static final int AURA_INTERVAL_TICKS = 40;
    private static final int AURA_EFFECT_TICKS = 60;

    /**
     * Package-visible, and used by method_18377 for every pose, so the box stays 1.0 wide and 1.6
     * tall whatever the pose.
     */
    static final float HITBOX_WIDTH = 1.0F;
    static final float HITBOX_HEIGHT = 1.6F;
    private static final float EYE_HEIGHT = 1.15F;

    /**
     * The only attack this mob uses: the goal reads its cooldown and reach, startDelayedAttack
     * installs it, and tickMeleeAttack walks its single hit frame, which lands at animation tick
     * 10 with a 1.0F damage multiplier, so doPatternHurtTarget takes the fast path without
     * touching the damage attribute.
     */
    private static final AttackPattern MALIDIX_CURSE_TOUCH = new AttackPattern(
            "malidix_curse_touch",
            "none",
            3.0D,
            8,
            18,
            28,
            List.of(
                    new HitFrame(10, 1.0F, 0.1D, 0.0D, 0.0D)
            ),
            1.6D,
            1.8D,
            0.9D,
            1.4D
    );

    /**
     * Wild aura filter: players only, never the owner or a downed player, and only while this mob
     * is wild.
     */
    private static final BondPassiveAuraTargetRules WILD_WEAKNESS_TARGET_RULES = BondPassiveAuraTargetRules.builder()
            .onlyPlayers()
            .excludeOwner()
            .excludeDowned()
            .requiresWild()
            .build();

    /**
     * Tamed aura filter: allied bond mobs other than this one, excluding wild mobs, players and
     * downed mobs, and only while this mob is bonded; isCurseGuardTarget layers the recovering and
     * CURSED-type checks on top.
     */
    private static final BondPassiveAuraTargetRules CURSE_GUARD_TARGET_RULES = BondPassiveAuraTargetRules.builder()
            .onlyAlliedBondMobs()
            .excludeSelf()
            .excludeWildMobs()
            .excludePlayers()
            .excludeDowned()
            .requiresBonded()
            .build();

    /**
     * Nine tracked entries, read and written only through the bondcraft$ accessors below; each one
     * gets its default in method_5693.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(MalidixEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(MalidixEntity.class, class_2943.field_13313);

    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(MalidixEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(MalidixEntity.class, class_2943.field_13323);

    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(MalidixEntity.class, class_2943.field_13323);

    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(MalidixEntity.class, class_2943.field_13327);

    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(MalidixEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(MalidixEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(MalidixEntity.class, class_2943.field_13313);

    /**
     * GeckoLib animation state for this instance, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Plain fields, not tracked data, so they are kept across saves only through the
     * BondcraftLevel, BondcraftExp and BondcraftRequiredExp tags in method_5652 and method_5749.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * Melee state: currentAttackPattern and lockedAttackTarget are non-null only between
     * startDelayedAttack and clearPendingAttack, while isAttacking is true and attackAnimTicks
     * counts the ticks since the attack started.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Counted down once per tick in method_5773; while it is positive the goal starts no attacks
     * and movement is damped.
     */
    private int hurtStunTicks;
    /**
     * Not saved, so every new instance, including one loaded from disk, runs
     * BondEntityDimensions.reset once on its first tick on each side.
     */
    private boolean bondcraftDimensionsFixed;

    public MalidixEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    /**
     * Defaults for all tracked entries: untamed, no owner or ally id, not staying, downed or in
     * reserve, and every timer at zero.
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
    }

    /**
     * Lower priority numbers run first, so the custom melee goal at 2 outranks wandering at 6 and
     * the two goals at 8; the target selector holds only the class_1399 goal.
     */
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new MalidixMeleeAttackGoal(this, 1.0D, false));
        this.field_6201.method_6277(6, new class_1394(this, 0.65D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Max health starts at the wild value 38; attack damage 4 is the base that doPatternHurtTarget
     * scales for a single hit when a hit frame's multiplier isn't 1.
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

    /**
     * Ignores the distance argument; the despawn decision is left entirely to BondCraftSpawnRules.
     */
    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    /**
     * Fixed 1.15 eye height for every pose and size.
     */
    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    /**
     * Returns false whatever the distance or source, so falls cause no damage.
     */
    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        return false;
    }

    /**
     * Empty body with no super call, so none of the superclass's handling for this case runs.
     */
    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    public static boolean canSpawn(class_1299<MalidixEntity> entityType,
                                   class_1936 level,
                                   class_3730 spawnType,
                                   class_2338 pos,
                                   class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * Writes superclass data first, then each bond data block, then the three progression ints;
     * method_5749 reads the same tags in the same order.
     */
    @Override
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
     * Restores the same data, then cleans up progression: level is clamped, exp is kept at 0 or
     * more and required exp at 1 or more, and a missing required-exp tag is recomputed from the
     * loaded level. A max-level mob always loads with 0 exp. Health and hitbox are recomputed last
     * because both depend on the tamed state just loaded.
     */
    @Override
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
        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    /**
     * Handlers run in order: stay toggle, then status display, then the bond certificate. The
     * first two end the interaction whenever they return anything other than field_5811, and any
     * other held item falls through to the superclass.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1269 stay = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stay != class_1269.field_5811) {
            return stay;
        }
        class_1269 status = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (status != class_1269.field_5811) {
            return status;
        }
        class_1799 stack = player.method_5998(hand);

        if (!stack.method_31574(ModItems.MALIDIX_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // Only the server changes state, but both sides return field_5812 so the client also
        // treats the click as handled.
        if (!this.method_37908().field_9236) {
            // An owned mob is never re-bonded; the message depends on whether the clicker is its
            // owner.
            if (this.bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(this.isOwner(player) ? "message.bondcraft.contract.already_tamed" : "message.bondcraft.contract.not_owner"));
                return class_1269.field_5812;
            }
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // setTamed has to come before updateMaxHealthForTamedState, which checks the flag to
            // switch from the fixed wild health to BondStatGrowth.
            this.bondcraft$setOwnerUuid(player.method_5667());
            this.bondcraft$setTamed(true);
            this.bondcraft$getOrCreateAllyId();

            this.updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");

            // Party insertion needs a server player, so on other player types the mob is bonded
            // without a party slot.
            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }

            if (this.method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(class_2398.field_11201, this.method_23317(), this.method_23318() + 1.2D, this.method_23321(), 6, 0.35D, 0.45D, 0.35D, 0.0D);
            }

            // Clears the current target and stops the path, so a mob that was chasing this player
            // stops once bonded.
            this.method_5980(null);
            this.method_5942().method_6340();

            // The certificate is used up unless the player's abilities have field_7477 set.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }

            player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", BondMobNames.displayName(this)));
        }

        return class_1269.field_5812;
    }

    /**
     * A downed mob ignores all damage and reports no hit. Otherwise the amount is adjusted first,
     * and then two checks run before normal damage: the immunity case pins health at 1, and the
     * lethal case downs the mob instead of letting it die. Both report a hit, sync party health
     * and flash the 20-tick highlight, but they skip the targeting update and the stun that a
     * normal hit gets.
     */
    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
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
        // Only a hit the superclass accepted updates wild targeting, syncs party health, flashes
        // the highlight and starts the stun.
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
     * Every heal is passed on to the party view through syncAllyHealth.
     */
    @Override
    public void method_6025(float amount) {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Refusals run first, in order: NPC types, downed targets, then this mob being in reserve,
     * downed or staying; a tamed mob also refuses its owner and anything sharing that owner. Only
     * after these can BondWildTargeting allow a target, and anything left falls back to the
     * superclass. applyAttackHitFrame and tickOwnerFollowAndTargets also call this, so the same
     * rules hold at hit time and when copying the owner's targets.
     */
    @Override
    public boolean method_18395(class_1309 target) {
        if (isNpc(target)) {
            return false;
        }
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

        if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player)) {
            return false;
        }

        if (this.bondcraft$isTamed() && target instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) {
            return false;
        }

        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        return super.method_18395(target);
    }

    /**
     * A tamed mob treats its owner and every bondable mob with the same owner as allied before the
     * superclass check runs; an untamed mob relies on the superclass alone.
     */
    @Override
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
     * The server syncs the reserve state before the superclass tick. Highlight and stun timers
     * count down before the state checks, so they run out even while the mob is downed, in reserve
     * or staying. Those three states each stop actions and return early, so targeting, attacks and
     * auras never run in them.
     */
    @Override
    public void method_5773() {
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // Reapplied from the tracked reserve flag after the superclass tick on both sides, keeping
        // field_5960 in step with bondcraft$isReserveMode.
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

        // Timers tick before recoverIfReady sees them; if it recovers the mob, the downed check
        // below lets the rest of this tick run.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        if (this.bondcraft$isDowned()) {
            clearPendingAttack();
            BondDownable.stopActions(this);
            return;
        }

        if (this.bondcraft$isReserveMode()) {
            clearPendingAttack();
            BondPartyManager.stopReserveActions(this);
            return;
        }

        if (this.bondcraft$isStayMode()) {
            enforceStayMode();
            return;
        }

        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        // A running attack hits lockedAttackTarget rather than the current target, so target
        // changes made later in this tick don't redirect a swing already under way.
        tickMeleeAttack();
        tickWeakeningCurseAura();
        tickCurseGuard();
        tickOwnerFollowAndTargets();
    }

    /**
     * Server-only and wild-only: on passive interval ticks it gives players in range the effect
     * built as weakness, for 60 ticks at amplifier 0, after
     * BondTypeSynergyHelper.adjustOutgoingEffect has had a chance to alter it.
     */
    private void tickWeakeningCurseAura() {
        if (this.method_37908().field_9236) {
            return;
        }
        if (!BondTypeSynergyHelper.isPassiveIntervalTick(this, AURA_INTERVAL_TICKS)) {
            return;
        }
        if (this.bondcraft$isTamed() || !this.method_5805() || this.bondcraft$isDowned()) {
            return;
        }

        double supportRange = BondTypeSynergyHelper.applyPassiveAuraRange(this, SUPPORT_AURA_RANGE);

        double supportRangeSqr = supportRange * supportRange;

        // The box search is square, so the squared-distance check trims its corners; with range 6,
        // a player 6 blocks away on both horizontal axes can be inside the box but sits at squared
        // distance 72, beyond 36, and is skipped.
        var area = this.method_5829().method_1014(supportRange);
        var players = this.method_37908().method_8390(
                class_1657.class,
                area,
                player -> player.method_5805() && !player.method_7325() && !player.method_7337()
        );

        for (class_1657 player : players) {
            if (this.method_5858(player) <= supportRangeSqr) {
                if (BondPassiveAuraTargeting.canTarget(this, player, WILD_WEAKNESS_TARGET_RULES)) {
                    class_1293 weakness = new class_1293(class_1294.field_5911, AURA_EFFECT_TICKS, 0, false, true, true);
                    player.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, player, weakness));
                }
            }
        }
    }

    /**
     * Tamed counterpart of the wild aura: on the same interval it gives the field_5907 effect for
     * 60 ticks to each mob that isCurseGuardTarget accepts. There is no squared-distance check
     * here, and the effect isn't passed through adjustOutgoingEffect.
     */
    private void tickCurseGuard() {
        if (this.method_37908().field_9236) {
            return;
        }
        if (!BondTypeSynergyHelper.isPassiveIntervalTick(this, AURA_INTERVAL_TICKS)) {
            return;
        }
        if (!this.bondcraft$isTamed() || !this.method_5805() || this.bondcraft$isDowned()) {
            return;
        }

        double supportRange = BondTypeSynergyHelper.applyPassiveAuraRange(this, SUPPORT_AURA_RANGE);
        var area = this.method_5829().method_1014(supportRange);
        var mobs = this.method_37908().method_8390(
                class_1309.class,
                area,
                this::isCurseGuardTarget
        );

        for (class_1309 mob : mobs) {
            mob.method_6092(new class_1293(class_1294.field_5907, AURA_EFFECT_TICKS, 0, false, true, true));
        }
    }

    /**
     * Needs the guard rules to pass, the target not to be recovering, and the target to report the
     * CURSED mob type; a target that isn't a BondMobInfo is rejected.
     */
    private boolean isCurseGuardTarget(class_1309 target) {
        if (!BondPassiveAuraTargeting.canTarget(this, target, CURSE_GUARD_TARGET_RULES)) {
            return false;
        }
        if (target instanceof BondDownable downable && downable.bondcraft$isRecovering()) {
            return false;
        }
        return target instanceof BondMobInfo mobInfo && mobInfo.bondcraft$getMobTypes().contains(BondMobType.CURSED);
    }

    /**
     * Per-tick driver of the attack that startDelayedAttack begins. Horizontal velocity is cut to
     * 35% on every tick of the attack, and vertical velocity is left alone. The counter rises
     * before the hit frames are checked, so a frame at tick 10 fires on the tenth call after the
     * start. Damage is applied only on the server, and the attack clears once the counter reaches
     * the pattern's total.
     */
    private void tickMeleeAttack() {
        if (!this.isAttacking || this.currentAttackPattern == null) {
            return;
        }

        this.method_18799(this.method_18798().method_18805(0.35D, 1.0D, 0.35D));
        this.attackAnimTicks++;

        if (!this.method_37908().field_9236) {
            for (HitFrame hitFrame : this.currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == this.attackAnimTicks) {
                    applyAttackHitFrame(hitFrame);
                }
            }
        }

        if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks()) {
            clearPendingAttack();
        }
    }

    /**
     * The checks short-circuit in order, so damage is tried only once the target is alive, not
     * downed, inside the pattern hitbox and still a valid target; particles and knockback follow
     * only when the damage call reports a hit.
     */
    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = this.lockedAttackTarget;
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
    }

    /**
     * Reads the current base value, so any growth already applied to attack damage is kept: with
     * base 6.0 and multiplier 0.5 the hit uses 3.0, and the finally block puts 6.0 back even if
     * the attack throws. A multiplier of exactly 1.0 or a missing attribute skips the swap.
     */
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        if (damageMultiplier == 1.0F) {
            return this.method_6121(target);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return this.method_6121(target);
        }

        // Scale the base damage only for this hit, then restore it.
        double original = attackDamage.method_6201();
        attackDamage.method_6192(original * damageMultiplier);
        try {
            return this.method_6121(target);
        } finally {
            attackDamage.method_6192(original);
        }
    }

    /**
     * Refuses when the mob is in reserve, downed, staying or already attacking, so a new attack
     * never overwrites one in progress. It sets all attack state together with the counter at 0,
     * then calls method_6104 for the main hand.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this)) {
            return;
        }
        if (this.bondcraft$isDowned()) {
            return;
        }
        if (this.bondcraft$isStayMode()) {
            return;
        }
        if (this.isAttacking) {
            return;
        }

        this.currentAttackPattern = MALIDIX_CURSE_TOUCH;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return this.isAttacking;
    }

    /**
     * Resets all four attack fields together; called when the pattern finishes and whenever the
     * downed, reserve or stay state interrupts the mob.
     */
    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
    }

    /**
     * Server-only, and only for a tamed mob whose owner is found in this level. It first copies
     * the owner's method_6065 entity, preferring it over method_6052, when that entity is alive
     * and allowed by method_18395. Following is skipped while this mob has a live target.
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
        if (revenge != null && revenge.method_5805() && this.method_18395(revenge)) {
            this.method_5980(revenge);
        } else {
            class_1309 attack = owner.method_6052();
            if (attack != null && attack.method_5805() && this.method_18395(attack)) {
                this.method_5980(attack);
            }
        }

        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        // Distance bands, taking example values of follow 5 and stop 2: a mob 13 blocks away (169
        // > 144) teleports, one 8 blocks away (64 > 25) paths to the follow position, one 3 blocks
        // away keeps its current path, and one 1.5 blocks away (2.25 ≤ 4) stops.
        double distanceSqr = this.method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);
        // Teleport to the owner when more than 12 blocks away.
        if (distanceSqr > 144.0D) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            this.method_5942().method_6340();
        } else if (distanceSqr > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.0D);
        } else if (distanceSqr <= stop * stop) {
            this.method_5942().method_6340();
        }
    }

    /**
     * Runs every tick in stay mode: drops the attack, clears the target on the server, stops
     * pathing and zeroes horizontal velocity while keeping the vertical part, so the mob still
     * falls.
     */
    private void enforceStayMode() {
        clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
    }

    /**
     * Returns false for a mob with no owner UUID, which is the case for every untamed mob.
     */
    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * These four entity types are refused first in method_18395, so this mob never targets them.
     */
    private static boolean isNpc(class_1297 entity) {
        return entity instanceof NyanEntity
                || entity instanceof EilEntity
                || entity instanceof NagiEntity
                || entity instanceof RoanEntity;
    }

    /**
     * A tamed mob gets its stats from BondStatGrowth with the level-up flag false; a wild mob is
     * forced back to 38 max health, and current health above that is lowered to match. Called
     * after loading and after bonding.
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
     * Timers are clamped at 0, so writing a negative value, such as one decremented past zero,
     * stores 0.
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

    /**
     * Sets field_5960 at once as well as in method_5773, so the change takes effect before the
     * next tick.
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

    /**
     * No clamping here; method_5773 counts it down only while it is positive.
     */
    @Override
    public void bondcraft$setHurtHighlightTicks(int ticks) {
        this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    /**
     * Rebuilds the hitbox: the pose is reset to field_18076, dimensions are recalculated, and the
     * bounding box is set from that pose's 1.0 by 1.6 size at the current position.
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

    /**
     * Places the bar 0.6 above the given entity's height; for this mob's 1.6 height that is 2.2.
     */
    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        return entity.method_17682() + 0.6F;
    }

    /**
     * 256 is 16 squared, which matches a 16-block range.
     */
    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 256.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    /**
     * Keeps the longer stun: with 10 ticks left, a new 5-tick reaction leaves 10, while a 15-tick
     * one raises it to 15.
     */
    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.malidix.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.malidix.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.malidix.effect";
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

    /**
     * Ignores non-positive amounts and mobs at max level. It gains at most one level per call and
     * resets exp to 0, so surplus exp is dropped: level 1 with 8 of 10 exp gaining 5 goes to level
     * 2 with 0 exp and a requirement of 10 plus BONDCRAFT_REQUIRED_EXP_INCREMENT. Stat growth,
     * party health sync and the owner notice follow, in that order.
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
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
        }
    }

    /**
     * Only clamps the level; required exp is left unchanged and must be set separately.
     */
    @Override
    public void bondcraft$setLevel(int level) {
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    /**
     * A max-level mob always holds 0 exp, and negative values otherwise become 0; since this reads
     * the current level, set the level first when both change.
     */
    @Override
    public void bondcraft$setExp(int exp) {
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    /**
     * Kept at 1 or more, so addExp never compares against a zero requirement.
     */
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
        return BondMobClass.MEDIUM;
    }

    /**
     * Reports CURSED, the type that isCurseGuardTarget looks for in allies.
     */
    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.CURSED);
    }

    /**
     * A null ambient or death sound means the mob plays none; only the hurt sound is set.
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

    /**
     * One controller with zero transition ticks: the walk animation loops while moving and the
     * idle one loops otherwise, with no separate attack animation.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (state.isMoving()) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("BC_028_Walk"));
            }
            return state.setAndContinue(RawAnimation.begin().thenLoop("BC_028_Idle"));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Replaces a direct swing with the delayed pattern attack: the goal only decides when to
     * start, and tickMeleeAttack later deals damage on the hit frame.
     */
    private static class MalidixMeleeAttackGoal extends class_1366 {
        private final MalidixEntity malidix;

        MalidixMeleeAttackGoal(MalidixEntity malidix, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(malidix, speedModifier, followingTargetEvenIfNotSeen);
            this.malidix = malidix;
        }

        /**
         * The cooldown comes from the pattern, so the goal and the pattern share one value.
         */
        @Override
        protected int method_28349() {
            return MALIDIX_CURSE_TOUCH.cooldownTicks();
        }

        /**
         * Starts nothing while an attack runs or during hurt stun. When the target is in reach and
         * the cooldown check passes, it resets the cooldown and hands the target to
         * startDelayedAttack, which locks it for the whole swing.
         */
        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            if (this.malidix.isAttackInProgress() || this.malidix.bondcraft$isHurtStunned()) {
                return;
            }

            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                this.malidix.startDelayedAttack(target);
            }
        }

        /**
         * Reach is worked out by BondMeleeHitbox from the pattern and the target.
         */
        @Override
        protected double method_6289(class_1309 target) {
            return BondMeleeHitbox.startReachSqr(MALIDIX_CURSE_TOUCH, target);
        }
    }
}
