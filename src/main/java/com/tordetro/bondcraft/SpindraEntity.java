/*
 * Defines a tameable insect-type mob with a bond lifecycle: it starts wild with high health and
 * attacks players, and a player turns it into a bonded ally by using a certificate item on it.
 * Most per-entity state (tamed flag, owner, ally id, stay, downed and reserve flags, timers and
 * the attack flag) lives in values registered in field_6011, so both sides see the same flags;
 * bond level and exp are plain fields that only round-trip through NBT. Each method_5773 call
 * settles timers first, then stops early for downed, reserve or stay mode, and otherwise runs the
 * delayed bite, the poison-fed buff and owner following. Melee damage is not dealt when the goal
 * fires: the goal only starts a timed attack pattern, and damage lands later on that pattern's hit
 * frame against the locked target.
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

/**
 * Most interface methods are implemented by reading or writing the synced values below; the shared
 * helper classes (BondDownable, BondPartyManager, BondWildTargeting and others) hold the actual
 * rules and call back into these accessors.
 */
public class SpindraEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity,
        BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable,
        BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity,
        BondWildPlayerAggression {
    /**
     * Wild and bonded health differ: createAttributes registers the wild value as the base, while
     * tamed entities get their maximum from BondStatGrowth starting at BONDED_MAX_HEALTH.
     */
    private static final double WILD_MAX_HEALTH = 72.0;
    private static final double BONDED_MAX_HEALTH = 40.0;
    private static final double BASE_ATTACK_DAMAGE = 6.0;
    private static final double BASE_ARMOR = 3.0;
    private static final double BASE_MOVEMENT_SPEED = 0.3;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.25;
    private static final double FOLLOW_ATTACK_RANGE = 16.0;
    private static final int POISON_DURATION_TICKS = 60;
    private static final int MYCO_RAGE_INTERVAL_TICKS = 20;
    private static final int MYCO_RAGE_DURATION_TICKS = 60;
    /**
     * Package-visible so other code can read the fixed hitbox; method_18377 returns this size for
     * every pose.
     */
    static final float HITBOX_WIDTH = 1.8F;
    static final float HITBOX_HEIGHT = 1.6F;
    private static final float EYE_HEIGHT = 1.05F;

    /**
     * Single bite pattern used by both the goal's cooldown and reach and by the hit timing; its
     * animation name must match the one played in registerControllers. It holds one hit frame, so
     * a bite can land at most one hit.
     */
    private static final AttackPattern SPINDRA_BITE = new AttackPattern(
            "spindra_bite",
            "BC_017_Attack",
            2.0,
            6,
            18,
            28,
            List.of(new HitFrame(10, 1.1F, 0.2, 0.03, 0.0)));

    /**
     * Keys for values kept in field_6011; each gets its default in method_5693, and a get on a key
     * that was never given a default there would fail, so any new key needs a matching default
     * line.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(SpindraEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(SpindraEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(SpindraEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(SpindraEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(SpindraEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(SpindraEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(SpindraEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(SpindraEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(SpindraEntity.class, class_2943.field_13313);
    /**
     * Synced copy of isAttacking so the animation controller, which reads only field_6011, can
     * play the bite animation.
     */
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(SpindraEntity.class, class_2943.field_13323);
    /**
     * Level, exp and required exp are not synced; they are restored and clamped in method_5749 and
     * changed through the bondcraft$ level methods.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * Attack state of the bite in progress: pattern, ticks elapsed since it started, and the
     * target captured when it began. clearPendingAttack resets all of it together.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Counts down in method_5773; while above zero the goal will not start a bite and
     * BondHurtReaction damps movement.
     */
    private int hurtStunTicks;
    /**
     * Not saved, so after a reload the first update runs the dimension reset again on each side.
     */
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SpindraEntity(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Registers a default for every key declared above; these defaults describe a wild, idle,
     * unowned entity with zeroed timers.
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
     * Lower numbers are higher priority in field_6201; the custom melee goal sits at 2, so it
     * takes precedence over the goals at 6 and 8. field_6185 gets a single entry at priority 1.
     */
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new SpindraMeleeAttackGoal(this, 1.0, false));
        this.field_6201.method_6277(6, new class_1394(this, 0.85));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));

        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Wild baseline attributes; the last entry is explicitly set to zero.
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
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    /**
     * Despawn permission is decided entirely by BondCraftSpawnRules, which receives this entity,
     * not the distance argument.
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

    public static boolean canSpawn(class_1299<SpindraEntity> type, class_1936 world, class_3730 spawnReason, class_2338 pos,
                                   class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(type, world, spawnReason, pos, random);
    }

    /**
     * The bond helpers write tame, ally, stay, downed and reserve data; level fields are written
     * here directly under fixed keys that method_5749 reads back.
     */
    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        bondcraft$saveTameData(nbt);
        bondcraft$saveAllyIdentityData(nbt);
        bondcraft$saveStayModeData(nbt);
        bondcraft$saveDownedData(nbt);
        bondcraft$saveReserveModeData(nbt);
        nbt.method_10569("BondcraftLevel", this.bondLevel);
        nbt.method_10569("BondcraftExp", this.bondExp);
        nbt.method_10569("BondcraftRequiredExp", this.bondRequiredExp);
    }

    /**
     * Load order matters: tame state is restored before updateMaxHealthForTamedState runs, so
     * health is rebuilt for the correct tamed or wild state.
     */
    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        bondcraft$loadTameData(nbt);
        bondcraft$loadAllyIdentityData(nbt);
        bondcraft$loadStayModeData(nbt);
        bondcraft$loadDownedData(nbt);
        bondcraft$loadReserveModeData(nbt);
        // Missing keys fall back to starting values; present values are sanitized, e.g. a stored
        // exp of -5 loads as 0 and a stored required exp of 0 loads as 1, avoiding a zero
        // threshold in bondcraft$addExp.
        this.bondLevel = nbt.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(nbt.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = nbt.method_10545("BondcraftExp") ? Math.max(0, nbt.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        // When no required exp was saved it is recomputed from the already-loaded level, so
        // bondLevel must be assigned first.
        this.bondRequiredExp = nbt.method_10545("BondcraftRequiredExp")
                ? Math.max(1, nbt.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // At the maximum level exp is forced to 0, matching bondcraft$setLevel and
        // bondcraft$setExp.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    /**
     * Interaction handlers are tried in a fixed order, and the first one that returns anything
     * other than field_5811 wins, so a stay-mode toggle or status display takes precedence over
     * using the certificate.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayModeResult != class_1269.field_5811) {
            return stayModeResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        // Only the matching certificate item reaches the taming logic; any other held item falls
        // through to the parent behavior.
        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.SPINDRA_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // On the client, field_9236 is true; it reports success without changing state, and the
        // server performs the actual taming.
        if (this.method_37908().field_9236) {
            return class_1269.field_5812;
        }

        // An already tamed entity cannot be re-contracted; the message differs for the owner and
        // for other players, and the item is not used up.
        if (this.bondcraft$isTamed()) {
            player.method_43496(class_2561.method_43471(this.isOwner(player)
                    ? "message.bondcraft.contract.already_tamed"
                    : "message.bondcraft.contract.not_owner"));
            return class_1269.field_5812;
        }

        // The party capacity check comes before any state changes, so a refused contract leaves
        // the entity wild and the item intact.
        if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
            player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
            return class_1269.field_5812;
        }

        // Taming sets the flag and owner first, because updateMaxHealthForTamedState checks
        // bondcraft$isTamed and switches from the wild health rule to BondStatGrowth.
        this.bondcraft$setTamed(true);
        this.bondcraft$setOwnerUuid(player.method_5667());
        this.bondcraft$getOrCreateAllyId();
        this.updateMaxHealthForTamedState("contract");
        BondEntityDimensions.reset(this, "contract");

        // Party slot assignment only happens for class_3222 players; other player instances still
        // become the owner but are not placed in a slot here.
        if (player instanceof class_3222 serverPlayer) {
            BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
        }

        if (this.method_37908() instanceof class_3218 serverLevel) {
            serverLevel.method_14199(class_2398.field_11201, this.method_23317(), this.method_23318() + 1.1,
                    this.method_23321(), 6, 0.35, 0.4, 0.35, 0.0);
        }

        // Clears any current target, which may be the new owner from the wild phase, and stops
        // current navigation.
        this.method_5980(null);
        this.method_5942().method_6340();

        // The certificate is consumed unless the player's abilities have field_7477 set.
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }

        player.method_43496(class_2561.method_43469(
                "message.bondcraft.contract.success",
                new Object[] { BondMobNames.displayName(this) }
        ));
        return class_1269.field_5812;
    }

    /**
     * Once downed, the entity ignores every damage source by returning false, so no downing, venom
     * or health sync can happen twice.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (this.bondcraft$isDowned()) {
            return false;
        }

        class_1297 attacker = source.method_5529();
        // The adjusted amount is what both downing checks and the parent call see.
        amount = BondDownable.adjustIncomingDamage(this, source, amount);
        // With down immunity, lethal damage leaves the entity at 1 health instead of downing it,
        // and the hit still counts as taken by returning true.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            this.applySporeVenom(attacker);
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Venom is applied before BondDownable.down, because applySporeVenom returns early once
        // the entity is downed.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            this.applySporeVenom(attacker);
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Only a hit the parent actually accepted updates wild targeting, poisons the attacker and
        // starts the hurt stun.
        boolean result = super.method_5643(source, amount);
        if (result) {
            BondWildTargeting.updateTargetOnDamage(this, source);
            this.applySporeVenom(attacker);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            this.bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return result;
    }

    /**
     * Every heal also resyncs party health, so displayed ally health follows regeneration as well
     * as damage.
     */
    @Override
    public void method_6025(float amount) {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Check order matters: downed targets and reserve, downed or stay state block everything; wild
     * aggression is checked next and can allow a target before the owner and same-owner exclusions
     * apply.
     */
    @Override
    public boolean method_18395(class_1309 target) {
        if (BondDownedTargeting.isDownedTarget(target)
                || BondPartyManager.isReserve(this)
                || this.bondcraft$isDowned()
                || this.bondcraft$isStayMode()) {
            return false;
        }
        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }
        // A tamed entity never targets its own owner or another mob that shares its owner;
        // everything else is left to the parent check.
        if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player)) {
            return false;
        }
        if (this.bondcraft$isTamed() && target instanceof BondTameable tameable
                && this.bondcraft$hasSameOwner(tameable)) {
            return false;
        }
        return super.method_18395(target);
    }

    /**
     * Owner and same-owner mobs count as allies only while tamed; a wild entity uses the parent
     * result.
     */
    @Override
    public boolean method_5722(class_1297 other) {
        if (this.bondcraft$isTamed() && other instanceof class_1657 player && this.isOwner(player)) {
            return true;
        }
        if (this.bondcraft$isTamed() && other instanceof BondTameable tameable && this.bondcraft$hasSameOwner(tameable)) {
            return true;
        }
        return super.method_5722(other);
    }

    /**
     * Reserve state is synced from the party on the server before the parent update, so the checks
     * below already see the current reserve flag.
     */
    @Override
    public void method_5773() {
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // field_5960 is mirrored from the reserve flag on every update, in addition to being set
        // in bondcraft$setReserveMode.
        this.field_5960 = this.bondcraft$isReserveMode();
        // Runs the dimension reset once per instance, with a source label that tells client from
        // server.
        if (!this.bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }
        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }
        // Hurt highlight and stun count down even while downed, reserved or staying, because the
        // early returns come after them.
        if (this.hurtStunTicks > 0) {
            this.hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }
        // Downed timers tick and recovery is checked before the downed test, so an entity that
        // recovers this update continues into normal behavior at once.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);
        // Downed beats reserve, which beats stay; each mode cancels any pending bite and skips
        // targeting, combat and following for the rest of the update.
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
        // Target cleanup happens before tickMeleeAttack, so hit frames are checked against targets
        // that are already filtered.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        this.tickMeleeAttack();
        this.tickMycoRage();
        this.tickOwnerFollowAndTargets();
    }

    // Poisons a player attacker, unless it is this mob's own owner.
    private void applySporeVenom(class_1297 attacker) {
        if (this.method_37908().field_9236 || this.bondcraft$isDowned()) {
            return;
        }
        // Only a living player attacker is poisoned; players for whom method_7337 or method_7325
        // is true are skipped, as are mob attackers and damage with no attacker.
        if (!(attacker instanceof class_1657 player) || !player.method_5805() || player.method_7337() || player.method_7325()) {
            return;
        }

        // The owner exemption applies only while tamed, so a wild entity poisons any qualifying
        // player, including a former owner.
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        if (this.bondcraft$isTamed() && ownerUuid != null && ownerUuid.equals(player.method_5667())) {
            return;
        }

        // Base effect is amplifier 0 for 60 ticks; BondTypeSynergyHelper may replace it based on
        // the pair, and the returned effect is the one applied.
        class_1293 effect = new class_1293(class_1294.field_5899, POISON_DURATION_TICKS, 0, false, true, true);
        effect = BondTypeSynergyHelper.adjustOutgoingEffect(this, player, effect);
        player.method_6092(effect);
    }

    // While a tamed spindra is poisoned, it periodically gains a strength buff.
    private void tickMycoRage() {
        if (this.method_37908().field_9236
                || !BondTypeSynergyHelper.isPassiveIntervalTick(this, MYCO_RAGE_INTERVAL_TICKS)
                || !this.bondcraft$isTamed()
                || this.bondcraft$isDowned()
                || !this.method_6059(class_1294.field_5899)) {
            return;
        }

        // Lasting three times the 20-tick interval, the buff is renewed before it expires while
        // the entity stays poisoned, and can linger up to about 60 ticks afterwards.
        this.method_6092(new class_1293(class_1294.field_5910, MYCO_RAGE_DURATION_TICKS, 0, false, true, true));
    }

    /**
     * Advances the active bite one tick per call; because attackAnimTicks only increases, each hit
     * frame's tick is matched at most once per attack.
     */
    private void tickMeleeAttack() {
        if (!this.isAttacking || this.currentAttackPattern == null) {
            return;
        }

        this.attackAnimTicks++;
        // Hit frames resolve only on the server; the client just counts ticks so it reaches the
        // same end point.
        if (!this.method_37908().field_9236) {
            for (HitFrame hitFrame : this.currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == this.attackAnimTicks) {
                    this.applyAttackHitFrame(hitFrame);
                }
            }
        }
        // Once totalAnimTicks is reached the attack clears, which frees isAttackInProgress and
        // lets the goal start another bite.
        if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks()) {
            this.clearPendingAttack();
        }
    }

    /**
     * Damage goes to the target locked when the bite started, not the current target, so switching
     * targets mid-animation does not redirect the hit.
     */
    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = this.lockedAttackTarget;
        // Checks short-circuit in order: the target must be alive, not downed, inside the pattern
        // hitbox for this frame and still valid under method_18395 before any damage is tried.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, this.currentAttackPattern, hitFrame)
                && this.method_18395(target)
                && this.doPatternHurtTarget(target, hitFrame.damageMultiplier());

        // Particles and knockback follow only when damage actually landed, so a blocked or
        // rejected hit produces neither.
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }
    }

    // Temporarily scales the attack damage base value for this hit, then restores it.
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // A multiplier of exactly 1.0 skips the base swap; otherwise, e.g. a base of 6.0 with 1.5
        // becomes 9.0 for this single call and then returns to 6.0.
        if (damageMultiplier == 1.0F) {
            return this.method_6121(target);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return this.method_6121(target);
        }

        double original = attackDamage.method_6201();
        attackDamage.method_6192(original * damageMultiplier);
        // The finally block restores the base even if the damage call throws, so a failed hit
        // cannot leave attack damage permanently scaled.
        try {
            return this.method_6121(target);
        } finally {
            attackDamage.method_6192(original);
        }
    }

    /**
     * Refuses to start while reserved, downed, staying or already attacking, so a second call
     * mid-bite never restarts the timer or swaps the locked target.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode() || this.isAttacking) {
            return;
        }

        this.currentAttackPattern = SPINDRA_BITE;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        // The synced flag starts the attack animation on clients; method_6104 is called with the
        // main hand.
        this.field_6011.method_12778(ATTACKING, true);
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return this.isAttacking;
    }

    /**
     * Resets every attack field and the synced flag together; callers rely on this to cancel a
     * bite when the entity is downed, reserved or staying.
     */
    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    /**
     * Server-only and only for tamed entities with a loaded owner; an unloaded or offline owner
     * leaves the entity to its goals.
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

        class_1309 ownerAttacker = owner.method_6065();
        class_1309 ownerTarget = owner.method_6052();
        // Defending the owner takes priority: the owner's attacker is chosen over the owner's own
        // target, and either must be alive and pass this entity's targeting rules.
        if (ownerAttacker != null && ownerAttacker.method_5805() && this.method_18395(ownerAttacker)) {
            this.method_5980(ownerAttacker);
        } else if (ownerTarget != null && ownerTarget.method_5805() && this.method_18395(ownerTarget)) {
            this.method_5980(ownerTarget);
        }

        // While it has a live target, the entity fights and does not follow, so chasing may pull
        // it far from the owner.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        double distanceSqr = this.method_5858(owner);
        double followDistance = BondFollowDistances.followDistance(this);
        double stopDistance = BondFollowDistances.stopDistance(this);
        // Beyond 12 blocks (squared 144) it moves straight to the follow position and drops its
        // path; e.g. at 13 blocks, 169 > 144.
        if (distanceSqr > 12.0 * 12.0) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            this.method_5942().method_6340();
        } else if (distanceSqr > followDistance * followDistance) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.0D);
        } else if (distanceSqr <= stopDistance * stopDistance) {
            this.method_5942().method_6340();
        }
    }

    private void enforceStayMode() {
        this.clearPendingAttack();
        if (!this.method_37908().field_9236) {
            this.method_5980(null);
        }
        this.method_5942().method_6340();
        // Horizontal velocity is zeroed but vertical is kept, so a staying entity can still fall.
        this.method_18800(0.0, this.method_18798().field_1351, 0.0);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * Tamed health comes from BondStatGrowth with the level-up flag false; wild health is reset to
     * 72 and current health is capped, e.g. 80 drops to 72.
     */
    private void updateMaxHealthForTamedState(String reason) {
        if (this.bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, reason);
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

    /**
     * The flag, owner, mode and timer accessors below read and write field_6011, so changes reach
     * clients without extra packets.
     */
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
     * Both downed timers clamp negatives to zero, so decrementing past zero settles at 0.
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
     * Updates field_5960 at once rather than waiting for the next method_5773 call to mirror it.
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
     * Forces a standing pose, recomputes dimensions and rebuilds the bounding box from the fixed
     * hitbox at the current position, then logs the caller-supplied source.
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
     * Fixed health bar placement tuned to this entity's size; the entity argument is ignored.
     */
    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        return 4.0F;
    }

    @Override
    public float bondcraft$getHealthBarWidthScale(class_1309 entity) {
        return 2.0F;
    }

    /**
     * Squared range used by wild targeting: 16 blocks, or 256.
     */
    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 16.0 * 16.0;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return true;
    }

    /**
     * Keeps the longer stun: a new 5-tick stun during a remaining 10-tick stun leaves 10.
     */
    @Override
    public void bondcraft$startHurtReaction(class_1297 attacker, int ticks) {
        this.hurtStunTicks = Math.max(this.hurtStunTicks, ticks);
        BondHurtReaction.log(this, attacker, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return this.hurtStunTicks > 0;
    }

    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.myco_rage.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.myco_rage.effect";
    }

    @Override
    public String bondcraft$getWildAbilityEffectKey() {
        return "ability.bondcraft.spindra_spore_venom.wild.effect";
    }

    @Override
    public String bondcraft$getBondAbilityEffectKey() {
        return "ability.bondcraft.spindra_spore_venom.bond.effect";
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
     * Non-positive amounts and max-level entities gain nothing. At most one level per call: with
     * exp 8 of 10 required, adding 5 reaches 13, raises the level by one, and resets exp to 0,
     * dropping the 3 surplus.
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
            // The requirement grows by a fixed increment instead of being recomputed from the
            // level, then stat growth, health sync and the owner notice follow.
            this.bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
        }
    }

    /**
     * Clamps the level and clears exp at the maximum, but leaves bondRequiredExp unchanged.
     */
    @Override
    public void bondcraft$setLevel(int level) {
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    /**
     * Exp is forced to 0 at the maximum level and otherwise floored at 0.
     */
    @Override
    public void bondcraft$setExp(int exp) {
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    /**
     * Floored at 1 so bondcraft$addExp always has a positive threshold.
     */
    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        this.bondRequiredExp = Math.max(1, requiredExp);
    }

    /**
     * Base stats reported to the bond system for growth; max health here is the bonded value, not
     * the wild one.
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
        return BondMobClass.UPPER;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.INSECT);
    }

    @Override
    protected class_3414 method_5994() {
        return class_3417.field_15170;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_14657;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14579;
    }

    /**
     * Animation is chosen from synced state every frame: the attack flag first, then movement,
     * then idle.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            // The bite plays once while the flag is set; clearPendingAttack turning it off lets
            // walk or idle take over.
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_017_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_017_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_017_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Melee goal adapted to the delayed bite: it supplies the pattern's cooldown and reach, and
     * starts an attack instead of dealing damage directly.
     */
    private static class SpindraMeleeAttackGoal extends class_1366 {
        private final SpindraEntity spindra;

        SpindraMeleeAttackGoal(SpindraEntity spindra, double speed, boolean followingTargetEvenIfNotSeen) {
            super(spindra, speed, followingTargetEvenIfNotSeen);
            this.spindra = spindra;
        }

        /**
         * Cooldown comes from the bite pattern, so pattern timing and attack rate stay tied
         * together.
         */
        @Override
        protected int method_28349() {
            return SpindraEntity.SPINDRA_BITE.cooldownTicks();
        }

        // Starts the delayed bite instead of hitting immediately; damage lands on the pattern's hit frames.
        @Override
        protected void method_6288(class_1309 target, double distanceSquared) {
            // No new bite while one is running or while hurt-stunned, so stun delays retaliation.
            if (this.spindra.isAttackInProgress() || this.spindra.bondcraft$isHurtStunned()) {
                return;
            }

            // Both the reach and distanceSquared are squared distances; method_28346 runs only
            // when method_28347 passes, right before the bite starts.
            double attackReach = this.method_6289(target);
            if (distanceSquared <= attackReach && this.method_28347()) {
                this.method_28346();
                this.spindra.startDelayedAttack(target);
            }
        }

        /**
         * Start reach is derived from the bite pattern and target by BondMeleeHitbox rather than
         * the parent's default reach.
         */
        @Override
        protected double method_6289(class_1309 target) {
            return BondMeleeHitbox.startReachSqr(SpindraEntity.SPINDRA_BITE, target);
        }
    }
}
