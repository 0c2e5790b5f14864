/*
 * A tameable spirit mob that fights with a timed melee pattern. Once bonded with a certificate
 * item, it follows its owner, takes up the owner's targets and heals nearby allied bonded mobs at
 * intervals. Each call to method_5773 does the shared upkeep first: reserve sync, a one-time
 * dimension reset, timer countdowns and downed recovery. It then returns early for the downed,
 * reserve and stay modes before melee, healing aura and follow logic run. Tamed, owner, mode and
 * timer flags live in tracked data registered in method_5693, while bond level, experience and
 * attack progress are plain fields. The custom melee goal only starts an attack; damage lands
 * later, on hit-frame ticks, against the target locked when the attack began.
 */
package com.tordetro.bondcraft;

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
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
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
import net.minecraft.class_5425;
import net.minecraft.class_5819;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SylphoraEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondLevelEntity,
        BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondEvolutionInfo, BondWildPlayerAggression {
    /**
     * Applied as the attribute default in createAttributes and re-applied by
     * updateMaxHealthForTamedState whenever the mob is not tamed.
     */
    protected static final double WILD_MAX_HEALTH = 36.0D;
    /**
     * Handed out through bondcraft$getBaseMaxHealth; the tamed branch of
     * updateMaxHealthForTamedState leaves health to BondStatGrowth instead of using
     * WILD_MAX_HEALTH.
     */
    protected static final double BONDED_MAX_HEALTH = 24.0D;
    protected static final double BASE_ATTACK_DAMAGE = 2.0D;
    protected static final double BASE_ARMOR = 1.0D;
    protected static final double BASE_MOVEMENT_SPEED = 0.25D;
    protected static final double BASE_KNOCKBACK_RESISTANCE = 0.1D;//ノックバック
    protected static final double FOLLOW_ATTACK_RANGE = 16.0D;
    protected static final double HEAL_AURA_RANGE = 8.0D;
    /**
     * Passed to BondTypeSynergyHelper.isPassiveIntervalTick through the overridable getter, so the
     * heal aura fires only on ticks that helper accepts for this interval.
     */
    protected static final int HEAL_AURA_INTERVAL_TICKS = 160;
    protected static final float HEAL_AURA_AMOUNT = 4.0F;
    /**
     * Checked in canVerdantWhisperHeal only after the full-health test, so the builder flags
     * decide who among the injured entities in range is healed.
     */
    protected static final BondPassiveAuraTargetRules VERDANT_WHISPER_TARGET_RULES = BondPassiveAuraTargetRules.builder()//Sylphoraの範囲回復対象
            .onlyAlliedBondMobs()
            .excludePlayers()
            .excludeSelf()
            .excludeSameLineage()
            .excludeOwner()
            .excludeDowned()
            .requiresBonded()
            .build();

    static final float HITBOX_WIDTH = 0.8F;//Sylphoraの当たり判定
    static final float HITBOX_HEIGHT = 1.4F;
    private static final float EYE_HEIGHT = 1.05F;

    /**
     * Returned by bondcraft$getMeleeAttackPattern; the goal reads its cooldownTicks(),
     * tickMeleeAttack ends the attack at totalAnimTicks(), and each HitFrame is matched against
     * attackAnimTicks by its tick().
     */
    protected static final AttackPattern SYLPHORA_TOUCH = new AttackPattern(
            "sylphora_touch",//近接攻撃パターン
            "fallback/swing",
            1.6D,
            5,
            18,
            30,
            List.of(new HitFrame(9, 1.0F, 0.10D, 0.02D, 0.0D))
    );

    /**
     * Every key below must be given a default in method_5693 before any getter or setter reads it,
     * since the bondcraft$ accessors go straight to field_6011.
     */
    private static final class_2940<Boolean> TAMED = class_2945.method_12791(SylphoraEntity.class, class_2943.field_13323);//おとなしいこたちにするためのテイム
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(SylphoraEntity.class, class_2943.field_13313);//テイムする用のオーナー概念
    /**
     * Set to 20 on every damage path in method_5643 and lowered by one per tick in method_5773
     * until it reaches 0.
     */
    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(SylphoraEntity.class, class_2943.field_13327);//被ダメージ強調表示の残りtick
    private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(SylphoraEntity.class, class_2943.field_13323);//待機モード
    private static final class_2940<Boolean> DOWNED = class_2945.method_12791(SylphoraEntity.class, class_2943.field_13323);
    /**
     * The two timer setters clamp to 0 or more, so BondDownable can subtract freely without
     * storing negative ticks.
     */
    private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(SylphoraEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(SylphoraEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(SylphoraEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(SylphoraEntity.class, class_2943.field_13313);//仲間識別用のID
    /**
     * Level and experience are not tracked data; only method_5652 and method_5749 persist them,
     * under the Bondcraft keys.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * Attack state set together by startDelayedAttack and reset together by clearPendingAttack;
     * isAttacking true with a null pattern is treated as no attack in tickMeleeAttack.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks = 0;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking = false;
    /**
     * Stun ticks only grow via bondcraft$startHurtReaction, which keeps the larger value, and drop
     * by one per tick while movement is damped.
     */
    private int hurtStunTicks = 0;
    /**
     * Not saved, so every freshly loaded or spawned instance runs BondEntityDimensions.reset once
     * on its first tick, on client and server alike.
     */
    private boolean bondcraftDimensionsFixed = false;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);//アニメーション用キャッシュ

    public SylphoraEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    /**
     * Registers defaults for every tracked key; untamed, ownerless, not downed, not reserved and
     * with all timers at 0.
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
     * Registers vanilla AI goals; melee attacks use a custom goal with pattern-based timing.
     */
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        // Priority 2 runs the custom goal, which uses the pattern cooldown and starts delayed
        // attacks instead of hitting on contact.
        this.field_6201.method_6277(2, new SylphoraMeleeAttackGoal(this, 1.0D, false));// クールタイムも登録
        this.field_6201.method_6277(6, new class_1394(this, 0.8D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Default attributes start from the wild values; bonding later replaces max health through
     * updateMaxHealthForTamedState.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)//防御力
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 0.0D);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    /**
     * Despawn decisions ignore the distance argument and are delegated entirely to
     * BondCraftSpawnRules.
     */
    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    /**
     * The same fixed box is used for every pose, which bondcraft$fixDimensions relies on when it
     * rebuilds the bounding box.
     */
    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    /**
     * Spawn predicate in the registered signature; it only forwards to canSpawn, which widens the
     * level type to class_1936.
     */
    public static boolean checkSylphoraSpawnRules(
            class_1299<SylphoraEntity> entityType,
            class_5425 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return canSpawn(entityType, level, spawnType, pos, random);
    }

    public static boolean canSpawn(
            class_1299<SylphoraEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
    class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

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

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Tame data must load before updateMaxHealthForTamedState below, because that method
        // branches on bondcraft$isTamed.
        this.bondcraft$loadTameData(tag);
        this.bondcraft$loadAllyIdentityData(tag);
        this.bondcraft$loadStayModeData(tag);
        this.bondcraft$loadDownedData(tag);
        this.bondcraft$loadReserveModeData(tag);
        // Missing keys fall back to defaults. A missing required-exp value is derived from the
        // level just loaded, so that line must stay after the level line; stored values are
        // clamped to at least 0 for exp and at least 1 for required exp.
        this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp") ? Math.max(1, tag.method_10550("BondcraftRequiredExp")) : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // At max level, experience is forced to 0 so that stored progress cannot outlive the cap,
        // matching bondcraft$setLevel and bondcraft$setExp.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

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

        class_1799 stack = player.method_5998(hand);

        class_1792 bondCertificateItem = this.bondcraft$getBondCertificateItem();

        if (bondCertificateItem != null && stack.method_31574(bondCertificateItem)) {
            // The contract runs on the server only. The method still returns field_5812 on both
            // sides below, so the client also treats the click as handled.
            if (!this.method_37908().field_9236) {
                // A second contract never changes ownership; the player only gets a message, which
                // differs depending on whether they are the current owner.
                if (this.bondcraft$isTamed()) {
                    player.method_43496(
                            class_2561.method_43471(isOwner(player)
                                    ? "message.bondcraft.contract.already_tamed"
                                    : "message.bondcraft.contract.not_owner")
                    );
                    return class_1269.field_5812;
                }

                // A full party rejects the contract before any state changes, so the certificate
                // is not consumed.
                if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                    player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                    return class_1269.field_5812;
                }

                // setTamed must come before updateMaxHealthForTamedState, or the wild branch would
                // run and reset health to the wild maximum.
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

                // Clearing the target and stopping navigation drops any pursuit from before the
                // contract, which could otherwise continue against the new owner.
                this.method_5980(null);
                this.method_5942().method_6340();

                // The certificate is consumed only when the player's field_7477 ability flag is
                // off.
                if (!player.method_31549().field_7477) {
                    stack.method_7934(1);
                }

                player.method_43496(
                        class_2561.method_43469("message.bondcraft.contract.success", BondMobNames.displayName(this))
                );
            }

            return class_1269.field_5812;
        }

        return super.method_5992(player, hand);
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        if (this.bondcraft$isDowned()) {
            return false;
        }
        // The adjusted amount is what the immunity and down checks and the superclass call all
        // see.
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

    @Override
    public void method_6025(float amount) {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    @Override
    public boolean method_18395(class_1309 target) {
        if (BondDownedTargeting.isDownedTarget(target)) {
            return false;
        }
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode()) {
            return false;
        }

        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        if (this.bondcraft$isTamed()
                && target instanceof class_1657 player
                && this.isOwner(player)) {
            return false;
        }

        if (this.bondcraft$isTamed()
                && target instanceof BondTameable bondTameable
                && this.bondcraft$hasSameOwner(bondTameable)) {
            return false;
        }

        return super.method_18395(target);
    }

    @Override
    public boolean method_5722(class_1297 entity) {
        if (this.bondcraft$isTamed()
                && entity instanceof class_1657 player
                && this.isOwner(player)) {
            return true;
        }

        if (this.bondcraft$isTamed()
                && entity instanceof BondTameable bondTameable
                && this.bondcraft$hasSameOwner(bondTameable)) {
            return true;
        }

        return super.method_5722(entity);
    }

    @Override
    public void method_5773() {
        if (!this.method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // field_5960 is reapplied from the reserve flag every tick, alongside
        // bondcraft$setReserveMode, so the two cannot drift apart.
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

        // Timers tick and recovery is checked before the downed test, so a mob that recovers this
        // tick resumes normal behavior in the same tick.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed and reserve modes both drop any half-finished attack pattern, so no hit frame
        // fires after the mob leaves play.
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

        // Invalid and downed targets are cleared before melee runs, so a locked target that became
        // invalid is also refused by method_18395 in applyAttackHitFrame.
        BondWildTargeting.clearInvalidTarget(this);
        BondDownedTargeting.clearDownedTarget(this);
        this.tickMeleeAttack();
        this.tickVerdantWhisper();
        this.tickOwnerFollowAndTargets();
    }

    /**
     * The counter increments before frames are checked, so the first tick after startDelayedAttack
     * counts as 1; a frame whose tick() is 9 fires on the ninth tick. Damage is applied on the
     * server only, but both sides advance and clear the pattern once totalAnimTicks() is reached.
     */
    private void tickMeleeAttack() {
        if (!this.isAttacking || this.currentAttackPattern == null) {
            return;
        }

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

    /**
     * Heals only on the server, only on accepted interval ticks, and only while tamed and not
     * downed; an owner UUID and a server level are also required, because each healed target is
     * saved under the owner.
     */
    private void tickVerdantWhisper() {
        if (this.method_37908().field_9236
                || !BondTypeSynergyHelper.isPassiveIntervalTick(this, this.bondcraft$getHealAuraIntervalTicks())
                || !this.bondcraft$isTamed()
                || this.bondcraft$isDowned()) {
            return;
        }

        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        if (ownerUuid == null || !(this.method_37908() instanceof class_3218 serverLevel)) {
            return;
        }

        // The search box is this mob's bounding box expanded by the range after synergy
        // adjustment, so the reach is measured from the box edges, not the center.
        class_238 area = this.method_5829().method_1014(
                BondTypeSynergyHelper.applyPassiveAuraRange(this, this.bondcraft$getHealAuraRange())
        );
        for (class_1309 target : this.method_37908().method_8390(class_1309.class, area, this::canVerdantWhisperHeal)) {
            target.method_6025(this.bondcraft$getHealAuraAmount());
            BondPartyManager.syncAllyHealth(target, "verdant_whisper");
            // Healed targets are also written to the owner's party saved data, so the new health
            // persists for reserved allies.
            BondPartySavedData.get(serverLevel).saveReservedAlly(ownerUuid, target, "verdant_whisper");
        }
    }

    /**
     * Targets already at or above max health are skipped before the rule check, which avoids
     * needless syncs and saves.
     */
    private boolean canVerdantWhisperHeal(class_1309 target) {
        if (target.method_6032() >= target.method_6063()) {
            return false;
        }

        return BondPassiveAuraTargeting.canTarget(this, target, VERDANT_WHISPER_TARGET_RULES);
    }

    /**
     * Server-only and only while tamed with an owner who is present in this level, looked up by
     * UUID each tick.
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

        class_1309 ownerAttackTarget = owner.method_6052();
        class_1309 ownerRevengeTarget = owner.method_6065();

        // The owner's revenge target takes priority over the owner's own attack target, and either
        // is adopted only if alive and accepted by method_18395.
        if (ownerRevengeTarget != null && ownerRevengeTarget.method_5805() && this.method_18395(ownerRevengeTarget)) {
            this.method_5980(ownerRevengeTarget);
        } else if (ownerAttackTarget != null && ownerAttackTarget.method_5805() && this.method_18395(ownerAttackTarget)) {
            this.method_5980(ownerAttackTarget);
        }

        // While fighting a live target, following is skipped so the melee goal keeps control of
        // navigation.
        if (this.method_5968() != null && this.method_5968().method_5805()) {
            return;
        }

        double distanceSqr = this.method_5858(owner);
        double followDistance = BondFollowDistances.followDistance(this);
        double stopDistance = BondFollowDistances.stopDistance(this);

        // Beyond 12 blocks the mob is moved straight to the owner instead of pathing
        if (distanceSqr > 144.0D) {
            class_243 followPos = BondFollowDistances.followPosition(this, owner);
            this.method_5859(followPos.field_1352, followPos.field_1351, followPos.field_1350);
            this.method_5942().method_6340();
        } else if (distanceSqr > followDistance * followDistance) {
            class_243 followPos = BondFollowDistances.followPosition(this, owner);
            this.method_5942().method_6337(followPos.field_1352, followPos.field_1351, followPos.field_1350, 1.0D);
        } else if (distanceSqr <= stopDistance * stopDistance) {
            this.method_5942().method_6340();
        }
    }

    /**
     * Returns false while there is no owner, so an untamed mob never treats any player as its
     * owner.
     */
    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * Runs every tick in stay mode. It cancels attacks and navigation and zeroes horizontal
     * velocity while keeping the vertical component, so the mob still falls.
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
     * Uses the same guards as method_18395, so the goal cannot start a pattern in reserve, downed
     * or stay mode; method_6104 plays the main-hand swing at the start, not on impact.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode()) {
            return;
        }
        this.currentAttackPattern = this.bondcraft$getMeleeAttackPattern();
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return this.isAttacking;
    }

    /**
     * Checks are short-circuited so that doPatternHurtTarget runs last: damage is dealt only if
     * the target is alive, not downed, inside the pattern hitbox and still attackable, and
     * particles and knockback follow only a successful hit.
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

    private void clearPendingAttack() {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
    }

    /**
     * A multiplier of exactly 1.0 uses the plain attack. Otherwise the attack-damage base is
     * scaled for the single call and restored in finally even if the attack throws: a base of 2.0
     * with multiplier 1.5 hits with 3.0 and is then set back to 2.0.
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

    /**
     * Tamed mobs get their stats from BondStatGrowth. Wild mobs get max health reset to the wild
     * value, and health is clamped down if it exceeds it, so a wild mob at 40 drops to 36.
     */
    private void updateMaxHealthForTamedState(String source) {
        if (this.bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
            return;
        }

        class_1324 maxHealth = this.method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            double wildMaxHealth = this.bondcraft$getWildMaxHealth();
            maxHealth.method_6192(wildMaxHealth);
            if (this.method_6032() > wildMaxHealth) {
                this.method_6033((float) wildMaxHealth);
            }
        }

    }

    /**
     * Protected hooks that the rest of the class reads instead of the constants directly, so a
     * subclass can change the certificate, attack pattern, wild health and aura values.
     */
    protected class_1792 bondcraft$getBondCertificateItem() {
        return ModItems.SYLPHORA_BOND_CERTIFICATE;
    }

    protected AttackPattern bondcraft$getMeleeAttackPattern() {
        return SYLPHORA_TOUCH;
    }

    protected double bondcraft$getWildMaxHealth() {
        return WILD_MAX_HEALTH;
    }

    protected double bondcraft$getHealAuraRange() {
        return HEAL_AURA_RANGE;
    }

    protected int bondcraft$getHealAuraIntervalTicks() {
        return HEAL_AURA_INTERVAL_TICKS;
    }

    protected float bondcraft$getHealAuraAmount() {
        return HEAL_AURA_AMOUNT;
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
     * Sets field_5960 immediately as well, so the change applies before the next tick reapplies it
     * from the tracked flag.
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
        return entity.method_17682() + 0.95F;
    }

    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 256.0D;
    }

    @Override
    public boolean bondcraft$isWildPlayerAggressive() {
        return false;
    }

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
        return "passive.bondcraft.verdant_whisper.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.verdant_whisper.effect";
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

    @Override
    public void bondcraft$setLevel(int level) {
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
            this.bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp) {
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
        return BondMobClass.MEDIUM;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.SPIRIT);
    }

    @Override
    public String bondcraft$getEvolutionTargetId() {
        return "sylphora_bloom";
    }

    @Override
    public String bondcraft$getEvolutionTargetNameKey() {
        return "entity.bondcraft.sylphora_bloom";
    }

    @Override
    protected class_3414 method_5994() {
        return null;//鳴き声なし
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_38369;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_38367;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            state.setAndContinue(RawAnimation.begin().thenLoop("BC_013_Idle&Walk"));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Melee goal that leaves damage to the entity: it gates on the pattern cooldown and reach,
     * then hands the target to startDelayedAttack for hit-frame timing.
     */
    private static class SylphoraMeleeAttackGoal extends class_1366 {
        private final SylphoraEntity sylphora;

        SylphoraMeleeAttackGoal(SylphoraEntity sylphora, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(sylphora, speedModifier, followingTargetEvenIfNotSeen);
            this.sylphora = sylphora;
        }

        @Override
        protected int method_28349() {
            return this.sylphora.bondcraft$getMeleeAttackPattern().cooldownTicks();
        }

        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            // No new pattern starts while one is running or while stunned, so patterns never
            // overlap and a stun delays the next attack.
            if (this.sylphora.isAttackInProgress() || this.sylphora.bondcraft$isHurtStunned()) {
                return;
            }
            // Within reach and with the inherited cooldown ready, the cooldown is reset before the
            // attack starts, so the next start waits a full cooldownTicks().
            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                this.sylphora.startDelayedAttack(target);
            }
        }

        @Override
        protected double method_6289(class_1309 target) {
            // Reach is computed from the current pattern and the target, so a subclass pattern
            // changes where attacks begin.
            return BondMeleeHitbox.startReachSqr(this.sylphora.bondcraft$getMeleeAttackPattern(), target);
        }
    }
}
