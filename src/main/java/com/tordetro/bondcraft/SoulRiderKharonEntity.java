/*
 * Defines a GeoEntity mob that starts wild and becomes bonded to a player when that player uses
 * the SOUL_RIDER_KHARON_BOND_CERTIFICATE item on it. Once bonded, it follows its owner, takes up
 * the owner's fights and gains levels. Tamed, owner, stay, downed, reserve, ally id, timers and
 * the attacking flag live in data entries registered through class_2945, with defaults set in
 * method_5693. Level and experience are plain fields kept in the tag by method_5652 and
 * method_5749. Each tick runs reserve sync, the superclass tick, a one-time dimension reset and
 * the timers, then exits early for downed, reserve or stay mode before the attack, passive and
 * follow steps. Attacks start in the nested goal through startDelayedAttack and are advanced by
 * tickMeleeAttack, while the ATTACKING entry drives the animation controller.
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

public class SoulRiderKharonEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondInnateAbilityInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondWildPlayerAggression {
	/**
	 * WILD_MAX_HEALTH seeds createAttributes and is restored by updateMaxHealthForTamedState for
	 * an untamed entity. BONDED_MAX_HEALTH is only reported through bondcraft$getBaseMaxHealth.
	 */
	private static final double WILD_MAX_HEALTH = 211.0D;
	private static final double BONDED_MAX_HEALTH = 96.0D;
	private static final double BASE_ATTACK_DAMAGE = 9.0D;
	private static final double BASE_ARMOR = 5.0D;
	private static final double BASE_MOVEMENT_SPEED = 0.3D;
	private static final double BASE_KNOCKBACK_RESISTANCE = 0.4D;
	private static final double FOLLOW_ATTACK_RANGE = 16.0D;

	/**
	 * SOUL_EROSION_TICKS is the effect length applySoulErosion gives attackers. The charge
	 * interval and duration drive tickSoulCharge: a 60-tick effect re-applied every 20 ticks is
	 * renewed before it can run out while a valid target remains.
	 */
	private static final int SOUL_EROSION_TICKS = 40;
	private static final int SOUL_CHARGE_INTERVAL_TICKS = 20;
	private static final int SOUL_CHARGE_DURATION_TICKS = 60;

	/**
	 * Used by method_18377 for every pose, so the box never changes shape with pose.
	 */
	static final float HITBOX_WIDTH = 1.8F;
	static final float HITBOX_HEIGHT = 2.8F;
	private static final float EYE_HEIGHT = 2.15F;

	/**
	 * The only attack pattern. Its cooldownTicks feeds the goal cooldown, totalAnimTicks ends the
	 * attack in tickMeleeAttack, and its single hit frame is checked on tick 14, the last tick of
	 * the charge push in applyChargeMovement.
	 */
	private static final AttackPattern KHARON_CHARGE = new AttackPattern(
			"kharon_charge",
			"BC_015_Attack",
			2.8D,
			8,
			20,
			32,
			List.of(
					new HitFrame(14, 1.35F, 0.40D, 0.06D, 0.0D)
			)
	);

	/**
	 * Each entry gets its default in method_5693 and is read and written only through the
	 * bondcraft$ accessor pairs further down, except ATTACKING, which startDelayedAttack,
	 * clearPendingAttack and the animation controller use directly.
	 */
	private static final class_2940<Boolean> TAMED = class_2945.method_12791(SoulRiderKharonEntity.class, class_2943.field_13323);
	private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(SoulRiderKharonEntity.class, class_2943.field_13313);
	private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(SoulRiderKharonEntity.class, class_2943.field_13327);
	private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(SoulRiderKharonEntity.class, class_2943.field_13323);
	private static final class_2940<Boolean> DOWNED = class_2945.method_12791(SoulRiderKharonEntity.class, class_2943.field_13323);
	private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(SoulRiderKharonEntity.class, class_2943.field_13327);
	private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(SoulRiderKharonEntity.class, class_2943.field_13327);
	private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(SoulRiderKharonEntity.class, class_2943.field_13323);
	private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(SoulRiderKharonEntity.class, class_2943.field_13313);
	private static final class_2940<Boolean> ATTACKING = class_2945.method_12791(SoulRiderKharonEntity.class, class_2943.field_13323);

	/**
	 * Level and experience sit outside the data entries and persist only through the
	 * BondcraftLevel, BondcraftExp and BondcraftRequiredExp tag keys.
	 */
	private int bondLevel = BONDCRAFT_MIN_LEVEL;
	private int bondExp = BONDCRAFT_INITIAL_EXP;
	private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

	/**
	 * Between startDelayedAttack and clearPendingAttack, currentAttackPattern is non-null and
	 * isAttacking is true. lockedAttackTarget is captured at the start, so the hit frame and the
	 * charge push aim at that entity even if the current target changes mid-swing.
	 */
	private AttackPattern currentAttackPattern;
	private int attackAnimTicks = 0;
	private class_1309 lockedAttackTarget;
	private boolean isAttacking = false;

	/**
	 * hurtStunTicks counts down once per tick; while it is above zero, movement is damped and the
	 * attack goal will not start a swing. bondcraftDimensionsFixed is not saved, so every freshly
	 * loaded instance runs the one-time reset again.
	 */
	private int hurtStunTicks = 0;
	private boolean bondcraftDimensionsFixed = false;

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public SoulRiderKharonEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
		super(entityType, level);
	}

	@Override
	protected void method_5693() {
		super.method_5693();
		// Defaults describe a fresh wild entity: untamed, no owner or ally id, every mode off and
		// every timer at zero.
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
		// The third argument is false as passed to class_1366. Swings are started by this goal,
		// never directly by the tick.
		this.field_6201.method_6277(2, new KharonChargeAttackGoal(this, 1.18D, false));
		this.field_6201.method_6277(6, new class_1394(this, 0.82D));
		this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
		this.field_6201.method_6277(8, new class_1376(this));
		// The only target-selector goal registered; owner-driven targets are set separately in
		// tickOwnerFollowAndTargets.
		this.field_6185.method_6277(1, new class_1399(this));
	}

	public static class_5132.class_5133 createAttributes() {
		// Starts every entity at wild stats; bonded values are applied later through
		// BondStatGrowth when tamed or loaded as tamed.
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
		// Whether the entity may despawn is decided entirely by BondCraftSpawnRules;
		// distanceToClosestPlayer is ignored.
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

	@Override
	public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
		// Returns false for any fallDistance; the empty override below likewise discards all of
		// its inputs.
		return false;
	}

	@Override
	protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
	}

	public static boolean canSpawn(
			class_1299<SoulRiderKharonEntity> entityType,
			class_1936 level,
			class_3730 spawnType,
			class_2338 pos,
			class_5819 random
	) {
		return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
	}

	@Override
	public void method_5652(class_2487 tag) {
		// The keys written here must match the reads in method_5749, which supply defaults when a
		// key is absent.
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
		// Tame data is loaded before updateMaxHealthForTamedState runs, so that method takes the
		// bonded or wild branch from the saved state.
		this.bondcraft$loadTameData(tag);
		this.bondcraft$loadAllyIdentityData(tag);
		this.bondcraft$loadStayModeData(tag);
		this.bondcraft$loadDownedData(tag);
		this.bondcraft$loadReserveModeData(tag);
		// Missing keys fall back to defaults, and present values are clamped. Example: a tag
		// holding BondcraftLevel but no BondcraftRequiredExp gets
		// BondLeveling.getRequiredExpForLevel for that level, and a negative BondcraftExp becomes
		// 0.
		this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
		this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
		this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp") ? Math.max(1, tag.method_10550("BondcraftRequiredExp")) : BondLeveling.getRequiredExpForLevel(this.bondLevel);
		// At the maximum level, stored experience is discarded, matching setLevel and setExp.
		if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
			this.bondExp = 0;
		}
		this.updateMaxHealthForTamedState("load");
		BondEntityDimensions.reset(this, "load");
	}

	@Override
	public class_1269 method_5992(class_1657 player, class_1268 hand) {
		// Stay toggling comes first and the status display second; any result other than
		// field_5811 ends the interaction before the certificate is checked.
		class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
		if (stayModeResult != class_1269.field_5811) {
			return stayModeResult;
		}

		class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
		if (statusResult != class_1269.field_5811) {
			return statusResult;
		}

		class_1799 stack = player.method_5998(hand);

		if (!stack.method_31574(ModItems.SOUL_RIDER_KHARON_BOND_CERTIFICATE)) {
			return super.method_5992(player, hand);
		}

		// Bonding runs only when field_9236 is false, yet both sides return field_5812, so the
		// click is consumed on each side.
		if (!this.method_37908().field_9236) {
			// A second certificate never changes ownership; the message only tells the owner apart
			// from anyone else.
			if (this.bondcraft$isTamed()) {
				player.method_43496(class_2561.method_43471(this.isOwner(player)
						? "message.bondcraft.contract.already_tamed"
						: "message.bondcraft.contract.not_owner"));
				return class_1269.field_5812;
			}

			if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
				player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
				return class_1269.field_5812;
			}

			// Tamed and owner are set before updateMaxHealthForTamedState so it takes the bonded
			// branch. The ally id is created before the party slot is filled.
			this.bondcraft$setTamed(true);
			this.bondcraft$setOwnerUuid(player.method_5667());
			this.bondcraft$getOrCreateAllyId();
			this.updateMaxHealthForTamedState("contract");
			BondEntityDimensions.reset(this, "contract");

			if (player instanceof class_3222 serverPlayer) {
				BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
			}

			if (this.method_37908() instanceof class_3218 serverLevel) {
				serverLevel.method_14199(class_2398.field_22246, this.method_23317(), this.method_23318() + 1.4D, this.method_23321(), 10, 0.5D, 0.8D, 0.5D, 0.02D);
			}

			// Dropping the target and stopping navigation keeps a wild chase from carrying on
			// after bonding.
			this.method_5980(null);
			this.method_5942().method_6340();

			// The certificate is used up unless the field_7477 flag on the player is set.
			if (!player.method_31549().field_7477) {
				stack.method_7934(1);
			}

			player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", BondMobNames.displayName(this)));
		}

		return class_1269.field_5812;
	}

	@Override
	public boolean method_5643(class_1282 damageSource, float amount) {
		// A downed entity rejects all damage outright.
		if (this.bondcraft$isDowned()) {
			return false;
		}

		class_1297 attacker = damageSource.method_5529();
		// The amount is adjusted first, so both down checks and the superclass see the adjusted
		// value.
		amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);

		// This path and the downed path below skip the superclass call, so they trigger neither
		// wild retargeting nor a hurt stun. Here health is pinned at 1 instead.
		if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
			this.applySoulErosion(attacker);
			this.method_6033(1.0F);
			BondPartyManager.syncAllyHealth(this, "entity_damage");
			this.bondcraft$setHurtHighlightTicks(20);
			return true;
		}

		if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
			// Erosion runs before BondDownable.down, because afterwards the downed check in
			// applySoulErosion would skip it.
			this.applySoulErosion(attacker);
			BondDownable.down(this);
			BondPartyManager.syncAllyHealth(this, "entity_damage");
			this.bondcraft$setHurtHighlightTicks(20);
			return true;
		}

		// Erosion, retargeting, sync, highlight and stun happen only when the superclass reports
		// the hit as landing.
		boolean wasHurt = super.method_5643(damageSource, amount);
		if (wasHurt) {
			this.applySoulErosion(attacker);
			BondWildTargeting.updateTargetOnDamage(this, damageSource);
			BondPartyManager.syncAllyHealth(this, "entity_damage");
			this.bondcraft$setHurtHighlightTicks(20);
			this.bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
		}
		return wasHurt;
	}

	/**
	 * Skips attackers that are not class_1309, are no longer alive, are this entity, or hit while
	 * this entity is downed. When tamed, it also spares the owner and any BondTameable with the
	 * same owner. Wild, it applies to any living attacker. The effect passes through
	 * BondTypeSynergyHelper.adjustOutgoingEffect before it is added.
	 */
	private void applySoulErosion(class_1297 attacker) {
		if (!(attacker instanceof class_1309 livingAttacker) || !livingAttacker.method_5805() || livingAttacker == this || this.bondcraft$isDowned()) {
			return;
		}

		if (this.bondcraft$isTamed()) {
			if (livingAttacker instanceof class_1657 player && this.isOwner(player)) {
				return;
			}
			if (livingAttacker instanceof BondTameable tameable && this.bondcraft$hasSameOwner(tameable)) {
				return;
			}
		}

		class_1293 weakness = new class_1293(class_1294.field_5911, SOUL_EROSION_TICKS, 0, false, true, true);
		livingAttacker.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, livingAttacker, weakness));
	}

	@Override
	public void method_6025(float amount) {
		// Every heal is mirrored to the party view after the superclass applies it.
		super.method_6025(amount);
		BondPartyManager.syncAllyHealth(this, "entity_heal");
	}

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
		if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player)) {
			return false;
		}
		if (this.bondcraft$isTamed() && target instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) {
			return false;
		}
		return super.method_18395(target);
	}

	/**
	 * Returns true for the owner and for same-owner bond mobs while tamed; everything else is left
	 * to the superclass.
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

	@Override
	public void method_5773() {
		if (!this.method_37908().field_9236) {
			// Reserve state is synced before the superclass tick, and field_5960 is then mirrored
			// from it on every tick.
			BondPartyManager.syncReserveState(this);
		}

		super.method_5773();
		this.field_5960 = this.bondcraft$isReserveMode();
		if (!this.bondcraftDimensionsFixed) {
			BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
			this.bondcraftDimensionsFixed = true;
		}

		// The highlight and stun counters drop before the downed check, so they keep running down
		// while downed.
		if (this.bondcraft$getHurtHighlightTicks() > 0) {
			this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
		}
		if (this.hurtStunTicks > 0) {
			this.hurtStunTicks--;
			BondHurtReaction.dampMovement(this);
		}

		// Timers advance and recovery is checked before the downed early exit, so a recovered
		// entity acts in the same tick.
		BondDownable.tickTimers(this);
		BondDownable.recoverIfReady(this);

		// Downed, reserve and stay mode each cancel any swing in progress and skip targeting,
		// attacks, the passive and following.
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
		this.tickSoulCharge();
		this.tickOwnerFollowAndTargets();
	}

	/**
	 * The counter is reset to 0 at start and incremented before hit frames are checked. A frame
	 * with tick 14 therefore fires on the 14th tick after startDelayedAttack. Hits apply only when
	 * field_9236 is false, and the attack ends once the counter reaches totalAnimTicks.
	 */
	private void tickMeleeAttack() {
		if (!this.isAttacking || this.currentAttackPattern == null) {
			return;
		}

		this.attackAnimTicks++;
		this.applyChargeMovement();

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
	 * Pushes on ticks 4 through 14 inclusive, 11 ticks in all, toward the locked target at 0.12
	 * per tick, while keeping vertical velocity. A squared horizontal length at or below 0.001
	 * (about 0.03 blocks) is skipped rather than normalizing a near-zero vector.
	 */
	private void applyChargeMovement() {
		if (this.attackAnimTicks < 4 || this.attackAnimTicks > 14 || this.lockedAttackTarget == null) {
			return;
		}

		class_243 direction = this.lockedAttackTarget.method_19538().method_1020(this.method_19538());
		class_243 horizontal = new class_243(direction.field_1352, 0.0D, direction.field_1350);
		if (horizontal.method_1027() > 0.001D) {
			class_243 push = horizontal.method_1029().method_1021(0.12D);
			this.method_18800(push.field_1352, this.method_18798().field_1351, push.field_1350);
		}
	}

	/**
	 * Runs only when field_9236 is false, on passive interval ticks, while tamed and not downed.
	 * Because it checks method_18395, the same refusal rules that govern targeting apply here.
	 */
	private void tickSoulCharge() {
		if (this.method_37908().field_9236 || !BondTypeSynergyHelper.isPassiveIntervalTick(this, SOUL_CHARGE_INTERVAL_TICKS) || !this.bondcraft$isTamed() || this.bondcraft$isDowned()) {
			return;
		}

		class_1309 target = this.method_5968();
		if (target != null && target.method_5805() && this.method_18395(target)) {
			this.method_6092(new class_1293(class_1294.field_5910, SOUL_CHARGE_DURATION_TICKS, 0, false, true, true));
		}
	}

	/**
	 * Exits early when field_9236 is true, when untamed, or when no owner is set. The owner lookup
	 * by UUID yields null if that player is not in this level.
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

		// The owner's revenge target takes priority over the owner's attack target; either is
		// taken only when alive and accepted by method_18395.
		if (ownerRevengeTarget != null && ownerRevengeTarget.method_5805() && this.method_18395(ownerRevengeTarget)) {
			this.method_5980(ownerRevengeTarget);
		} else if (ownerAttackTarget != null && ownerAttackTarget.method_5805() && this.method_18395(ownerAttackTarget)) {
			this.method_5980(ownerAttackTarget);
		}

		// Following is skipped while a live target exists, so a fight is never broken off to
		// return to the owner.
		if (this.method_5968() != null && this.method_5968().method_5805()) {
			return;
		}

		double distanceSqr = this.method_5858(owner);
		double followDistance = BondFollowDistances.followDistance(this);
		double stopDistance = BondFollowDistances.stopDistance(this);

		// 144 is 12 blocks squared. Beyond that, the entity is placed at the follow position
		// through method_5859 instead of pathing. Between stopDistance and followDistance nothing
		// changes, which avoids flip-flopping. Example: if followDistance were 6, a gap of 8
		// blocks (64 > 36) starts a path at speed 1.0.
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
	 * False whenever no owner is set, so an untamed entity treats no player as its owner.
	 */
	private boolean isOwner(class_1657 player) {
		UUID ownerUuid = this.bondcraft$getOwnerUuid();
		return ownerUuid != null && ownerUuid.equals(player.method_5667());
	}

	/**
	 * Runs every tick in stay mode. The target is cleared only when field_9236 is false, and
	 * horizontal velocity is zeroed while vertical velocity is kept, so the entity can still fall.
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
	 * Refuses while reserve, downed or in stay mode, or while a swing is already running, so
	 * overlapping calls never restart the counter. Setting ATTACKING switches the animation
	 * controller to the attack clip.
	 */
	private void startDelayedAttack(class_1309 target) {
		if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode() || this.isAttacking) {
			return;
		}

		this.currentAttackPattern = KHARON_CHARGE;
		this.attackAnimTicks = 0;
		this.lockedAttackTarget = target;
		this.isAttacking = true;
		this.field_6011.method_12778(ATTACKING, true);
		this.method_6104(class_1268.field_5808);
	}

	private boolean isAttackInProgress() {
		return this.isAttacking;
	}

	/**
	 * The && chain short-circuits, so damage is attempted only after the liveness, downed, hitbox
	 * and targeting checks all pass. Particles and knockback follow only if the damage actually
	 * landed.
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
	 * Called when the animation ends and by the downed, reserve and stay paths; it resets every
	 * attack field together so no partial state survives.
	 */
	private void clearPendingAttack() {
		this.currentAttackPattern = null;
		this.attackAnimTicks = 0;
		this.lockedAttackTarget = null;
		this.isAttacking = false;
		this.field_6011.method_12778(ATTACKING, false);
	}

	/**
	 * A multiplier of exactly 1 uses the normal path unchanged. Example: a base of 9.0 with
	 * multiplier 1.35 becomes 12.15 for the single call, and the finally block restores 9.0 even
	 * if the call throws. Whatever base value is current, including one raised by stat growth, is
	 * what gets scaled.
	 */
	private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
		if (damageMultiplier == 1.0F) {
			return this.method_6121(target);
		}

		class_1324 attackDamage = this.method_5996(class_5134.field_23721);
		if (attackDamage == null) {
			return this.method_6121(target);
		}

		// Scale the base attack damage for this hit only, then restore it.
		double originalValue = attackDamage.method_6201();
		attackDamage.method_6192(originalValue * damageMultiplier);
		try {
			return this.method_6121(target);
		} finally {
			attackDamage.method_6192(originalValue);
		}
	}

	/**
	 * Tamed entities get stats from BondStatGrowth.apply with false. Untamed ones are reset to 211
	 * max health, and current health is clamped down: for example, 250 becomes 211.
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
		// Both timer setters clamp negatives to 0, so callers may count below zero safely.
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
	 * field_5960 is set immediately here and again on every tick from the data entry.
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
	 * Clears the flag through method_7217(false), resets the pose, then rebuilds the box at the
	 * current position from the standing dimensions, which match every other pose.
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
		// The bar sits 0.80 above entity.method_17682().
		return entity.method_17682() + 0.80F;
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

	@Override
	public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
		// Keeps the longer stun: with 10 ticks left, a new 6-tick stun leaves 10.
		this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
		BondHurtReaction.log(this, source, this.hurtStunTicks);
	}

	@Override
	public boolean bondcraft$isHurtStunned() {
		return this.hurtStunTicks > 0;
	}

	@Override
	public String bondcraft$getPassiveNameKey() {
		return "passive.bondcraft.soul_charge.name";
	}

	@Override
	public String bondcraft$getPassiveEffectKey() {
		return "passive.bondcraft.soul_charge.effect";
	}

	@Override
	public String bondcraft$getWildAbilityEffectKey() {
		return "ability.bondcraft.soul_rider_kharon_soul_erosion.wild.effect";
	}

	@Override
	public String bondcraft$getBondAbilityEffectKey() {
		return "ability.bondcraft.soul_rider_kharon_soul_erosion.bond.effect";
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
	 * Ignored for non-positive amounts or at the maximum level. At most one level is gained per
	 * call, and any surplus is discarded rather than carried over. Example: with 90 of 100 and an
	 * add of 30, the level rises by one, exp resets to 0, and the requirement becomes 100 plus the
	 * increment. The requirement grows by that fixed increment rather than being recomputed from
	 * the level.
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

	@Override
	public void bondcraft$setLevel(int level) {
		// Neither the requirement nor the stats are updated here; callers must use setRequiredExp
		// and stat growth themselves.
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
		// A floor of 1 ensures at least one point of experience is always needed to level.
		this.bondRequiredExp = Math.max(1, requiredExp);
	}

	@Override
	public double bondcraft$getBaseMaxHealth() {
		// These base values are reported to the Bond interfaces and differ from the wild 211
		// health used in createAttributes.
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
		return BondMobClass.MEDIUM_BOSS;
	}

	@Override
	public Set<BondMobType> bondcraft$getMobTypes() {
		return Set.of(BondMobType.UNDEAD);
	}

	@Override
	protected class_3414 method_5994() {
		return super.method_5994();
	}

	@Override
	protected class_3414 method_6011(class_1282 damageSource) {
		return super.method_6011(damageSource);
	}

	@Override
	protected class_3414 method_6002() {
		return super.method_6002();
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The attack clip takes precedence over walking and idling. It plays once while ATTACKING
		// is set, so it restarts only after clearPendingAttack has cleared the flag.
		controllers.add(new AnimationController<>(this, "controller", 0, state -> {
			if (this.field_6011.method_12789(ATTACKING)) {
				state.setAndContinue(RawAnimation.begin().then("BC_015_Attack", Animation.LoopType.PLAY_ONCE));
			} else if (state.isMoving()) {
				state.setAndContinue(RawAnimation.begin().thenLoop("BC_015_Walk"));
			} else {
				state.setAndContinue(RawAnimation.begin().thenLoop("BC_015_Idle"));
			}
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	/**
	 * Cooldown comes from KHARON_CHARGE. It does nothing while a swing runs or the entity is
	 * stunned. Otherwise, when the squared distance is within BondMeleeHitbox.startReachSqr and
	 * method_28347 is true, it calls method_28346 and then starts the delayed attack.
	 */
	private static class KharonChargeAttackGoal extends class_1366 {
		private final SoulRiderKharonEntity kharon;

		KharonChargeAttackGoal(SoulRiderKharonEntity kharon, double speedModifier, boolean followingTargetEvenIfNotSeen) {
			super(kharon, speedModifier, followingTargetEvenIfNotSeen);
			this.kharon = kharon;
		}

		@Override
		protected int method_28349() {
			return KHARON_CHARGE.cooldownTicks();
		}

		@Override
		protected void method_6288(class_1309 target, double distanceSqr) {
			if (this.kharon.isAttackInProgress() || this.kharon.bondcraft$isHurtStunned()) {
				return;
			}

			if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
				this.method_28346();
				this.kharon.startDelayedAttack(target);
			}
		}

		@Override
		protected double method_6289(class_1309 target) {
			return BondMeleeHitbox.startReachSqr(KHARON_CHARGE, target);
		}
	}
}
