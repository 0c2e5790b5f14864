/*
 * Defines a tameable guardian mob that stays wild with 76 max health until a player uses its bond
 * certificate on it; after that it joins that player's party, follows them and fights their
 * targets. Each tick the server first syncs reserve state, then hurt-stun and down timers run, and
 * the tick stops early while the mob is downed, in reserve or in stay mode. Otherwise it maintains
 * targets, advances a pending shield bash and handles following. The melee goal only starts the
 * bash; the tick loop counts animation ticks, applies the hit frame on the server and clears the
 * attack. Bond level and exp are saved in the entity tag, while the tame, stay, down, reserve,
 * ally and attack flags live in synced tracked data.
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
import net.minecraft.class_1665;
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

public class ArcaneArmamentAegisEntity extends class_1314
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
	 * Used as the default attribute and restored whenever the mob is not tamed; the bonded base of
	 * 42 is reported separately through bondcraft$getBaseMaxHealth for the stat-growth code.
	 */
	private static final double WILD_MAX_HEALTH = 76.0D;
	private static final double BONDED_MAX_HEALTH = 42.0D;
	private static final double BASE_ATTACK_DAMAGE = 6.0D;
	private static final double BASE_ARMOR = 4.0D;
	private static final double BASE_MOVEMENT_SPEED = 0.22D;
	private static final double BASE_KNOCKBACK_RESISTANCE = 0.5D;
	private static final double BASE_ATTACK_KNOCKBACK = 0.3D;
	/**
	 * Registered as the follow-range attribute in createAttributes; 16 squared equals the 256
	 * returned by bondcraft$getWildTargetClearRangeSqr.
	 */
	private static final double FOLLOW_ATTACK_RANGE = 16.0D;
	private static final double SUPPORT_AURA_RANGE = 8.0D;
	/**
	 * Applied by applyAncientGuardianDeployment, so a value of 1.0 comes back as 0.75 when an ally
	 * Aegis covers the target.
	 */
	private static final double GUARDIAN_KNOCKBACK_MULTIPLIER = 0.75D;
	/**
	 * Frontal hits keep 80 percent: 10 incoming damage becomes 8 before BondDownable adjusts it
	 * further.
	 */
	private static final double GUARDIAN_WALL_DAMAGE_MULTIPLIER = 0.80D;
	/**
	 * Threshold on the cosine between the horizontal look and the horizontal direction to the
	 * attacker; above 0.5 means the attacker is within 60 degrees to either side of straight
	 * ahead.
	 */
	private static final double GUARDIAN_WALL_FRONT_DOT = 0.5D;
	private static final int AURA_INTERVAL_TICKS = 40;
	static final float HITBOX_WIDTH = 1.0f;
	static final float HITBOX_HEIGHT = 2.0f;
	private static final float EYE_HEIGHT = 1.65F;
	/**
	 * The only attack pattern this mob uses. It has a single hit frame: the tick loop applies it
	 * when attackAnimTicks reaches 8, and its damage multiplier of 1.0 takes the plain-attack path
	 * in doPatternHurtTarget. The melee goal reads cooldownTicks from it, and its animation name
	 * matches the one the animation controller plays.
	 */
	private static final AttackPattern AEGIS_SHIELD_BASH = new AttackPattern(
			"aegis_shield_bash",
			"BC_033_Attack",
			2.0D,
			5,
			15,
			24,
			List.of(new HitFrame(8, 1.0F, 0.30D, 0.05D, 0.0D)),
			1.0D,
			2.0D,
			1.0D,
			1.0D);
	/**
	 * Filters for the aura check in isAncientGuardianTarget: only bonded allied bond mobs, never
	 * this mob, its owner, wild mobs, players, downed mobs or mobs of the same species or lineage.
	 */
	private static final BondPassiveAuraTargetRules ANCIENT_GUARDIAN_TARGET_RULES = BondPassiveAuraTargetRules.builder()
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
	 * Synced tracked-data keys, registered once for this class; method_5693 gives each one its
	 * default. Because clients read these, the animation controller and the stay, downed and
	 * reserve checks see the same values on both sides.
	 */
	private static final class_2940<Boolean> TAMED =
			class_2945.method_12791(ArcaneArmamentAegisEntity.class, class_2943.field_13323);
	private static final class_2940<Optional<UUID>> OWNER_UUID =
			class_2945.method_12791(ArcaneArmamentAegisEntity.class, class_2943.field_13313);
	private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
			class_2945.method_12791(ArcaneArmamentAegisEntity.class, class_2943.field_13327);
	private static final class_2940<Boolean> STAY_MODE =
			class_2945.method_12791(ArcaneArmamentAegisEntity.class, class_2943.field_13323);
	private static final class_2940<Boolean> DOWNED =
			class_2945.method_12791(ArcaneArmamentAegisEntity.class, class_2943.field_13323);
	private static final class_2940<Integer> RECOVER_TIMER =
			class_2945.method_12791(ArcaneArmamentAegisEntity.class, class_2943.field_13327);
	private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
			class_2945.method_12791(ArcaneArmamentAegisEntity.class, class_2943.field_13327);
	private static final class_2940<Boolean> RESERVE_MODE =
			class_2945.method_12791(ArcaneArmamentAegisEntity.class, class_2943.field_13323);
	private static final class_2940<Optional<UUID>> ALLY_ID =
			class_2945.method_12791(ArcaneArmamentAegisEntity.class, class_2943.field_13313);
	private static final class_2940<Boolean> ATTACKING =
			class_2945.method_12791(ArcaneArmamentAegisEntity.class, class_2943.field_13323);

	private int bondLevel = BONDCRAFT_MIN_LEVEL;
	private int bondExp = BONDCRAFT_INITIAL_EXP;
	private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
	/**
	 * Attack state used only while a bash is running: the pattern, ticks elapsed since it started,
	 * the target chosen at start and the in-progress flag. clearPendingAttack resets all four
	 * together, and none of them is saved to the tag.
	 */
	private AttackPattern currentAttackPattern;
	private int attackAnimTicks;
	private class_1309 lockedAttackTarget;
	private boolean isAttacking;
	/**
	 * Remaining hurt-stun ticks; counted down in the tick loop and not saved.
	 */
	private int hurtStunTicks;
	/**
	 * Per-instance flag that is never saved, so a freshly loaded or spawned mob resets its
	 * dimensions once on its first tick on each side.
	 */
	private boolean bondcraftDimensionsFixed;

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public ArcaneArmamentAegisEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
		super(entityType, level);
	}

	/**
	 * Registers every tracked key with its starting value. Those defaults are untamed, no owner,
	 * no ally id, not attacking and zero timers, which describes a wild mob.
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
	 * Lower numbers win when goals conflict: swimming comes first, then the custom melee goal,
	 * then wandering and looking around. The target selector only reacts to whoever hurt this mob;
	 * owner-driven targets are set in tickOwnerFollowAndTargets.
	 */
	@Override
	protected void method_5959() {
		this.field_6201.method_6277(0, new class_1347(this));
		this.field_6201.method_6277(2, new AegisMeleeAttackGoal(this, 1.05D, false));
		this.field_6201.method_6277(6, new class_1394(this, 0.75D));
		this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
		this.field_6201.method_6277(8, new class_1376(this));
		this.field_6185.method_6277(1, new class_1399(this));
	}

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

	/**
	 * Despawning is decided entirely by BondCraftSpawnRules, which can look at tame state; the
	 * distance to the nearest player is ignored here.
	 */
	@Override
	public boolean method_5974(double distanceToClosestPlayer) {
		return BondCraftSpawnRules.canDespawnNaturally(this);
	}

	/**
	 * Returns the same 1 by 2 box for every pose, and the eye height below is fixed for the same
	 * reason.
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
	 * Reports no fall damage, and the empty override below drops the usual fall handling as well.
	 */
	@Override
	public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
		return false;
	}

	@Override
	protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
	}

	public static boolean canSpawn(
			class_1299<ArcaneArmamentAegisEntity> entityType,
			class_1936 level,
			class_3730 spawnType,
			class_2338 pos,
			class_5819 random) {
		return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
	}

	/**
	 * Tame, ally, stay, downed and reserve data are written by the shared interface helpers; only
	 * the level fields are written directly here.
	 */
	@Override
	public void method_5652(class_2487 tag) {
		super.method_5652(tag);
		bondcraft$saveTameData(tag);
		bondcraft$saveAllyIdentityData(tag);
		bondcraft$saveStayModeData(tag);
		bondcraft$saveDownedData(tag);
		bondcraft$saveReserveModeData(tag);
		tag.method_10569("BondcraftLevel", bondLevel);
		tag.method_10569("BondcraftExp", bondExp);
		tag.method_10569("BondcraftRequiredExp", bondRequiredExp);
	}

	/**
	 * Tame data must be loaded before updateMaxHealthForTamedState, because that method picks wild
	 * or bonded health from the tamed flag.
	 */
	@Override
	public void method_5749(class_2487 tag) {
		super.method_5749(tag);
		bondcraft$loadTameData(tag);
		bondcraft$loadAllyIdentityData(tag);
		bondcraft$loadStayModeData(tag);
		bondcraft$loadDownedData(tag);
		bondcraft$loadReserveModeData(tag);
		// Missing or out-of-range values fall back to safe ones: the level is clamped, exp never
		// goes below 0, and required exp never goes below 1. When required exp is missing it is
		// recomputed from the loaded level.
		bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
		bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
		bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
				? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
				: BondLeveling.getRequiredExpForLevel(bondLevel);
		// A mob at max level carries no exp, which matches what bondcraft$setExp and
		// bondcraft$addExp enforce.
		if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
			bondExp = 0;
		}
		updateMaxHealthForTamedState("load");
		BondEntityDimensions.reset(this, "load");
	}

	/**
	 * Stay-mode toggling and the status display get the first chance to consume the interaction.
	 * Only a held Aegis bond certificate reaches the taming code; any other item falls through to
	 * the default behaviour.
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
		if (!stack.method_31574(ModItems.ARCANE_ARMAMENT_AEGIS_BOND_CERTIFICATE)) {
			return super.method_5992(player, hand);
		}

		// All taming work happens on the server. The client still returns field_5812, so the click
		// counts as handled on both sides.
		if (!this.method_37908().field_9236) {
			// A mob that is already tamed cannot be bonded again; the message depends on whether
			// the clicking player is the owner.
			if (this.bondcraft$isTamed()) {
				player.method_43496(class_2561.method_43471(
						this.isOwner(player) ? "message.bondcraft.contract.already_tamed" : "message.bondcraft.contract.not_owner"));
				return class_1269.field_5812;
			}
			if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
				player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
				return class_1269.field_5812;
			}

			// Owner, tamed flag and ally id are set before the health update and party insertion,
			// because those calls read this state.
			this.bondcraft$setOwnerUuid(player.method_5667());
			this.bondcraft$setTamed(true);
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
						this.method_23318() + 1.2D,
						this.method_23321(),
						6,
						0.35D,
						0.45D,
						0.35D,
						0.0D);
			}
			// Clears any target and stops navigation so a mob that was hostile while wild stops
			// fighting at once. The certificate is consumed only outside creative mode.
			this.method_5980(null);
			this.method_5942().method_6340();
			if (!player.method_31549().field_7477) {
				stack.method_7934(1);
			}
			player.method_43496(class_2561.method_43469(
					"message.bondcraft.contract.success",
					BondMobNames.displayName(this)));
		}
		return class_1269.field_5812;
	}

	/**
	 * Damage pipeline: downed mobs ignore all damage. Damage tagged field_42250, or damage whose
	 * direct source is a class_1665, is rejected entirely. Everything else gets the front
	 * reduction and the BondDownable adjustment, then is either absorbed by down immunity, turned
	 * into a down state, or passed to the normal hurt logic.
	 */
	@Override
	public boolean method_5643(class_1282 damageSource, float amount) {
		if (this.bondcraft$isDowned()) {
			return false;
		}
		if (!damageSource.method_48789(class_8103.field_42250)
				&& !(damageSource.method_5526() instanceof class_1665)) {
			// Guardian Wall: hits landing on the front are reduced
			if (!this.method_37908().field_9236 && isFrontAttack(damageSource)) {
				amount *= (float) GUARDIAN_WALL_DAMAGE_MULTIPLIER;
			}
			amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
			// While down immunity applies, lethal damage leaves the mob at 1 health and returns
			// true without calling the normal hurt logic.
			if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
				this.method_6033(1.0F);
				BondPartyManager.syncAllyHealth(this, "entity_damage");
				this.bondcraft$setHurtHighlightTicks(20);
				return true;
			}
			// Lethal damage puts the mob into the downed state instead of killing it; the normal
			// hurt logic is skipped in this case too.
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
				// Hurt reactions run only when the normal hurt logic reports a hit, so damage that
				// the parent class rejects causes no stun and no health sync.
				this.bondcraft$startHurtReaction(damageSource.method_5529(), BondHurtReaction.DEFAULT_STUN_TICKS);
			}
			return wasHurt;
		}
		return false;
	}

	/**
	 * Heals go through the parent class first, so the party sync sends the health value after the
	 * heal.
	 */
	@Override
	public void method_6025(float amount) {
		super.method_6025(amount);
		BondPartyManager.syncAllyHealth(this, "entity_heal");
	}

	/**
	 * Refuses targets in this order: the listed NPC classes, downed targets, and any target while
	 * this mob is in reserve, downed or in stay mode. Tamed mobs also never target their owner or
	 * mobs with the same owner. The wild-aggression rule can then allow a target that the parent
	 * check would refuse.
	 */
	@Override
	public boolean method_18395(class_1309 target) {
		if (isNpc(target) || BondDownedTargeting.isDownedTarget(target) || BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode()) {
			return false;
		}
		if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player)) {
			return false;
		}
		if (this.bondcraft$isTamed() && target instanceof BondTameable tameable && this.bondcraft$hasSameOwner(tameable)) {
			return false;
		}
		if (BondWildTargeting.canWildAttack(this, target)) {
			return true;
		}
		return super.method_18395(target);
	}

	/**
	 * Treats the owner and same-owner bond mobs as teammates, but only once tamed; wild mobs fall
	 * back to the parent rule.
	 */
	@Override
	public boolean method_5722(class_1297 entity) {
		if (this.bondcraft$isTamed() && entity instanceof class_1657 player && this.isOwner(player)) {
			return true;
		}
		if (this.bondcraft$isTamed() && entity instanceof BondTameable tameable && this.bondcraft$hasSameOwner(tameable)) {
			return true;
		}
		return super.method_5722(entity);
	}

	/**
	 * Reserve state is synced before the parent tick so the rest of the tick sees the current
	 * party state. The reserve flag is then mirrored into field_5960 every tick.
	 */
	@Override
	public void method_5773() {
		if (!this.method_37908().field_9236) {
			BondPartyManager.syncReserveState(this);
		}
		super.method_5773();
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
		// Timers run and recovery is checked before the downed test, so a mob that recovers this
		// tick goes on to act in the same tick.
		BondDownable.tickTimers(this);
		BondDownable.recoverIfReady(this);
		// Downed, reserve and stay each end the tick before any targeting, attacking or following.
		// Downed and reserve also drop a half-finished bash.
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
		BondWildTargeting.clearInvalidTarget(this);
		BondWildTargeting.updateNearestPlayerTarget(this);
		BondDownedTargeting.clearDownedTarget(this);
		this.tickMeleeAttack();
		this.tickAncientGuardian();
		this.tickOwnerFollowAndTargets();
	}

	/**
	 * While a bash runs, horizontal velocity is cut to 35 percent each tick, so the mob nearly
	 * stops while attacking. attackAnimTicks is incremented before the hit-frame check, so the
	 * first tick counts as 1 and a frame at tick 8 fires on the eighth tick. Only the server
	 * applies hits, but both sides count ticks and clear the attack once totalAnimTicks is
	 * reached.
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
					this.applyAttackHitFrame(hitFrame);
				}
			}
		}
		if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks()) {
			this.clearPendingAttack();
		}
	}

	/**
	 * The target locked at attack start is checked again at the hit frame. It must still be alive,
	 * not downed, inside the pattern hitbox and a valid target. Damage is dealt last in this
	 * chain, so particles and knockback appear only after a successful hit.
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
	 * For any multiplier other than 1 the base attack damage is scaled for one attack and then
	 * restored: a base of 6 with a multiplier of 0.5 attacks with 3. The finally block restores 6
	 * even if the attack throws.
	 */
	private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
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

	/**
	 * Ignored while in reserve, downed, in stay mode or already attacking, so an attack in
	 * progress keeps its locked target. Setting ATTACKING in tracked data is what makes clients
	 * play the attack animation.
	 */
	private void startDelayedAttack(class_1309 target) {
		if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode() || this.isAttacking) {
			return;
		}

		this.currentAttackPattern = AEGIS_SHIELD_BASH;
		this.attackAnimTicks = 0;
		this.lockedAttackTarget = target;
		this.isAttacking = true;
		this.field_6011.method_12778(ATTACKING, true);
		this.method_6104(class_1268.field_5808);
	}

	private boolean isAttackInProgress() {
		return this.isAttacking;
	}

	private void clearPendingAttack() {
		this.currentAttackPattern = null;
		this.attackAnimTicks = 0;
		this.lockedAttackTarget = null;
		this.isAttacking = false;
		this.field_6011.method_12778(ATTACKING, false);
	}

	/**
	 * Returns at once on the client, and on server ticks that are not a passive interval tick for
	 * the 40-tick interval.
	 */
	private void tickAncientGuardian() {
		if (method_37908().field_9236 || !BondTypeSynergyHelper.isPassiveIntervalTick(this, AURA_INTERVAL_TICKS)) {
			return;
		}
	}

	/**
	 * Squares the range returned by the helper, giving 64 when the helper leaves 8 unchanged, so
	 * it can be compared with the squared distance in the overload below.
	 */
	private boolean isAncientGuardianTarget(class_1309 target) {
		return isAncientGuardianTarget(target,
				BondTypeSynergyHelper.applyPassiveAuraRange(this, SUPPORT_AURA_RANGE)
						* BondTypeSynergyHelper.applyPassiveAuraRange(this, SUPPORT_AURA_RANGE));
	}

	private boolean isAncientGuardianTarget(class_1309 target, double supportRangeSqr) {
		if (!BondPassiveAuraTargeting.canTarget(this, target, ANCIENT_GUARDIAN_TARGET_RULES)) {
			return false;
		}
		if (isNpc(target)) {
			return false;
		}
		// Mobs that are recovering, or that still have recover time left, are not covered even if
		// every other rule passes.
		if (target instanceof BondDownable downable && (downable.bondcraft$isRecovering() || downable.bondcraft$getRecoverTimer() > 0)) {
			return false;
		}
		return this.method_5858(target) <= supportRangeSqr;
	}

	/**
	 * Static hook that other code calls with any tamed target and a value. It returns the value
	 * unchanged for zero, a null target, the client side, an untamed target or a target without an
	 * owner. Otherwise it scales the value to 75 percent if at least one Aegis owned by the same
	 * owner counts the target as inside its aura, and applies the factor only once however many
	 * Aegis qualify.
	 */
	public static double applyAncientGuardianDeployment(class_1309 target, double amount) {
		if (amount == 0.0D || target == null || !(target.method_37908() instanceof class_3218 serverLevel)) {
			return amount;
		}
		if (!(target instanceof BondTameable targetTameable) || !targetTameable.bondcraft$isTamed()) {
			return amount;
		}
		UUID ownerUuid = targetTameable.bondcraft$getOwnerUuid();
		if (ownerUuid == null) {
			return amount;
		}

		for (class_1309 ally : BondPartyManager.collectOwnedBondMobs(serverLevel, ownerUuid)) {
			if (ally instanceof ArcaneArmamentAegisEntity aegis && aegis.isAncientGuardianTarget(target)) {
				return amount * GUARDIAN_KNOCKBACK_MULTIPLIER;
			}
		}
		return amount;
	}

	/**
	 * Uses the direct source when there is one, otherwise the attacker. The height difference is
	 * ignored so only horizontal facing matters: an attacker straight ahead gives a dot of 1 and
	 * counts as front, while one directly to the side gives 0 and does not. Directions of almost
	 * zero length return false instead of being normalized.
	 */
	private boolean isFrontAttack(class_1282 damageSource) {
		class_1297 source = damageSource.method_5526() != null ? damageSource.method_5526() : damageSource.method_5529();
		if (source == null) {
			return false;
		}
		class_243 attackDirection = source.method_19538().method_1020(this.method_19538());
		class_243 horizontalAttackDirection = new class_243(attackDirection.field_1352, 0.0D, attackDirection.field_1350);
		class_243 look = this.method_5720();
		class_243 horizontalLook = new class_243(look.field_1352, 0.0D, look.field_1350);
		if (horizontalAttackDirection.method_1027() <= 0.0001D || horizontalLook.method_1027() <= 0.0001D) {
			return false;
		}
		return horizontalLook.method_1029().method_1026(horizontalAttackDirection.method_1029()) > GUARDIAN_WALL_FRONT_DOT;
	}

	/**
	 * Server-only and only for tamed mobs whose owner is in this world. The mob joins the owner's
	 * fight first, preferring whoever last hurt the owner over whatever the owner is attacking.
	 * While it has a living target it does not follow.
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

		if (this.method_5968() != null && this.method_5968().method_5805()) {
			return;
		}

		double d = this.method_5858(owner);
		double follow = BondFollowDistances.followDistance(this);
		double stop = BondFollowDistances.stopDistance(this);
		// 144 is 12 blocks squared: beyond that the mob is teleported to the follow position.
		// Beyond the follow distance it paths there at speed 1.05, and within the stop distance it
		// halts. Between stop and follow distance the current path is left running.
		if (d > 144.0D) {
			class_243 pos = BondFollowDistances.followPosition(this, owner);
			this.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
			this.method_5942().method_6340();
		} else if (d > follow * follow) {
			class_243 pos = BondFollowDistances.followPosition(this, owner);
			this.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.05D);
		} else if (d <= stop * stop) {
			this.method_5942().method_6340();
		}
	}

	/**
	 * Called every tick while in stay mode. It keeps the mob in place by dropping any attack,
	 * clearing the target on the server, stopping navigation and zeroing horizontal velocity while
	 * keeping vertical velocity, so gravity still applies.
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
	 * False when there is no owner, so a wild mob treats no player as its owner.
	 */
	private boolean isOwner(class_1657 player) {
		UUID ownerUuid = this.bondcraft$getOwnerUuid();
		return ownerUuid != null && ownerUuid.equals(player.method_5667());
	}

	private static boolean isNpc(class_1297 entity) {
		return entity instanceof NyanEntity || entity instanceof EilEntity || entity instanceof NagiEntity || entity instanceof RoanEntity;
	}

	/**
	 * Tamed mobs get their stats from BondStatGrowth. Wild mobs get their base max health reset to
	 * 76 and any higher current health cut to it, so a mob at 80 drops to 76.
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
	public void method_5650(class_1297.class_5529 reason) {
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
	 * Writes the tracked flag and field_5960 together; the tick loop copies the flag into
	 * field_5960 again each tick.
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
	 * Resets the mob to the pose field_18076, refreshes its dimensions, and rebuilds the bounding
	 * box from the fixed 1 by 2 hitbox at the current position.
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
		// Places the health bar 0.35 above the entity's height, so a 2.0-tall Aegis shows it at
		// 2.35.
		return entity.method_17682() + 0.35F;
	}

	@Override
	public double bondcraft$getWildTargetClearRangeSqr() {
		return 256.0D;
	}

	@Override
	public boolean bondcraft$isWildPlayerAggressive() {
		return true;
	}

	/**
	 * Keeps the longer stun: with 10 ticks left, a new 5-tick reaction leaves 10.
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
		return "passive.bondcraft.arcane_armament_aegis.name";
	}

	@Override
	public String bondcraft$getPassiveEffectKey() {
		return "passive.bondcraft.arcane_armament_aegis.effect";
	}

	@Override
	public String bondcraft$getWildAbilityEffectKey() {
		return "ability.bondcraft.arcane_armament_aegis.guardian_wall.effect";
	}

	@Override
	public String bondcraft$getBondAbilityEffectKey() {
		return "ability.bondcraft.arcane_armament_aegis.guardian_wall.effect";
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
	 * Advances at most one level per call, and any exp beyond the requirement is dropped. For
	 * example, 90 of 100 plus 30 gives the next level with 0 exp, not 20. Required exp grows by
	 * the fixed increment instead of being recomputed from the level, and calls with zero or
	 * negative amounts, or at max level, do nothing.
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
	 * Does not change required exp; it only clears exp once the clamped level reaches the max.
	 */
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
		return BondMobClass.UPPER;
	}

	@Override
	public Set<BondMobType> bondcraft$getMobTypes() {
		return Set.of(BondMobType.ANCIENT);
	}

	/**
	 * Returning null means the mob has no ambient sound.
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
		return class_3417.field_14904;
	}

	/**
	 * Reads ATTACKING from tracked data, so clients play the attack once while the server runs a
	 * bash. Otherwise the walk or idle loop plays depending on movement, and the transition time
	 * of 0 switches animations instantly.
	 */
	@Override
	public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "controller", 0, state -> {
			if (this.field_6011.method_12789(ATTACKING)) {
				state.setAndContinue(RawAnimation.begin().then("BC_033_Attack", Animation.LoopType.PLAY_ONCE));
			} else if (state.isMoving()) {
				state.setAndContinue(RawAnimation.begin().thenLoop("BC_033_Walk"));
			} else {
				state.setAndContinue(RawAnimation.begin().thenLoop("BC_033_Idle"));
			}
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	/**
	 * Reuses the parent melee goal's chasing and cooldown, but swaps the instant hit for the
	 * delayed bash, so damage lands at the pattern's hit frame instead.
	 */
	private static class AegisMeleeAttackGoal extends class_1366 {
		private final ArcaneArmamentAegisEntity aegis;

		AegisMeleeAttackGoal(ArcaneArmamentAegisEntity aegis, double speedModifier, boolean followingTargetEvenIfNotSeen) {
			super(aegis, speedModifier, followingTargetEvenIfNotSeen);
			this.aegis = aegis;
		}

		@Override
		protected int method_28349() {
			return AEGIS_SHIELD_BASH.cooldownTicks();
		}

		/**
		 * Does nothing while a bash runs or the mob is stunned. Otherwise, once the target is
		 * within the pattern's start reach and the cooldown has run out, it resets the cooldown
		 * before starting the bash.
		 */
		@Override
		protected void method_6288(class_1309 target, double distanceSqr) {
			if (this.aegis.isAttackInProgress() || this.aegis.bondcraft$isHurtStunned()) {
				return;
			}
			if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
				this.method_28346();
				this.aegis.startDelayedAttack(target);
			}
		}

		@Override
		protected double method_6289(class_1309 target) {
			return BondMeleeHitbox.startReachSqr(AEGIS_SHIELD_BASH, target);
		}
	}
}
