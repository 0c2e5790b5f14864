/*
 * Defines a large golem boss mob that a player can bond with by using a certificate item on it,
 * after which it follows and defends that owner. Bond state (tamed flag, owner, stay, downed,
 * reserve, timers, ally id, attack flag) lives in synced tracker entries so client rendering and
 * animation can read it, while level and experience are plain fields carried through the save tag.
 * Each tick first advances timers, then exits early for downed, reserve or stay mode before
 * running targeting, the delayed melee swing and owner following. The inner melee goal only starts
 * a swing; the entity's tick then counts animation ticks and deals damage on the pattern's hit
 * frames.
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
 * Implements the bond interfaces by keeping their state here and handing shared behaviour
 * (downing, party sync, targeting, stat growth) to static helpers, which call back through the
 * bondcraft$ accessors below.
 */
public class DominusGraelionEntity extends class_1314
        implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo,
        BondInnateAbilityInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable,
        BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile,
        BondHurtReactionEntity, BondWildPlayerAggression {
    /**
     * Maximum health while wild; once bonded, BondStatGrowth sets the maximum instead, using the
     * separate bonded base, so taming changes the health pool rather than keeping 594.
     */
    private static final double WILD_MAX_HEALTH = 594.0D;
    private static final double BONDED_MAX_HEALTH = 212.0D;
    private static final double BASE_ATTACK_DAMAGE = 12.0D;
    private static final double BASE_ARMOR = 9.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.22D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 1.0D;
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;
    /**
     * Durations in ticks (20 per second): the wild self effect lasts one second and the bonded
     * slowness on attackers one and a half seconds; each qualifying hit reapplies them.
     */
    private static final int ANCIENT_STONE_SHELL_TICKS = 20;
    private static final int DOMINION_FIELD_TICKS = 30;

    /**
     * Package-visible so other code in the package can read the box size; method_18377 returns
     * this same box for every pose.
     */
    static final float HITBOX_WIDTH = 2.6F;
    static final float HITBOX_HEIGHT = 4.2F;
    private static final float EYE_HEIGHT = 3.2F;

    /**
     * The only melee pattern; its animation name must match the one the animation controller
     * plays, and the goal and tickMeleeAttack read its cooldown, length and hit frames.
     */
    private static final AttackPattern DOMINUS_GRAELION_CRUSH = new AttackPattern(
            "dominus_graelion_crush",
            "BC_021_Attack",
            3.2D, 10, 24, 40,
            List.of(new HitFrame(15, 1.3F, 1.6D, 0.1D, 0.0D))
    );

    /**
     * Tracker keys registered against this class; each one needs a default in method_5693 before
     * it is read, and the boolean, optional-UUID and integer serializers match the declared types.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(DominusGraelionEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(DominusGraelionEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(DominusGraelionEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(DominusGraelionEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(DominusGraelionEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(DominusGraelionEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(DominusGraelionEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(DominusGraelionEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(DominusGraelionEntity.class, class_2943.field_13313);
    /**
     * Mirrors isAttacking into synced data because isAttacking itself is a plain field; the client
     * animation controller reads only this flag.
     */
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(DominusGraelionEntity.class, class_2943.field_13323);

    /**
     * Plain fields, not tracker entries; they persist through the save tag keys written in
     * method_5652.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * Attack state that startDelayedAttack sets together and clearPendingAttack clears together;
     * the target is locked at the start so a retarget mid-swing does not move the hit.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking;
    /**
     * Counts down in method_5773 while movement is damped; bondcraft$startHurtReaction can raise
     * it but never lowers it.
     */
    private int hurtStunTicks;
    /**
     * Per-instance flag so dimensions are reset once on the first tick on each side, including for
     * mobs that were spawned rather than loaded through method_5749.
     */
    private boolean bondcraftDimensionsFixed;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public DominusGraelionEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693() {
        // Gives every key declared above its default; super runs first so the base entity's own
        // entries are registered.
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
        // Lower numbers win: swimming beats the custom melee goal, which beats wandering and
        // looking around. The one target goal retaliates against whatever hurt the mob.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new DominusGraelionMeleeAttackGoal(this, 1.0D, false));
        this.field_6201.method_6277(6, new class_1394(this, 0.65D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 10.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    public static class_5132.class_5133 createAttributes() {
        // Starts from the base mob attributes and overrides them; max health begins at the wild
        // value and updateMaxHealthForTamedState swaps it on taming or load.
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
        // Despawning is decided entirely by the shared spawn rules; the distance argument is
        // ignored.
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
     * Always returning false means fall damage is skipped at any height.
     */
    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
        return false;
    }

    public static boolean canSpawn(class_1299<DominusGraelionEntity> entityType,
                                   class_1936 level,
                                   class_3730 spawnType,
                                   class_2338 pos,
                                   class_5819 random) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    @Override
    public void method_5652(class_2487 tag) {
        // super first so base entity data is written, then the bond data, then three level keys
        // that method_5749 reads back under the same names.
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
        super.method_5749(tag);
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);
        // Missing keys fall back to starting values, and present ones are clamped: level into the
        // allowed range, exp to at least 0, and required exp to at least 1 so the level-up
        // threshold is never zero or negative. Example: a tag with level 5 but no required-exp key
        // gets the required exp computed for level 5.
        this.bondLevel = tag.method_10545("BondcraftLevel")
                ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp")
                ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // At max level exp is forced to 0, matching bondcraft$addExp, which stops adding exp
        // there.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        // Max health depends on the tamed flag, so this has to run after bondcraft$loadTameData
        // above.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Checks run in order: stay toggle, then status display, then the certificate; a PASS
        // result falls through and any other result ends the interaction.
        class_1269 stay = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stay != class_1269.field_5811) return stay;
        class_1269 status = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (status != class_1269.field_5811) return status;
        class_1799 stack = player.method_5998(hand);
        // Any other item falls through to the default mob interaction.
        if (!stack.method_31574(ModItems.DOMINUS_GRAELION_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }
        // All contract work is server-only; the client still returns SUCCESS so both sides treat
        // the click as consumed.
        if (!this.method_37908().field_9236) {
            if (bondcraft$isTamed()) {
                player.method_43496(class_2561.method_43471(
                        isOwner(player) ? "message.bondcraft.contract.already_tamed"
                                : "message.bondcraft.contract.not_owner"
                ));
                return class_1269.field_5812;
            }
            // Checked before any state changes, so a full party leaves the mob wild and the item
            // unspent.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }
            // Owner and tamed flag are set before the health and dimension updates because
            // updateMaxHealthForTamedState branches on the tamed flag.
            bondcraft$setOwnerUuid(player.method_5667());
            bondcraft$setTamed(true);
            bondcraft$getOrCreateAllyId();
            updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");
            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }
            if (this.method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(class_2398.field_11201,
                        this.method_23317(), this.method_23318() + 2.2D, this.method_23321(),
                        10, 0.7D, 0.8D, 0.7D, 0.0D);
            }
            // Clears any target and path so a mob that was fighting the player stops at once after
            // the contract.
            this.method_5980(null);
            this.method_5942().method_6340();
            // Players in creative mode keep the certificate.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }
            player.method_43496(class_2561.method_43469(
                    "message.bondcraft.contract.success", BondMobNames.displayName(this)
            ));
        }
        return class_1269.field_5812;
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        // A downed mob ignores all damage, and false reports that nothing was hit.
        if (bondcraft$isDowned()) { return false; }
        class_1297 attacker = damageSource.method_5529();
        // The amount is adjusted before both down checks, so they compare the adjusted value.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        // When down immunity applies, the hit is absorbed: health is set to exactly 1 instead of
        // calling super, so neither death nor normal hurt handling runs. Example: any blow that
        // passes this check leaves the mob at 1 health whatever its size.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            applyAncientStoneShell();
            applyDominionField(attacker);
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // A hit that would otherwise kill puts the mob into the downed state; super is skipped
        // here as well.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            applyAncientStoneShell();
            applyDominionField(attacker);
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // Only a normal hit updates wild targeting and starts the hurt stun; the two abilities,
        // health sync and highlight run in all three branches.
        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            applyAncientStoneShell();
            applyDominionField(attacker);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
        }
        return wasHurt;
    }

    /**
     * Wild-only, server-only ability: each hit gives the mob itself a short effect at amplifier 0
     * with particles and icon shown. Bonded or downed mobs skip it.
     */
    private void applyAncientStoneShell() {
        if (this.method_37908().field_9236 || bondcraft$isTamed()
                || bondcraft$isDowned() || !this.method_5805()) { return; }
        this.method_6092(new class_1293(class_1294.field_5907, ANCIENT_STONE_SHELL_TICKS, 0, false, true, true));
    }

    /**
     * Bonded-only counterpart: a living attacker gets slowness at amplifier 1 for 30 ticks after
     * type synergy may adjust it. Damage with no living source returns early.
     */
    private void applyDominionField(class_1297 attacker) {
        if (this.method_37908().field_9236 || !bondcraft$isTamed()
                || bondcraft$isDowned() || !this.method_5805()
                || !(attacker instanceof class_1309 livingAttacker)) { return; }
        // Skips the owner and mobs of the same owner, so they are never slowed by this mob's
        // field.
        if (isFriendlyEffectTarget(livingAttacker)) { return; }
        class_1293 slowness = new class_1293(class_1294.field_5909, DOMINION_FIELD_TICKS, 1, false, true, true);
        livingAttacker.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, livingAttacker, slowness));
    }

    private boolean isFriendlyEffectTarget(class_1309 target) {
        // A wild mob treats no one as friendly.
        if (!bondcraft$isTamed()) { return false; }
        if (target instanceof class_1657 player && isOwner(player)) { return true; }
        return target instanceof BondTameable other && bondcraft$hasSameOwner(other);
    }

    @Override
    public void method_6025(float amount) {
        // Every heal, whatever its source, pushes the new health to the party display.
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // Refusals come first: downed targets, or this mob being reserve, downed or staying. Then
        // a bonded mob refuses its owner and same-owner mobs, and only after that can wild
        // aggression allow a target the default check might reject.
        if (BondDownedTargeting.isDownedTarget(target) || BondPartyManager.isReserve(this)
                || bondcraft$isDowned() || bondcraft$isStayMode()) { return false; }
        if (bondcraft$isTamed() && target instanceof class_1657 player && isOwner(player)) { return false; }
        if (bondcraft$isTamed() && target instanceof BondTameable other && bondcraft$hasSameOwner(other)) { return false; }
        if (BondWildTargeting.canWildAttack(this, target)) { return true; }
        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        // Counting the owner and same-owner mobs as teammates keeps team checks from setting them
        // against each other.
        if (bondcraft$isTamed() && entity instanceof class_1657 player && isOwner(player)) { return true; }
        if (bondcraft$isTamed() && entity instanceof BondTameable other && bondcraft$hasSameOwner(other)) { return true; }
        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        // Reserve state is synced before super.method_5773 so this tick's movement and the noclip
        // line below see the current value.
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // Reserve mode also drives the noclip flag on every tick, matching
        // bondcraft$setReserveMode.
        this.field_5960 = bondcraft$isReserveMode();
        if (!bondcraftDimensionsFixed) {
            // Runs once on each side, with a side-specific label for the log.
            BondEntityDimensions.reset(this, this.method_37908().field_9236
                    ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }
        if (this.bondcraft$getHurtHighlightTicks() > 0) {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }
        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }
        // Timers advance and recovery is checked before the mode checks, so a downed mob can get
        // up and act in the same tick.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);
        // Early returns in order: downed beats reserve, which beats stay; each stops attacks and
        // skips targeting and following for this tick.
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
        // Target cleanup runs before the attack tick so invalid or downed targets are dropped
        // first; a swing already running keeps its locked target.
        BondWildTargeting.clearInvalidTarget(this);
        BondWildTargeting.updateNearestPlayerTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        tickMeleeAttack();
        tickOwnerFollowAndTargets();
    }

    private void tickMeleeAttack() {
        if (!isAttacking || currentAttackPattern == null) { return; }
        // Horizontal speed drops to 40 percent on every swinging tick, while vertical velocity is
        // kept so gravity still applies.
        this.method_18799(this.method_18798().method_18805(0.4D, 1.0D, 0.4D));
        attackAnimTicks++;
        // Hit frames resolve only on the server; the client just counts ticks. A frame fires when
        // its tick equals the counter exactly, so each frame fires once per swing.
        if (!this.method_37908().field_9236) {
            for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                if (hitFrame.tick() == attackAnimTicks) {
                    applyAttackHitFrame(hitFrame);
                }
            }
        }
        // The swing ends once the counter reaches the pattern's total length, which also resets
        // the synced flag.
        if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
            clearPendingAttack();
        }
    }

    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = lockedAttackTarget;
        // The hit counts only if the locked target is alive, not downed, inside the pattern's
        // hitbox for this frame, still targetable, and actually took damage; particles and
        // knockback need all of these.
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && this.method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }
    }

    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        // A multiplier of exactly 1 uses the plain attack with no base change.
        if (damageMultiplier == 1.0F) { return this.method_6121(target); }
        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        // Without an attack damage attribute there is nothing to scale, so the plain attack is
        // used.
        if (attackDamage == null) { return this.method_6121(target); }
        // Scale the base attack damage for this hit only, then restore it.
        double original = attackDamage.method_6201();
        // The finally block restores the base even if the attack throws. Example: a base of 12.0
        // with the 1.3 multiplier attacks with a base of 15.6, then goes back to 12.0; modifiers
        // on the attribute still apply on top.
        attackDamage.method_6192(original * damageMultiplier);
        try {
            return this.method_6121(target);
        } finally {
            attackDamage.method_6192(original);
        }
    }

    private void startDelayedAttack(class_1309 target) {
        // Refuses while a swing is running so a second call cannot restart it and reset its
        // counter.
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned()
                || bondcraft$isStayMode() || this.isAttacking) { return; }
        this.currentAttackPattern = DOMINUS_GRAELION_CRUSH;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        this.field_6011.method_12778(ATTACKING, true);
        // Also swings the main hand alongside the synced attack flag.
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() { return isAttacking; }

    /**
     * Undoes everything startDelayedAttack set, including the synced flag the client animation
     * reads.
     */
    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
        this.field_6011.method_12778(ATTACKING, false);
    }

    protected void tickOwnerFollowAndTargets() {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // Server-only, and only for a bonded mob whose owner is loaded in this world; otherwise
        // nothing happens.
        if (this.method_37908().field_9236 || !bondcraft$isTamed() || ownerUuid == null) { return; }
        class_1657 owner = this.method_37908().method_18470(ownerUuid);
        if (owner == null) { return; }
        // Prefers whoever attacked the owner over whoever the owner last attacked; each must be
        // alive and pass method_18395, so the owner and same-owner mobs are never chosen.
        class_1309 revenge = owner.method_6065();
        class_1309 attack = owner.method_6052();
        if (revenge != null && revenge.method_5805() && this.method_18395(revenge)) {
            this.method_5980(revenge);
        } else if (attack != null && attack.method_5805() && this.method_18395(attack)) {
            this.method_5980(attack);
        }
        // While it has a live target, following is skipped so combat is not interrupted.
        if (this.method_5968() != null && this.method_5968().method_5805()) { return; }
        // d is the squared distance, so thresholds are squared too: 144 is 12 blocks. Example:
        // owner 8 blocks away gives d = 64; with a follow distance of 6 (36), 64 > 36 so it walks.
        // Between the stop and follow distances nothing changes.
        double d = this.method_5858(owner);
        double follow = BondFollowDistances.followDistance(this);
        double stop = BondFollowDistances.stopDistance(this);
        // Teleport when more than 12 blocks away, otherwise walk towards the owner.
        if (d > 144.0D) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
            this.method_5942().method_6340();
        } else if (d > follow * follow) {
            class_243 pos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.0D);
        } else if (d <= stop * stop) {
            this.method_5942().method_6340();
        }
    }

    private void enforceStayMode() {
        // Runs every tick in stay mode: cancels the swing, the target (server only) and the path,
        // and zeroes horizontal velocity while keeping vertical so the mob can still fall.
        clearPendingAttack();
        if (!this.method_37908().field_9236) { this.method_5980(null); }
        this.method_5942().method_6340();
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
    }

    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        // With no owner set, no player counts as the owner.
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    private void updateMaxHealthForTamedState(String source) {
        // Bonded mobs take their stats from BondStatGrowth; wild ones get the wild maximum, and
        // current health above it is cut down to it.
        if (bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
            return;
        }
        class_1324 maxHealth = this.method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            maxHealth.method_6192(WILD_MAX_HEALTH);
            if (this.method_6032() > WILD_MAX_HEALTH) { this.method_6033((float) WILD_MAX_HEALTH); }
        }
    }

    /**
     * Accessors over synced data; the setters only clamp the timers to zero or more and wrap a
     * null UUID as an empty optional.
     */
    @Override public boolean bondcraft$isTamed() { return this.field_6011.method_12789(TAMED); }
    @Override public UUID bondcraft$getOwnerUuid() { return this.field_6011.method_12789(OWNER_UUID).orElse(null); }
    @Override public void bondcraft$setTamed(boolean tamed) { this.field_6011.method_12778(TAMED, tamed); }
    @Override public void bondcraft$setOwnerUuid(UUID ownerUuid) { this.field_6011.method_12778(OWNER_UUID, Optional.ofNullable(ownerUuid)); }
    @Override public boolean bondcraft$isStayMode() { return this.field_6011.method_12789(STAY_MODE); }
    @Override public void bondcraft$setStayMode(boolean stayMode) { this.field_6011.method_12778(STAY_MODE, stayMode); }
    @Override public boolean bondcraft$isDowned() { return this.field_6011.method_12789(DOWNED); }
    @Override public void bondcraft$setDowned(boolean downed) { this.field_6011.method_12778(DOWNED, downed); }
    @Override public int bondcraft$getRecoverTimer() { return this.field_6011.method_12789(RECOVER_TIMER); }
    @Override public void bondcraft$setRecoverTimer(int ticks) { this.field_6011.method_12778(RECOVER_TIMER, Math.max(0, ticks)); }
    @Override public int bondcraft$getDownImmunityTimer() { return this.field_6011.method_12789(DOWN_IMMUNITY_TIMER); }
    @Override public void bondcraft$setDownImmunityTimer(int ticks) { this.field_6011.method_12778(DOWN_IMMUNITY_TIMER, Math.max(0, ticks)); }
    @Override public boolean bondcraft$isReserveMode() { return this.field_6011.method_12789(RESERVE_MODE); }
    /**
     * Also sets the noclip flag at once instead of waiting for the next tick.
     */
    @Override public void bondcraft$setReserveMode(boolean reserveMode) { this.field_6011.method_12778(RESERVE_MODE, reserveMode); this.field_5960 = reserveMode; }
    @Override public UUID bondcraft$getAllyId() { return this.field_6011.method_12789(ALLY_ID).orElse(null); }
    @Override public void bondcraft$setAllyId(UUID allyId) { this.field_6011.method_12778(ALLY_ID, Optional.ofNullable(allyId)); }
    @Override public int bondcraft$getHurtHighlightTicks() { return this.field_6011.method_12789(HURT_HIGHLIGHT_TICKS); }
    @Override public void bondcraft$setHurtHighlightTicks(int ticks) { this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks); }

    @Override
    public void bondcraft$fixDimensions(String source) {
        // Forces the standing pose, recomputes dimensions and rebuilds the bounding box at the
        // current position from method_18377, so the 2.6 by 4.2 box takes effect immediately.
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076)
                .method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    /**
     * Health bar placement and width are fixed for this mob regardless of the entity passed in.
     */
    @Override public float bondcraft$getHealthBarYOffset(class_1309 entity) { return 10.35F; }
    @Override public float bondcraft$getHealthBarWidthScale(class_1309 entity) { return 2.2F; }
    /**
     * A squared range of 256 is 16 blocks.
     */
    @Override public double bondcraft$getWildTargetClearRangeSqr() { return 256.0D; }
    @Override public boolean bondcraft$isWildPlayerAggressive() { return true; }

    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        // Keeps the larger of the remaining and the new stun, so a short stun never cuts a longer
        // one short.
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    @Override public boolean bondcraft$isHurtStunned() { return hurtStunTicks > 0; }
    @Override public String bondcraft$getPassiveNameKey() { return "passive.bondcraft.dominion_field.name"; }
    @Override public String bondcraft$getPassiveEffectKey() { return "passive.bondcraft.dominion_field.effect"; }
    @Override public String bondcraft$getWildAbilityEffectKey() { return "ability.bondcraft.dominus_graelion_ancient_stone_shell.wild.effect"; }
    @Override public String bondcraft$getBondAbilityEffectKey() { return "ui.bondcraft.none"; }
    @Override public int bondcraft$getLevel() { return bondLevel; }
    @Override public int bondcraft$getExp() { return bondExp; }
    @Override public int bondcraft$getRequiredExp() { return bondRequiredExp; }

    @Override
    public void bondcraft$addExp(int amount) {
        // Non-positive amounts and mobs at max level gain nothing.
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) { return; }
        bondExp += amount;
        // At most one level per call, and any exp over the threshold is dropped. Example: 90 of
        // 100 plus 25 gives 115, so the level rises by one, exp resets to 0 and the threshold
        // grows by the increment.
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
        // Clamped into the allowed range; exp is zeroed at max level while required exp is left
        // unchanged.
        bondLevel = BondLeveling.clampLevel(level);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) { bondExp = 0; }
    }

    /**
     * Exp is forced to 0 at max level and is never negative; required exp is at least 1.
     */
    @Override public void bondcraft$setExp(int exp) { bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp); }
    @Override public void bondcraft$setRequiredExp(int requiredExp) { bondRequiredExp = Math.max(1, requiredExp); }
    /**
     * Bonded base values for the stat helpers; the bonded max health differs from the wild value.
     */
    @Override public double bondcraft$getBaseMaxHealth() { return BONDED_MAX_HEALTH; }
    @Override public double bondcraft$getBaseAttackDamage() { return BASE_ATTACK_DAMAGE; }
    @Override public double bondcraft$getBaseArmor() { return BASE_ARMOR; }
    @Override public double bondcraft$getBaseMovementSpeed() { return BASE_MOVEMENT_SPEED; }
    @Override public double bondcraft$getBaseKnockbackResistance() { return BASE_KNOCKBACK_RESISTANCE; }
    @Override public BondMobClass bondcraft$getMobClass() { return BondMobClass.LARGE_BOSS; }
    @Override public Set<BondMobType> bondcraft$getMobTypes() { return Set.of(BondMobType.GOLEM); }

    @Override protected class_3414 method_5994() { return class_3417.field_21077; }
    @Override protected class_3414 method_6011(class_1282 damageSource) { return class_3417.field_14658; }
    @Override protected class_3414 method_6002() { return class_3417.field_15026; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            // Priority: the synced attack flag first, then walking, then idle, so the attack
            // animation plays even while the mob moves.
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin()
                        .then("BC_021_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_021_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_021_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /**
     * Extends the base melee goal but only starts the delayed swing; damage is dealt later by the
     * entity's hit frames, not by this goal.
     */
    private static class DominusGraelionMeleeAttackGoal extends class_1366 {
        private final DominusGraelionEntity graelion;

        DominusGraelionMeleeAttackGoal(DominusGraelionEntity graelion,
                                       double speedModifier,
                                       boolean followingTargetEvenIfNotSeen) {
            super(graelion, speedModifier, followingTargetEvenIfNotSeen);
            this.graelion = graelion;
        }

        @Override
        protected int method_28349() {
            // The cooldown between swings comes from the pattern.
            return DOMINUS_GRAELION_CRUSH.cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // No new swing starts while one is running or while the mob is stunned from being
            // hurt.
            if (graelion.isAttackInProgress() || graelion.bondcraft$isHurtStunned()) { return; }
            // In reach and cooled down: reset the cooldown, then start the swing on the entity.
            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                graelion.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            // Reach comes from the pattern and the target's size rather than from the default goal
            // formula.
            return BondMeleeHitbox.startReachSqr(DOMINUS_GRAELION_CRUSH, target);
        }
    }
}
