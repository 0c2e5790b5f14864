/*
 * Defines a large tamable mob that starts wild and becomes bonded to a player once they use its
 * certificate item on it. Its taming, owner, stay, downed, reserve, ally-id and attack flags live
 * in tracked entries, while level, exp and cooldowns are plain fields saved to the tag. Each tick
 * runs timers first. If the mob is downed or in reserve, the tick stops there; otherwise it
 * summons StardustEntity minions on a cooldown and, while tamed, gives a status effect to hurt
 * allies of its owner. It then picks targets, runs a timed area attack started by
 * LunarisStarBurstGoal, and follows the owner. The ATTACKING entry connects that attack to the
 * animation controller.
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

public class LunarisEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {
    /**
     * Untamed health is WILD_MAX_HEALTH: createAttributes sets it as the default, and
     * updateMaxHealthForTamedState restores it. BONDED_MAX_HEALTH is only reported through
     * bondcraft$getBaseMaxHealth.
     */
    private static final double WILD_MAX_HEALTH = 616.0D;
    private static final double BONDED_MAX_HEALTH = 220.0D;

    /**
     * These values are registered in createAttributes and reported again by the bondcraft$getBase*
     * methods. At hit time the attack-damage attribute, not this constant, is multiplied per hit
     * frame.
     */
    private static final double BASE_ATTACK_DAMAGE = 12.0D;
    private static final double BASE_ARMOR = 9.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.06D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.8D;
    private static final double BASE_ATTACK_KNOCKBACK = 0.6D;

    /**
     * Used both to inflate the search box and as a squared-distance limit, so a value of 20 means
     * players within squared distance 400.
     */
    private static final double FOLLOW_ATTACK_RANGE = 20.0D;
    private static final double SUPPORT_AURA_RANGE = 20.0D;

    /**
     * Cooldowns count down once per server tick, and the interval used depends on the current
     * tamed state. Limits are compared with countOwnedStardust. Bonded summons get a 200-tick
     * lifetime, while wild ones are passed -1.
     */
    private static final int WILD_SUMMON_INTERVAL_TICKS = 600;
    private static final int BONDED_SUMMON_INTERVAL_TICKS = 400;
    private static final int BONDED_STARDUST_LIFETIME_TICKS = 200;
    private static final int WILD_STARDUST_LIMIT = 8;
    private static final int BONDED_STARDUST_LIMIT = 4;

    /**
     * The interval is a base value that BondTypeSynergyHelper.applyPassiveInterval may change. The
     * duration is handed unchanged to each status effect the blessing applies.
     */
    private static final int BLESSING_INTERVAL_TICKS = 600;
    private static final int BLESSING_DURATION_TICKS = 400;

    /**
     * method_18377 returns this fixed box for every pose, and bondcraft$fixDimensions rebuilds the
     * bounding box from it.
     */
    static final float HITBOX_WIDTH  = 3.0F;
    static final float HITBOX_HEIGHT = 4.0F;
    private static final float EYE_HEIGHT = 3.2F;

    /**
     * The code reads only reach(), cooldownTicks(), totalAnimTicks() and hitFrames() from this
     * pattern. Its single hit frame fires when attackAnimTicks equals that frame's tick(). The
     * animation name string matches the one the controller plays when ATTACKING is set.
     */
    private static final AttackPattern LUNARIS_STAR_BURST = new AttackPattern(
            "lunaris_star_burst",
            "BC_025_Attack",
            6.0D,
            8,
            20,
            40,
            List.of(new HitFrame(13, 1.0F, 0.6D, 0.05D, 0.0D))
    );

    /**
     * Each tracked entry is registered against this class. method_5693 gives each one its default,
     * and it is then read with method_12789 and written with method_12778 on field_6011, never
     * cached in plain fields.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(
            LunarisEntity.class,
            class_2943.field_13323
    );

    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(
            LunarisEntity.class,
            class_2943.field_13313
    );

    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(
            LunarisEntity.class,
            class_2943.field_13327
    );

    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(
            LunarisEntity.class,
            class_2943.field_13323
    );


    /**
     * The downed flag and both timers are driven from BondDownable each tick. Their setters clamp
     * the timers so they never store a negative count.
     */
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(
            LunarisEntity.class,
            class_2943.field_13323
    );

    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(
            LunarisEntity.class,
            class_2943.field_13327
    );

    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(
            LunarisEntity.class,
            class_2943.field_13327
    );

    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(
            LunarisEntity.class,
            class_2943.field_13323
    );

    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(
            LunarisEntity.class,
            class_2943.field_13313
    );

    /**
     * Mirrors the plain isAttacking flag: startDelayedAttack sets it and clearPendingAttack clears
     * it. registerControllers reads only this entry to choose the attack animation.
     */
    private static final class_2940<Boolean> ATTACKING = class_2945.method_12791(
            LunarisEntity.class,
            class_2943.field_13323
    );

    /**
     * Plain fields, so they are not tracked; method_5652 writes them and method_5749 restores them
     * under the Bondcraft* keys.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * Both cooldowns start at their wild or base intervals. The contract in method_5992 resets the
     * summon cooldown to the bonded interval.
     */
    private int summonCooldownTicks = WILD_SUMMON_INTERVAL_TICKS;
    private int blessingCooldownTicks = BLESSING_INTERVAL_TICKS;

    /**
     * When no attack is running, currentAttackPattern is null, attackAnimTicks is 0 and
     * isAttacking is false. lockedAttackTarget is recorded at start, but hit frames strike every
     * valid target in reach, not only that one.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;

    /**
     * hurtStunTicks counts down each tick while movement is damped. bondcraftDimensionsFixed is
     * not saved, so every new or loaded instance resets its dimensions once on its first tick.
     */
    private int hurtStunTicks;
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public LunarisEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693() {
        // The superclass entries are defined first, then each entry of this class gets its default
        // so getters never read an undefined value.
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

        // Priority 2, speed modifier 1.0, and false for keeping the chase when the target is not
        // seen. This goal starts the star burst when the target comes within squared reach.
        this.field_6201.method_6277(2, new LunarisStarBurstGoal(this, 1.0D, false));

        this.field_6201.method_6277(6, new class_1394(this, 0.55D));

        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 10.0F));
        this.field_6201.method_6277(8, new class_1376(this));

        // The only target goal on field_6185; the owner-driven and wild player targets are set
        // directly in tick code instead.
        this.field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Starts from the class_1308 builder and overrides six attributes, so a fresh spawn has
        // the wild 616 health until taming recalculates it.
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
        // Ignores the distance argument completely; BondCraftSpawnRules decides from the entity
        // alone.
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // Fixed size for any pose, so crouch or swim poses never shrink the 3 by 4 box, and eye
        // height stays at 3.2.
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    /**
     * Both fall hooks are neutralised: method_5747 returns false for any distance and source, and
     * method_5623 has an empty body, so none of the superclass fall logic runs.
     */
    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    public static boolean canSpawn(
            class_1299<LunarisEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        // Static spawn predicate that only forwards every argument to the shared spawn rules.
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
        // The superclass data is written first, then the shared bond helpers, then this mob's own
        // keys, which method_5749 reads back under the same names.
        super.method_5652(tag);

        bondcraft$saveTameData(tag);
        bondcraft$saveAllyIdentityData(tag);
        bondcraft$saveStayModeData(tag);
        bondcraft$saveDownedData(tag);
        bondcraft$saveReserveModeData(tag);
        tag.method_10569("BondcraftLevel", this.bondLevel);
        tag.method_10569("BondcraftExp", this.bondExp);
        tag.method_10569("BondcraftRequiredExp", this.bondRequiredExp);
        tag.method_10569("StardustSummonCooldown", this.summonCooldownTicks);
        tag.method_10569("StarSystemBlessingCooldown", this.blessingCooldownTicks);
    }

    @Override
    public void method_5749(class_2487 tag) {
        // Each key falls back to a default when it is missing. The level is clamped, exp is kept
        // at 0 or more, and required exp and cooldowns at 1 or more. A missing required-exp key is
        // rebuilt from the loaded level, so the level must be read first.
        super.method_5749(tag);

        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);

        this.bondLevel = tag.method_10545("BondcraftLevel")
                ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel"))
                : BONDCRAFT_MIN_LEVEL;

        this.bondExp = tag.method_10545("BondcraftExp")
                ? Math.max(0, tag.method_10550("BondcraftExp"))
                : BONDCRAFT_INITIAL_EXP;

        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);

        this.summonCooldownTicks = tag.method_10545("StardustSummonCooldown")
                ? Math.max(1, tag.method_10550("StardustSummonCooldown"))
                : getSummonIntervalTicks();

        this.blessingCooldownTicks = tag.method_10545("StarSystemBlessingCooldown")
                ? Math.max(1, tag.method_10550("StarSystemBlessingCooldown"))
                : BLESSING_INTERVAL_TICKS;

        // At max level, exp is forced to 0, matching what bondcraft$setLevel and bondcraft$setExp
        // enforce.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }

        // Runs after the tamed flag has been loaded, so a bonded mob gets its grown stats back
        // instead of keeping the 616 default.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Checks run in a fixed order: stay toggle, then status display, then the certificate. The
        // first check that returns anything other than field_5811 ends the interaction.
        class_1269 stayResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayResult != class_1269.field_5811) {
            return stayResult;
        }
        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }
        class_1799 stack = player.method_5998(hand);

        if (!stack.method_31574(ModItems.LUNARIS_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // Contract work runs only when field_9236 is false. The other side skips it but still
        // returns field_5812, so both sides report the interaction as handled.
        if (!this.method_37908().field_9236) {
            if (bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(
                        isOwner(player)
                                ? "message.bondcraft.contract.already_tamed"
                                : "message.bondcraft.contract.not_owner"
                ));
                return class_1269.field_5812;
            }

            // This check comes before any state change, so a full roster leaves the mob wild and
            // the item unspent.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // The owner and tamed flag are set before updateMaxHealthForTamedState, so that call
            // takes the BondStatGrowth branch. The summon cooldown then switches to the shorter
            // bonded interval.
            bondcraft$setOwnerUuid(player.method_5667());
            bondcraft$setTamed(true);
            bondcraft$getOrCreateAllyId();
            updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");
            this.summonCooldownTicks = BONDED_SUMMON_INTERVAL_TICKS;

            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }

            if (this.method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(
                        class_2398.field_11201,
                        this.method_23317(),
                        this.method_23318() + 2.8D,
                        this.method_23321(),
                        12,
                        0.9D,
                        0.9D,
                        0.9D,
                        0.0D
                );
            }

            // Clears the current target and navigation, so a mob that was fighting the player
            // stops once bonded.
            this.method_5980(null);
            this.method_5942().method_6340();

            // One item is used up unless the player's method_31549().field_7477 flag is set.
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
        // While downed, all damage is refused and false is returned, so nothing reaches the
        // superclass.
        if (bondcraft$isDowned()) {
            return false;
        }

        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);

        // Damage passes through three branches in order: down-immunity pins health at 1, a lethal
        // hit downs the mob instead, and anything else goes to the superclass. Each branch
        // highlights for 20 ticks, but only the normal one updates wild targeting and starts a
        // stun.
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

        boolean wasHurt = super.method_5643(damageSource, amount);

        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            // The attacker from method_5529 is passed on, and the stun length comes from
            // BondHurtReaction's default.
            bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
        }

        return wasHurt;
    }

    @Override
    public void method_6025(float amount) {
        // Party health is synced after every heal, just as after damage.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // Hard exclusions are checked first. Then wild permission can return true before the owner
        // checks run. Only after that are the owner and same-owner tameables refused, and the rest
        // falls to the superclass.
        if (target instanceof StardustEntity
                || isNpc(target)
                || BondDownedTargeting.isDownedTarget(target)
                || BondPartyManager.isReserve(this)
                || bondcraft$isDowned()
                || bondcraft$isStayMode()) {
            return false;
        }

        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        if (bondcraft$isTamed()
                && target instanceof class_1657 player
                && isOwner(player)) {
            return false;
        }

        if (bondcraft$isTamed()
                && target instanceof BondTameable other
                && bondcraft$hasSameOwner(other)) {
            return false;
        }

        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        // Counts as allied: stardust it owns, and, only while tamed, its owner and tameables
        // sharing that owner. canAreaHit checks this in both directions.
        if (entity instanceof StardustEntity stardust && stardust.isOwnedBy(this)) {
            return true;
        }

        if (bondcraft$isTamed()
                && entity instanceof class_1657 player
                && isOwner(player)) {
            return true;
        }

        if (bondcraft$isTamed()
                && entity instanceof BondTameable other
                && bondcraft$hasSameOwner(other)) {
            return true;
        }

        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        // The reserve state is synced before the superclass tick. After it, field_5960 is
        // reapplied from reserve mode every tick, whatever the superclass did to it.
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        this.field_5960 = bondcraft$isReserveMode();

        // A one-time reset on each side, labelled by side, because the flag starts false in every
        // new instance.
        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }

        // The highlight counter is not saved, so it only counts down while loaded.
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }


        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        // Timers advance before the downed check, so a mob can recover and act in the same tick.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed and reserve mobs return here, so neither one summons, blesses, targets or
        // follows, and any attack in progress is dropped.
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

        // These run before the stay check, so a staying mob still summons stardust and blesses
        // allies but neither targets nor follows.
        tickStardustSummon();
        tickStarSystemBlessing();

        if (bondcraft$isStayMode()) {
            enforceStayMode();
            return;
        }

        // Targets are cleaned, picked and filtered before the attack tick, so a hit frame never
        // lands during the tick that clears a downed target.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        tickWildPlayerTargeting();
        BondDownedTargeting.clearDownedTarget(this);

        tickAreaAttack();
        tickOwnerFollowAndTargets();
    }

    private void tickAreaAttack() {
        // While the attack runs, horizontal velocity is scaled by 0.35 each tick and vertical
        // speed is kept. The counter rises before the hit-frame check, so a frame with tick 13
        // fires on the 13th tick after startDelayedAttack. Damage is applied only when field_9236
        // is false.
        if (!isAttacking || currentAttackPattern == null) return;

        method_18799(method_18798().method_18805(0.35D, 1.0D, 0.35D));
        attackAnimTicks++;

        if (!method_37908().field_9236) {
            for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() != attackAnimTicks) {
                    continue;
                }
                applyAreaAttackHitFrame(hitFrame);
            }
        }

        // The attack ends once the counter reaches totalAnimTicks, which also clears the tracked
        // ATTACKING entry.
        if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
            clearPendingAttack();
        }
    }

    private void applyAreaAttackHitFrame(HitFrame hitFrame) {
        // First a box is inflated by the reach sideways and 1.5 up and down, then a
        // squared-distance check trims it to a sphere. For example, reach 6 with bonus 0 keeps
        // targets within squared distance 36.
        double reach = currentAttackPattern.reach() + hitFrame.reachBonus();
        class_238 area = method_5829().method_1009(reach, 1.5D, reach);

        for (class_1309 target : method_37908().method_8390(
                class_1309.class,
                area,
                candidate -> candidate != this && candidate.method_5805()
        )) {
            if (method_5858(target) > reach * reach) {
                continue;
            }
            if (!canAreaHit(target)) {
                continue;
            }
            // Damage is the current attack-damage attribute times the frame multiplier: with base
            // 12 and no modifiers, a 1.0 multiplier deals 12. Particles and knockback follow only
            // if method_5643 reports a hit.
            float damage = (float) (method_26825(class_5134.field_23721) * hitFrame.damageMultiplier());
            if (target.method_5643(method_48923().method_48812(this), damage)) {
                BondHitParticles.spawnAttackPatternHit(this, target);
                BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
            }
        }
    }

    /**
     * Repeats the targeting exclusions, and also refuses anything allied in either direction. It
     * does not check wild permission, stay or reserve, because the tick already returns before
     * attacks in those states.
     */
    private boolean canAreaHit(class_1309 target) {
        if (target instanceof StardustEntity || isNpc(target) || BondDownedTargeting.isDownedTarget(target)) {
            return false;
        }
        if (bondcraft$isTamed()
                && target instanceof class_1657 player
                && isOwner(player)) {
            return false;
        }
        if (bondcraft$isTamed()
                && target instanceof BondTameable other
                && bondcraft$hasSameOwner(other)) {
            return false;
        }
        return target != this && !method_5722(target) && !target.method_5722(this);
    }

    private void startDelayedAttack(class_1309 target) {
        // Refused while in reserve, downed, staying or already attacking, so a second call during
        // an attack never restarts the counter.
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode() || isAttacking) {
            return;
        }

        currentAttackPattern = LUNARIS_STAR_BURST;
        attackAnimTicks = 0;
        lockedAttackTarget = target;
        isAttacking = true;
        field_6011.method_12778(ATTACKING, true);
        method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return isAttacking;
    }

    /**
     * Resets the plain fields and the tracked entry together, so the animation controller leaves
     * the attack animation whenever the attack ends or is cut off.
     */
    private void clearPendingAttack() {
        currentAttackPattern = null;
        attackAnimTicks = 0;
        lockedAttackTarget = null;
        isAttacking = false;
        field_6011.method_12778(ATTACKING, false);
    }

    private void tickStardustSummon() {
        // Only when field_9236 is false, while alive and not downed. The pre-decrement fires on
        // the Nth call after a reset to N, so a wild cooldown of 600 summons on its 600th tick.
        if (method_37908().field_9236 || !method_5805() || bondcraft$isDowned()) {
            return;
        }

        if (--summonCooldownTicks > 0) {
            return;
        }

        // The cooldown resets before the limit check, so a summon blocked by the limit waits a
        // full interval before trying again.
        summonCooldownTicks = getSummonIntervalTicks();

        int limit = bondcraft$isTamed() ? BONDED_STARDUST_LIMIT : WILD_STARDUST_LIMIT;
        // The limit only gates whether a batch starts, so the total can go past it. A wild mob
        // with 7 stardust adds 8 more, making 15; a tamed one with 3 adds 4, making 7.
        if (countOwnedStardust() >= limit) {
            return;
        }

        int groundCount = bondcraft$isTamed() ? 2 : 4;
        int airCount = bondcraft$isTamed() ? 2 : 4;

        for (int i = 0; i < groundCount; i++) {
            summonStardust(false);
        }

        for (int i = 0; i < airCount; i++) {
            summonStardust(true);
        }
    }

    private int getSummonIntervalTicks() {
        return bondcraft$isTamed() ? BONDED_SUMMON_INTERVAL_TICKS : WILD_SUMMON_INTERVAL_TICKS;
    }

    private int countOwnedStardust() {
        // Only stardust inside this box, inflated by 96 on every side, is counted. Owned stardust
        // farther away does not count toward the limit.
        class_238 area = method_5829().method_1014(96.0D);
        return method_37908().method_8390(
                StardustEntity.class,
                area,
                stardust -> stardust.isOwnedBy(this)
        ).size();
    }

    private void summonStardust(boolean airborne) {
        // Needs a class_3218 level to add the entity, so this does nothing elsewhere. It also
        // returns if creation gives null.
        if (!(method_37908() instanceof class_3218 serverLevel)) {
            return;
        }

        StardustEntity stardust = ModEntities.STARDUST.method_5883(method_37908());
        if (stardust == null) {
            return;
        }

        // The angle is a random fraction of a full turn, and the radius is 2 plus a random
        // fraction times 3, so a draw of 0.5 places it 3.5 away. Airborne stardust also rises by
        // 1.5 plus up to 2 more.
        double angle = field_5974.method_43058() * Math.PI * 2.0D;
        double radius = 2.0D + field_5974.method_43058() * 3.0D;
        double x = method_23317() + Math.cos(angle) * radius;
        double z = method_23321() + Math.sin(angle) * radius;

        double y = airborne ? method_23318() + 1.5D + field_5974.method_43058() * 2.0D : method_23318();

        stardust.method_5808(x, y, z, field_5974.method_43057() * 360.0F, 0.0F);
        stardust.setSummonOwner(this, airborne, bondcraft$isTamed() ? BONDED_STARDUST_LIFETIME_TICKS : -1);
        serverLevel.method_8649(stardust);
    }

    private void tickStarSystemBlessing() {
        // Blessing runs only when field_9236 is false and the mob is tamed, not downed, and alive.
        // The cooldown uses the same pre-decrement timing as summoning.
        if (method_37908().field_9236 || !bondcraft$isTamed() || bondcraft$isDowned() || !method_5805()) {
            return;
        }

        if (--blessingCooldownTicks > 0) {
            return;
        }

        // The next interval and the reach both pass through BondTypeSynergyHelper, so synergies
        // can change the timing and area of each pulse.
        blessingCooldownTicks = BondTypeSynergyHelper.applyPassiveInterval(this, BLESSING_INTERVAL_TICKS);

        double supportRange = BondTypeSynergyHelper.applyPassiveAuraRange(this, SUPPORT_AURA_RANGE);
        double supportRangeSqr = supportRange * supportRange;
        class_238 area = method_5829().method_1014(supportRange);

        for (class_1309 target : method_37908().method_8390(
                class_1309.class,
                area,
                candidate -> candidate != this && candidate.method_5805()
        )) {
            if (method_5858(target) > supportRangeSqr) {
                continue;
            }
            if (!canBlessingTarget(target)) {
                continue;
            }
            // Every candidate that passes gets a fresh effect built with BLESSING_DURATION_TICKS
            // and the fixed arguments shown.
            target.method_6092(new class_1293(
                    class_1294.field_5924,
                    BLESSING_DURATION_TICKS,
                    1,
                    false,
                    true,
                    true
            ));
        }
    }

    private boolean canBlessingTarget(class_1309 target) {
        // Players, stardust and other mobs of this same entity type are never blessed, and that
        // includes the owner.
        if (target instanceof class_1657
                || target instanceof StardustEntity
                || target.method_5864() == method_5864()) {
            return false;
        }

        // Only hurt, living, non-downed targets qualify: full health, a downed state, or 0.5
        // health or less all exclude a target.
        if (target.method_6032() >= target.method_6063()
                || BondDownedTargeting.isDownedTarget(target)
                || target.method_6032() <= 0.5F) {
            return false;
        }

        // Only tamed tameables sharing this owner qualify; every wild or untamed mob ends in
        // false.
        if (target instanceof BondTameable other && other.bondcraft$isTamed()) {
            return bondcraft$hasSameOwner(other);
        }

        return false;
    }


    private void tickWildPlayerTargeting() {
        // Runs only when field_9236 is false, the mob is untamed, it has no target, and the
        // aggressive flag is set (always true here).
        if (method_37908().field_9236
                || bondcraft$isTamed()
                || method_5968() != null
                || !bondcraft$isWildPlayerAggressive()) {
            return;
        }

        class_238 area = method_5829().method_1014(FOLLOW_ATTACK_RANGE);
        class_1657 nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (class_1657 player : method_37908().method_8390(
                class_1657.class,
                area,
                candidate -> candidate.method_5805()
                        && !candidate.method_7337()
                        && !candidate.method_7325()
        )) {
            double distance = method_5858(player);
            // Inside the box, only players within squared distance 400 qualify. The strict
            // less-than keeps the first player found when two are equally close.
            if (distance <= FOLLOW_ATTACK_RANGE * FOLLOW_ATTACK_RANGE && distance < nearestDistance) {
                nearest = player;
                nearestDistance = distance;
            }
        }

        if (nearest != null) {
            method_5980(nearest);
        }
    }

    private void tickOwnerFollowAndTargets() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // Needs field_9236 false, the tamed flag and an owner UUID. If the owner is not in this
        // level, the lookup gives null and the method does nothing.
        if (method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        class_1657 owner = method_37908().method_18470(ownerUuid);
        if (owner == null) {
            return;
        }

        // The owner's method_6065 result is preferred over method_6052, and each is taken only if
        // alive and allowed by method_18395, so allies and the owner are never picked.
        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();

        if (revenge != null && revenge.method_5805() && method_18395(revenge)) {
            method_5980(revenge);
        } else if (attack != null && attack.method_5805() && method_18395(attack)) {
            method_5980(attack);
        }

        // While it has a living target, the mob chases instead of following.
        if (method_5968() != null && method_5968().method_5805()) {
            return;
        }

        double distance = method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);

        // Beyond squared distance 144, the mob moves straight to the follow position and clears
        // navigation. This check comes first, so it wins even if the follow distance is larger
        // than 12.
        if (distance > 12.0D * 12.0D) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            method_5942().method_6340();
            return;
        }

        // Between the stop and follow distances nothing changes, so the mob neither paths nor
        // halts. That gap stops it toggling on the boundary.
        if (distance > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.0D);
        } else if (distance <= stop * stop) {
            method_5942().method_6340();
        }
    }

    /**
     * Cancels the attack and navigation each tick and zeroes horizontal velocity while keeping
     * vertical velocity, so it can still fall. The target is cleared only when field_9236 is
     * false.
     */
    private void enforceStayMode() {
        clearPendingAttack();

        if (!method_37908().field_9236) {
            method_5980(null);
        }

        method_5942().method_6340();
        method_18800(0.0D, method_18798().field_1351, 0.0D);
    }

    /**
     * False whenever there is no owner, so an untamed mob has no owner to spare.
     */
    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * Instances of these four classes are treated as off limits in targeting, area hits and in
     * nothing else here.
     */
    private static boolean isNpc(class_1297 entity) {
        return entity instanceof NyanEntity
                || entity instanceof EilEntity
                || entity instanceof NagiEntity
                || entity instanceof RoanEntity;
    }

    /**
     * When tamed, BondStatGrowth does the work. When untamed, the max health base goes back to 616
     * and current health is lowered to it if above, but never raised.
     */
    private void updateMaxHealthForTamedState(String source) {
        if (bondcraft$isTamed()) {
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

    /**
     * Only when field_9236 is false. Stardust it owns inside a box inflated by 128 is removed; any
     * beyond that box stays.
     */
    void discardOwnedStardust() {
        if (method_37908().field_9236) {
            return;
        }
        for (StardustEntity stardust : method_37908().method_8390(
                StardustEntity.class,
                method_5829().method_1014(128.0D),
                candidate -> candidate.isOwnedBy(this)
        )) {
            stardust.method_31472();
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Both removal and death clear the summons before the superclass handling.
        discardOwnedStardust();
        super.method_5650(reason);
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        discardOwnedStardust();
        super.method_6078(damageSource);
    }

    @Override
    public boolean bondcraft$isTamed() {
        return this.field_6011.method_12789(TAMED);
    }

    @Override
    public java.util.UUID bondcraft$getOwnerUuid() {
        // An empty entry comes back as null, so callers must check for null.
        return this.field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    @Override
    public void bondcraft$setTamed(boolean tamed) {
        this.field_6011.method_12778(TAMED, tamed);
    }

    @Override
    public void bondcraft$setOwnerUuid(java.util.UUID ownerUuid) {
        // A null owner is stored as an empty Optional, the same state an untamed mob starts with.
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
        // Negative input is clamped to 0, so down timers never store a negative count.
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
        // The flag is also applied to field_5960 right away, without waiting for the next tick to
        // copy it.
        this.field_6011.method_12778(RESERVE_MODE, reserveMode);
        this.field_5960 = reserveMode;
    }

    @Override
    public java.util.UUID bondcraft$getAllyId() {
        return this.field_6011.method_12789(ALLY_ID).orElse(null);
    }

    @Override
    public void bondcraft$setAllyId(java.util.UUID allyId) {
        this.field_6011.method_12778(ALLY_ID, Optional.ofNullable(allyId));
    }

    @Override
    public int bondcraft$getHurtHighlightTicks() {
        return this.field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    @Override
    public void bondcraft$setHurtHighlightTicks(int ticks) {
        // Stored without clamping; the tick lowers it by one while it is above 0.
        this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    @Override
    public void bondcraft$fixDimensions(String source) {
        // Resets the pose to field_18076, recalculates, and rebuilds the bounding box from the
        // fixed hitbox at the current position, then logs the caller's label.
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
        // Fixed offsets for the health bar, whichever entity is passed in.
        return 9.0F;
    }

    @Override
    public float bondcraft$getHealthBarWidthScale(class_1309 entity) {
        return 2.4F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        // 20 squared, the same radius as the wild player search.
        return 20.0D * 20.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Takes the larger value, so a short stun never cuts a longer one short; 30 remaining
        // followed by a 10-tick stun stays at 30.
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.blessing_of_the_star_system.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.blessing_of_the_star_system.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.stardust_summon.wild.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.stardust_summon.bond.effect";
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
        // Non-positive amounts and max-level mobs are ignored, which keeps exp at 0 at the cap.
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        bondExp += amount;

        // A call gains at most one level and drops any leftover. With 90 of 100 exp, adding 50
        // raises the level, resets exp to 0 and loses the extra 40. The requirement then grows by
        // the fixed increment.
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
        // Clamps the level and zeroes exp at the cap, but leaves stats and required exp as they
        // were.
        bondLevel = BondLeveling.clampLevel(level);

        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
        // Exp is 0 at max level and never negative below it.
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        // Kept at 1 or more, so the level-up comparison in bondcraft$addExp always needs some exp.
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
        return BondMobClass.LARGE_BOSS;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.COSMIC);
    }

    @Override
    protected class_3414 method_5994() {
        return class_3417.field_26980;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_26982;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_26979;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            // The attack animation has priority, then walking when moving, then idle. The
            // transition length is 0, and because only the tracked entry is read, this works
            // wherever the data is synced.
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin()
                        .then("BC_025_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin()
                        .thenLoop("BC_025_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin()
                        .thenLoop("BC_025_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Extends class_1366 but only starts attacks: the attack itself runs from LunarisEntity's tick
     * through the reference stored here.
     */
    private static class LunarisStarBurstGoal extends class_1366 {
        private final LunarisEntity lunaris;

        LunarisStarBurstGoal(LunarisEntity lunaris, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(lunaris, speedModifier, followingTargetEvenIfNotSeen);
            this.lunaris = lunaris;
        }

        @Override
        protected int method_28349() {
            // The goal's cooldown comes from the pattern rather than a fixed number.
            return LUNARIS_STAR_BURST.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // No new start while an attack runs or the mob is stunned.
            if (lunaris.isAttackInProgress() || lunaris.bondcraft$isHurtStunned()) {
                return;
            }

            // Both range and method_28347 must hold. method_28346 is called before the start, even
            // though startDelayedAttack may still refuse because of stay, reserve or downed state.
            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                lunaris.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            // Squared pattern reach, with no allowance for the target's size; a reach of 6 gives
            // 36.
            return LUNARIS_STAR_BURST.reach() * LUNARIS_STAR_BURST.reach();
        }
    }
}
