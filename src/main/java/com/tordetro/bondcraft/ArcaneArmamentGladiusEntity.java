/*
 * Implements a bondable mob that fights at range by launching a slash projectile and can be bonded
 * to a player with a certificate item. Ownership, mode flags, downed timers and the attack flag
 * live in tracked data entries given defaults in method_5693, while level and experience are plain
 * fields saved to and read from the tag. Each tick, method_5773 counts down timers, then stops
 * early when the mob is downed, in reserve or staying, and otherwise runs targeting, the attack
 * swing and owner following. The nested goal starts attacks and tickRangedAttack carries them
 * through. The static applyAncientAssaultDeployment lets a nearby gladius raise the damage of
 * other bonded mobs that share its owner.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;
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

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ArcaneArmamentGladiusEntity extends class_1314 implements
		GeoEntity,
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
	 * Health used while unbonded: createAttributes sets it as the default, and
	 * updateMaxHealthForTamedState restores it whenever the mob is not tamed.
	 */
	private static final double WILD_MAX_HEALTH = 68.0D;
	/**
	 * Base health handed to the stat growth code once bonded, lower than the wild value.
	 */
	private static final double BONDED_MAX_HEALTH = 38.0D;
	private static final double BASE_ATTACK_DAMAGE = 6.0D;
	private static final double BASE_ARMOR = 3.0D;
	private static final double BASE_MOVEMENT_SPEED = 0.25D;
	private static final double BASE_KNOCKBACK_RESISTANCE = 0.15D;
	private static final double BASE_ATTACK_KNOCKBACK = 0.1D;

	private static final double FOLLOW_ATTACK_RANGE = 16.0D;
	/**
	 * The goal stops and may attack only within this distance, compared squared: 12 * 12 = 144
	 * against method_5858.
	 */
	private static final double ATTACK_RANGE = 12.0D;

	private static final int WINDUP_TICKS = 8;
	/**
	 * Attack timeline in ticks: the server fires the projectile when the swing counter reaches 10,
	 * and the swing clears at 20. The 30-tick cooldown is counted from the start of the swing, so
	 * attacks begin about every 30 ticks.
	 */
	private static final int HIT_TICK = 10;
	private static final int TOTAL_ANIM_TICKS = 20;
	private static final int COOLDOWN_TICKS = 30;
	/**
	 * Speed and spread passed to method_7485 when aiming the projectile.
	 */
	private static final float PROJECTILE_SPEED = 0.85F;
	private static final float PROJECTILE_INACCURACY = 0.15F;
	/**
	 * Aura radius before BondTypeSynergyHelper scales it; isAncientAssaultTarget squares the
	 * scaled value, so an unscaled 8 gives a squared limit of 64.
	 */
	private static final double SUPPORT_AURA_RANGE = 8.0D;
	/**
	 * A 10% raise: a hit of 6.0 becomes 6.6 when the aura applies.
	 */
	private static final double ASSAULT_DAMAGE_MULTIPLIER = 1.10D;
	private static final int AURA_INTERVAL_TICKS = 40;
	/**
	 * Package-visible box size; method_18377 returns it for every pose.
	 */
	static final float HITBOX_WIDTH = 1.2F;
	static final float HITBOX_HEIGHT = 2.3F;
	private static final float EYE_HEIGHT = 1.8F;

	/**
	 * Aura filter: only bonded allied mobs, and never this gladius, its owner, players, wild or
	 * downed mobs, or mobs of the same species or lineage.
	 */
	private static final BondPassiveAuraTargetRules ANCIENT_ASSAULT_TARGET_RULES =
			BondPassiveAuraTargetRules.builder()
					.onlyAlliedBondMobs()
					.excludeSelf()
					.excludeOwner()
					.excludeWildMobs()
					.excludePlayers()
					.excludeDowned()
					.excludeSameSpecies()
					.excludeSameLineage()
					.requiresBonded()
					.build();

	/**
	 * One tracked entry per synced flag, timer or id; each gets its default in method_5693 before
	 * any read.
	 */
	private static final class_2940<Boolean> TAMED =
			class_2945.method_12791(ArcaneArmamentGladiusEntity.class, class_2943.field_13323);

	private static final class_2940<Optional<UUID>> OWNER_UUID =
			class_2945.method_12791(ArcaneArmamentGladiusEntity.class, class_2943.field_13313);

	private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
			class_2945.method_12791(ArcaneArmamentGladiusEntity.class, class_2943.field_13327);

	private static final class_2940<Boolean> STAY_MODE =
			class_2945.method_12791(ArcaneArmamentGladiusEntity.class, class_2943.field_13323);

	private static final class_2940<Boolean> DOWNED =
			class_2945.method_12791(ArcaneArmamentGladiusEntity.class, class_2943.field_13323);

	private static final class_2940<Integer> RECOVER_TIMER =
			class_2945.method_12791(ArcaneArmamentGladiusEntity.class, class_2943.field_13327);

	private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
			class_2945.method_12791(ArcaneArmamentGladiusEntity.class, class_2943.field_13327);

	private static final class_2940<Boolean> RESERVE_MODE =
			class_2945.method_12791(ArcaneArmamentGladiusEntity.class, class_2943.field_13323);

	private static final class_2940<Optional<UUID>> ALLY_ID =
			class_2945.method_12791(ArcaneArmamentGladiusEntity.class, class_2943.field_13313);

	/**
	 * Mirrors isAttacking so that the animation controller, which reads this entry, sees attacks
	 * started on the server.
	 */
	private static final class_2940<Boolean> ATTACKING =
			class_2945.method_12791(ArcaneArmamentGladiusEntity.class, class_2943.field_13323);

	/**
	 * Progression is kept outside tracked data and persisted under the Bondcraft* tag keys.
	 */
	private int bondLevel = BONDCRAFT_MIN_LEVEL;
	private int bondExp = BONDCRAFT_INITIAL_EXP;
	private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

	/**
	 * Ticks since the current swing began; clearPendingAttack resets it to 0.
	 */
	private int attackAnimTicks;
	private int attackCooldownTicks;
	/**
	 * Target captured when the swing starts, so the shot aims at it even if the mob's current
	 * target changes mid-swing.
	 */
	private class_1309 lockedAttackTarget;
	/**
	 * The goal and tickOwnerFollowAndTargets check this flag to avoid starting a second attack or
	 * moving during a swing.
	 */
	private boolean isAttacking;
	/**
	 * While above zero, movement is damped each tick and the goal will not start attacks.
	 */
	private int hurtStunTicks;
	/**
	 * Set after the first tick's dimension reset, so the reset runs once per instance on each
	 * side.
	 */
	private boolean bondcraftDimensionsFixed;

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public ArcaneArmamentGladiusEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
		super(entityType, level);
	}

	/**
	 * Defaults: untamed, no owner or ally id, every mode off and every timer at zero.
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
	 * Registers goals by priority, lower number first: the goal at 0 comes first, then the slash
	 * goal at 2, ahead of the goals at 6 and 8. The target selector gets one goal at 1, built with
	 * an empty class array.
	 */
	@Override
	protected void method_5959() {
		this.field_6201.method_6277(0, new class_1347(this));
		this.field_6201.method_6277(2, new GladiusSlashWaveGoal(this));
		this.field_6201.method_6277(6, new class_1394(this, 0.75D));
		this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
		this.field_6201.method_6277(8, new class_1376(this));
		this.field_6185.method_6277(1, new class_1399(this, new Class<?>[0]));
	}

	/**
	 * Wild defaults; once bonded, BondStatGrowth applies stats from the bondcraft$getBase* values
	 * instead.
	 */
	public static class_5132.class_5133 createAttributes() {
		return class_1308.method_26828()
				.method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
				.method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
				.method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
				.method_26868(class_5134.field_23724, BASE_ARMOR)
				.method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
				.method_26868(class_5134.field_23722, BASE_ATTACK_KNOCKBACK)
				.method_26868(class_5134.field_23717, FOLLOW_ATTACK_RANGE);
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
	 * Every pose uses the same box, so a change of pose never resizes it.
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
	 * Returning false here, with the empty method_5623 below, means falling never hurts this mob.
	 */
	@Override
	public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
		return false;
	}

	@Override
	protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
	}

	public static boolean canSpawn(class_1299<ArcaneArmamentGladiusEntity> entityType, class_1936 level, class_3730 spawnType, class_2338 pos, class_5819 random) {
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
		tag.method_10569("BondcraftLevel", bondLevel);
		tag.method_10569("BondcraftExp", bondExp);
		tag.method_10569("BondcraftRequiredExp", bondRequiredExp);
	}

	/**
	 * Restores data in the order it was written. Missing keys fall back to starting values, and
	 * stored values are clamped: level via BondLeveling, exp to at least 0, required exp to at
	 * least 1, so a stored 0 becomes 1. At max level, exp is forced to 0. Max health and
	 * dimensions are recomputed last because they depend on the tamed flag just loaded.
	 */
	@Override
	public void method_5749(class_2487 tag) {
		super.method_5749(tag);
		this.bondcraft$loadTameData(tag);
		this.bondcraft$loadAllyIdentityData(tag);
		this.bondcraft$loadStayModeData(tag);
		this.bondcraft$loadDownedData(tag);
		this.bondcraft$loadReserveModeData(tag);
		bondLevel = tag.method_10545("BondcraftLevel")
				? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel"))
				: BONDCRAFT_MIN_LEVEL;
		bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
		// When absent, required exp is derived from the loaded level, so bondLevel must be set
		// first.
		bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
				? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
				: BondLeveling.getRequiredExpForLevel(bondLevel);
		if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
			bondExp = 0;
		}
		updateMaxHealthForTamedState("load");
		BondEntityDimensions.reset(this, "load");
	}

	/**
	 * Stay toggling and the status display get the first chance, and any result other than
	 * field_5811 ends handling. Only the bond certificate goes on; any other item falls through to
	 * the inherited behaviour.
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

		class_1799 stack = player.method_5998(hand);

		if (!stack.method_31574(ModItems.ARCANE_ARMAMENT_GLADIUS_BOND_CERTIFICATE)) {
			return super.method_5992(player, hand);
		}

		// Bonding runs only on the server; the client skips this block and still returns
		// field_5812.
		if (!this.method_37908().field_9236) {
			// A bonded mob cannot be bonded again; the owner is told it is already bonded, and
			// anyone else is told they are not the owner.
			if (this.bondcraft$isTamed()) {
				player.method_43496(
						class_2561.method_43471(this.isOwner(player)
								? "message.bondcraft.contract.already_tamed"
								: "message.bondcraft.contract.not_owner")
				);
				return class_1269.field_5812;
			}

			// The party limit is checked before anything changes, so a full party leaves the mob
			// wild.
			if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
				player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
				return class_1269.field_5812;
			}

			// Owner and tamed flag are set before the stat update, because
			// updateMaxHealthForTamedState branches on the tamed flag.
			this.bondcraft$setOwnerUuid(player.method_5667());
			this.bondcraft$setTamed(true);
			// Makes sure an ally id exists before the mob is put into a party slot.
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
						this.method_23318() + 1.4D,
						this.method_23321(),
						6,
						0.35D,
						0.45D,
						0.35D,
						0.0D
				);
			}

			// Drops any wild target and path so the newly bonded mob stops chasing the player who
			// bonded it.
			this.method_5980(null);
			this.method_5942().method_6340();

			// The certificate is used up unless field_7477 is set on the player's abilities.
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

	/**
	 * Order matters. Downed mobs ignore all damage, sources tagged field_42250 are rejected, and
	 * then BondDownable may adjust the amount. If BondDownable says immunity should block the
	 * down, health is set to 1; if it says the mob should go down instead of dying, it is downed.
	 * Both of these paths return true without calling the inherited handler.
	 */
	@Override
	public boolean method_5643(class_1282 damageSource, float amount) {
		if (this.bondcraft$isDowned()) {
			return false;
		}

		if (damageSource.method_48789(class_8103.field_42250)) {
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

		// Only a hit the inherited handler accepts updates wild targeting, party health, the
		// 20-tick highlight and the stun.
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
	public void method_6025(float healAmount) {
		// Party health is synced after every heal so displays follow the new value.
		super.method_6025(healAmount);
		BondPartyManager.syncAllyHealth(this, "entity_heal");
	}

	/**
	 * Refusals come first: a null target, listed NPC types, downed targets, or this mob being in
	 * reserve, downed or staying. A bonded mob also spares its owner and mobs with the same owner.
	 * BondWildTargeting may then allow the target outright; otherwise the inherited rule decides.
	 */
	@Override
	public boolean method_18395(class_1309 target) {
		if (target == null) {
			return false;
		}
		if (isNpc(target)) {
			return false;
		}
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

	@Override
	public boolean method_5722(class_1297 entity) {
		// Once bonded, the owner and mobs with the same owner count as teammates; a wild mob uses
		// only the inherited rule.
		if (this.bondcraft$isTamed() && entity instanceof class_1657 player && this.isOwner(player)) {
			return true;
		}
		if (this.bondcraft$isTamed() && entity instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) {
			return true;
		}
		return super.method_5722(entity);
	}

	@Override
	public void method_5773() {
		// Reserve state is synced before the inherited tick so the copy into field_5960 below sees
		// the current value.
		if (!this.method_37908().field_9236) {
			BondPartyManager.syncReserveState(this);
		}

		super.method_5773();
		// Same assignment as bondcraft$setReserveMode, repeated each tick so field_5960 stays
		// equal to the tracked value even when that value changed elsewhere.
		this.field_5960 = this.bondcraft$isReserveMode();

		if (!this.bondcraftDimensionsFixed) {
			BondEntityDimensions.reset(this, this.method_37908().field_9236
					? "client_initial_tick"
					: "server_initial_tick");
			this.bondcraftDimensionsFixed = true;
		}

		// These countdowns run before the early returns below, so the cooldown keeps falling even
		// while the mob is downed or in reserve.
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

		// Down timers tick and recovery is tried before the downed check, so a mob that recovers
		// this tick can act in the same tick.
		BondDownable.tickTimers(this);
		BondDownable.recoverIfReady(this);

		// Downed, reserve and stay each cancel any swing in progress and end the tick before
		// targeting, so no attack continues in those states.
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

		// Targets are cleaned up before the swing and follow logic, so both read the current
		// target.
		BondWildTargeting.clearInvalidTarget(this);
		BondWildTargeting.updateNearestPlayerTarget(this);
		BondDownedTargeting.clearDownedTarget(this);

		tickRangedAttack();
		tickAncientAssault();
		tickOwnerFollowAndTargets();
	}

	/**
	 * Advances a swing begun by startRangedAttack. Horizontal velocity is multiplied by 0.55 each
	 * tick, so the mob slows while swinging. The counter runs 1, 2, and so on; at 10 the server
	 * fires, and at 20 the swing clears. The client counts too, but only the server spawns the
	 * projectile.
	 */
	private void tickRangedAttack() {
		if (!isAttacking) {
			return;
		}

		class_1309 target = lockedAttackTarget;
		if (target != null && target.method_5805()) {
			this.method_5988().method_6226(target, 30.0F, 30.0F);
		}

		this.method_18799(this.method_18798().method_18805(0.55D, 1.0D, 0.55D));
		attackAnimTicks++;

		if (!this.method_37908().field_9236 && attackAnimTicks == HIT_TICK) {
			fireSlashWave();
		}

		if (attackAnimTicks >= TOTAL_ANIM_TICKS) {
			clearPendingAttack();
		}
	}

	/**
	 * If targeting is disabled, the whole attack is cancelled. If the target died or is no longer
	 * allowed, only the shot is skipped, and the swing still runs to tick 20.
	 */
	private void fireSlashWave() {
		class_1309 target = lockedAttackTarget;
		if (BondDownedTargeting.isTargetingDisabledForBondMob(this)) {
			BondDownedTargeting.logDisabledAction(this, "projectile.fireSlashWave", target, "ArcaneArmamentGladiusEntity");
			clearPendingAttack();
			return;
		}
		if (target == null || !target.method_5805()) {
			return;
		}
		if (!this.method_18395(target)) {
			return;
		}

		AncientSlashProjectile projectile =
				new AncientSlashProjectile(ModEntities.ANCIENT_SLASH_PROJECTILE, this.method_37908());
		projectile.method_7432(this);
		// Damage is read from the current attack attribute, so stat growth after bonding raises
		// it.
		projectile.setDamage((float) this.method_26825(class_5134.field_23721));

		// The shot starts at 55% of the mob's height (2.3 * 0.55 ≈ 1.27) and 0.75 ahead along the
		// horizontal look. A nearly vertical look has almost no horizontal part, so the constant
		// field_1353 is used instead of normalizing a near-zero vector.
		double spawnY = this.method_23318() + this.method_17682() * 0.55D;
		class_243 look = this.method_5720();
		class_243 horizontalLook = new class_243(look.field_1352, 0.0D, look.field_1350);
		class_243 forward = horizontalLook.method_1027() <= 0.0001D
				? class_243.field_1353
				: horizontalLook.method_1029().method_1021(0.75D);

		projectile.method_5814(this.method_23317() + forward.field_1352, spawnY, this.method_23321() + forward.field_1350);

		double targetAimX = target.method_23317();
		// Aims at 55% of the target's height, but never lower than 0.65: a 0.6-tall target gives
		// max(0.65, 0.33) = 0.65.
		double targetAimY = target.method_23318() + Math.max(0.65D, target.method_17682() * 0.55D);
		double targetAimZ = target.method_23321();

		// Direction is measured from the projectile's spawn point, not from the mob.
		double dx = targetAimX - projectile.method_23317();
		double dy = targetAimY - projectile.method_23318();
		double dz = targetAimZ - projectile.method_23321();

		projectile.method_7485(dx, dy, dz, PROJECTILE_SPEED, PROJECTILE_INACCURACY);
		this.method_37908().method_8649(projectile);
	}

	/**
	 * Refuses while targeting is disabled (which also clears attack state), in reserve, downed or
	 * staying, mid-swing, or on cooldown. On success it locks the target, resets the counter, sets
	 * both attack flags and starts the cooldown at once, so the 30-tick cooldown overlaps the
	 * 20-tick swing.
	 */
	private void startRangedAttack(class_1309 target) {
		if (BondDownedTargeting.isTargetingDisabledForBondMob(this)) {
			BondDownedTargeting.logDisabledAction(this, "rangedAttack.start", target, "ArcaneArmamentGladiusEntity");
			clearPendingAttack();
			return;
		}
		if (BondPartyManager.isReserve(this)) {
			return;
		}
		if (this.bondcraft$isDowned() || this.bondcraft$isStayMode()) {
			return;
		}
		if (isAttacking || attackCooldownTicks > 0) {
			return;
		}

		lockedAttackTarget = target;
		attackAnimTicks = 0;
		isAttacking = true;
		this.field_6011.method_12778(ATTACKING, true);
		attackCooldownTicks = COOLDOWN_TICKS;
		this.method_6104(class_1268.field_5808);
	}

	/**
	 * Resets swing state but leaves the cooldown running, so a cancelled attack cannot be retried
	 * at once.
	 */
	private void clearPendingAttack() {
		lockedAttackTarget = null;
		attackAnimTicks = 0;
		isAttacking = false;
		this.field_6011.method_12778(ATTACKING, false);
	}

	private void tickAncientAssault() {
		if (!this.method_37908().field_9236
				&& BondTypeSynergyHelper.isPassiveIntervalTick(this, AURA_INTERVAL_TICKS)) {
			return;
		}
	}

	/**
	 * Squares the scaled range once so the distance test compares squared values without a square
	 * root.
	 */
	private boolean isAncientAssaultTarget(class_1309 target) {
		double range = BondTypeSynergyHelper.applyPassiveAuraRange(this, SUPPORT_AURA_RANGE);
		return isAncientAssaultTarget(target, range * range);
	}

	/**
	 * A target passes only if the aura rules allow it, it is not a listed NPC type, it is neither
	 * recovering nor counting down a recover timer, and its squared distance is within range.
	 */
	private boolean isAncientAssaultTarget(class_1309 target, double supportRangeSqr) {
		if (!BondPassiveAuraTargeting.canTarget(this, target, ANCIENT_ASSAULT_TARGET_RULES)) {
			return false;
		}
		if (isNpc(target)) {
			return false;
		}
		if (target instanceof BondDownable downable
				&& (downable.bondcraft$isRecovering() || downable.bondcraft$getRecoverTimer() > 0)) {
			return false;
		}
		return this.method_5858(target) <= supportRangeSqr;
	}

	// Raises a bonded attacker's damage while a gladius of the same owner has it inside its aura.
	public static float applyAncientAssaultDeployment(class_1309 attacker, class_1309 target, float amount) {
		// Returns the amount unchanged for zero or negative damage, a missing attacker or target,
		// a client-side level, or an attacker that is not a tamed BondTameable.
		if (amount <= 0.0F
				|| attacker == null
				|| target == null
				|| !(attacker.method_37908() instanceof class_3218 serverLevel)
				|| !(attacker instanceof BondTameable attackerTameable)
				|| !attackerTameable.bondcraft$isTamed()) {
			return amount;
		}

		UUID ownerUuid = attackerTameable.bondcraft$getOwnerUuid();
		if (ownerUuid == null) {
			return amount;
		}

		// Scans every mob this owner has in the level; the first gladius whose aura covers the
		// attacker applies the multiplier once, so several gladii do not stack.
		for (class_1309 ally : BondPartyManager.collectOwnedBondMobs(serverLevel, ownerUuid)) {
			if (ally instanceof ArcaneArmamentGladiusEntity gladius && gladius.isAncientAssaultTarget(attacker)) {
				return (float) (amount * ASSAULT_DAMAGE_MULTIPLIER);
			}
		}
		return amount;
	}

	/**
	 * Server only, for a bonded mob whose owner is in this level, and never mid-swing. The owner's
	 * revenge target takes priority over its last attack target, and each must be alive and
	 * allowed by method_18395. Following runs only while there is no live target.
	 */
	private void tickOwnerFollowAndTargets() {
		UUID ownerUuid = this.bondcraft$getOwnerUuid();
		if (this.method_37908().field_9236 || !this.bondcraft$isTamed() || ownerUuid == null || isAttacking) {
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

		if (this.method_5968() != null && this.method_5968().method_5805()) {
			return;
		}

		double d = this.method_5858(owner);
		double follow = BondFollowDistances.followDistance(this);
		double stop = BondFollowDistances.stopDistance(this);

		// Beyond 12 blocks (144 squared) the mob is placed straight at the follow position. Beyond
		// the follow distance it paths there at 1.05, and within the stop distance it halts.
		// Between the stop and follow distances its current path is left alone.
		if (d > 12.0D * 12.0D) {
			class_243 pos = BondFollowDistances.followPosition(this, owner);
			this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
			this.method_5942().method_6340();
		} else if (d > follow * follow) {
			class_243 pos = BondFollowDistances.followPosition(this, owner);
			this.method_5942()
					.method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.05D);
		} else if (d <= stop * stop) {
			this.method_5942().method_6340();
		}
	}

	/**
	 * Zeroes horizontal velocity but keeps the vertical part, so a staying mob still falls; the
	 * target is dropped only on the server.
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
	 * An unbonded mob stores no owner UUID, so this is false for every player.
	 */
	private boolean isOwner(class_1657 player) {
		UUID ownerUuid = this.bondcraft$getOwnerUuid();
		return ownerUuid != null && ownerUuid.equals(player.method_5667());
	}

	/**
	 * Entity types this mob never targets and never boosts.
	 */
	private static boolean isNpc(class_1297 entity) {
		return entity instanceof NyanEntity || entity instanceof EilEntity || entity instanceof NagiEntity
				|| entity instanceof RoanEntity;
	}

	/**
	 * Bonded mobs take stats from BondStatGrowth. Unbonded ones get the wild max health back, and
	 * current health above it is lowered to 68.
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
	 * Clamped so that negative input stores 0; the down immunity setter does the same.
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
	 * Also updates field_5960 at once rather than waiting for the next tick's copy.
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
	 * Forces the field_18076 pose and rebuilds the box from method_18377 at the current position,
	 * so the box matches HITBOX_WIDTH and HITBOX_HEIGHT after load, bonding or the first tick.
	 */
	@Override
	public void bondcraft$fixDimensions(String source) {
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
		return entity.method_17682() + 0.9F;
	}

	@Override
	public double bondcraft$getWildTargetClearRangeSqr() {
		return 256.0D;
	}

	@Override
	public boolean bondcraft$isWildPlayerAggressive() {
		return true;
	}

	@Override
	public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
		// Keeps the longer stun: a 5-tick stun arriving during an 8-tick one leaves 8.
		this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
		BondHurtReaction.log(this, source, this.hurtStunTicks);
	}

	@Override
	public boolean bondcraft$isHurtStunned() {
		return this.hurtStunTicks > 0;
	}

	@Override
	public String bondcraft$getPassiveNameKey() {
		return "passive.bondcraft.ancient_assault_deployment.name";
	}

	@Override
	public String bondcraft$getPassiveEffectKey() {
		return "passive.bondcraft.ancient_assault_deployment.effect";
	}

	@Override
	public String bondcraft$getWildAbilityEffectKey() {
		return "ability.bondcraft.piercing_blade.effect";
	}

	@Override
	public String bondcraft$getBondAbilityEffectKey() {
		return "ability.bondcraft.piercing_blade.effect";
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
	 * Ignores non-positive amounts and max-level mobs. At most one level is gained per call, and
	 * extra exp is dropped: with 10 required and 4 held, adding 9 makes 13, then the level rises,
	 * exp resets to 0 and required becomes 10 plus the increment.
	 */
	@Override
	public void bondcraft$addExp(int amount) {
		if (amount <= 0 || this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
			return;
		}

		this.bondExp += amount;
		if (this.bondExp < this.bondRequiredExp) {
			return;
		}

		int oldLevel = this.bondLevel;
		this.bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, this.bondLevel + 1);
		this.bondExp = 0;
		this.bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
		// Stats grow before the party health sync so the synced values include the new max health.
		BondStatGrowth.apply(this, true, "level_up");
		BondPartyManager.syncAllyHealth(this, "level_up");
		BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
	}

	@Override
	public void bondcraft$setLevel(int level) {
		// Changes only level and, at max level, exp; the required exp is left as it was.
		this.bondLevel = BondLeveling.clampLevel(level);
		if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
			this.bondExp = 0;
		}
	}

	@Override
	public void bondcraft$setExp(int exp) {
		// At max level, exp is always stored as 0.
		this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
	}

	@Override
	public void bondcraft$setRequiredExp(int requiredExp) {
		// A required exp below 1 is stored as 1.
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
		// Set.of builds a new immutable set on each call.
		return Set.of(BondMobType.ANCIENT);
	}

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
		return class_3417.field_14904;
	}

	/**
	 * Chooses the clip each frame from the tracked ATTACKING flag rather than isAttacking, because
	 * the tracked flag is what reaches the client. The attack clip plays once; walk and idle loop.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.field_6011.method_12789(ATTACKING)) {
                state.setAndContinue(RawAnimation.begin().then("BC_036_Attack", Animation.LoopType.PLAY_ONCE));
            } else if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_036_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_036_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	/**
	 * Claims the two control flags passed to method_6265, and runs while the mob has a live target
	 * it may attack.
	 */
	private static class GladiusSlashWaveGoal extends class_1352 {
		private final ArcaneArmamentGladiusEntity gladius;

		GladiusSlashWaveGoal(ArcaneArmamentGladiusEntity gladius) {
			this.gladius = gladius;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
		}

		@Override
		public boolean method_6264() {
			class_1309 target = this.gladius.method_5968();
			// Uses the same method_18395 check as everywhere else, so stay, reserve and downed
			// states also keep this goal from starting.
			return target != null && target.method_5805() && this.gladius.method_18395(target);
		}

		/**
		 * Always turns to face the target; during a swing it does nothing more. Within 12 blocks
		 * and with line of sight, it stops and attacks once the cooldown is done and it is not
		 * stunned. Otherwise it paths toward the target at 1.05.
		 */
		@Override
		public void method_6268() {
			class_1309 target = this.gladius.method_5968();
			if (target == null) {
				return;
			}
			this.gladius.method_5988().method_6226(target, 30.0F, 30.0F);

			if (this.gladius.isAttacking) {
				return;
			}

			double distanceSqr = this.gladius.method_5858(target);
			if (distanceSqr <= ATTACK_RANGE * ATTACK_RANGE && this.gladius.method_6057(target)) {
				this.gladius.method_5942().method_6340();

				if (this.gladius.attackCooldownTicks <= 0 && !this.gladius.bondcraft$isHurtStunned()) {
					this.gladius.startRangedAttack(target);
				}
			} else {
				this.gladius.method_5942().method_6335(target, 1.05D);
			}
		}
	}
}
