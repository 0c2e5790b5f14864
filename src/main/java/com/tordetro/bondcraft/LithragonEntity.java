/*
 * Defines a bondable creature whose bond state (tamed flag, owner, stay, downed, reserve and
 * recovery timers, ally id, hurt highlight) lives in shared tracker entries, while level and
 * experience sit in plain fields that are written to and read from the entity tag. Using the
 * certificate item on the server runs the contract, which bonds the creature to the player and
 * places it in a party. Incoming damage passes through the downable helpers before the superclass
 * version runs. Each tick counts down timers, stops all action while downed, in reserve or in stay
 * mode, advances a delayed bite whose hit frame lands only on the server, and makes a bonded
 * creature follow its owner.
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
import net.minecraft.class_5425;
import net.minecraft.class_5819;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class LithragonEntity extends class_1314 implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondEvolutionInfo {
	/**
	 * Length of the field_5909 effect that Stone Guard puts on a living attacker.
	 */
	private static final int STONE_GUARD_DURATION_TICKS = 20;
	/**
	 * Replaces the bite cooldown as the melee goal's attack interval whenever the current target
	 * is a DizimpEntity.
	 */
	private static final int DIZIMP_ATTACK_INTERVAL_TICKS = 60;
	/**
	 * The wild value is set directly by createAttributes and updateMaxHealthForTamedState; the
	 * bonded value is only exposed through bondcraft$getBaseMaxHealth for BondStatGrowth to build
	 * on.
	 */
	private static final double WILD_MAX_HEALTH = 18.0;
	private static final double BONDED_MAX_HEALTH = 14.0;
	private static final double BASE_ATTACK_DAMAGE = 2.0;
	private static final double BASE_ARMOR = 0.0;
	private static final double BASE_MOVEMENT_SPEED = 0.23;
	private static final double BASE_KNOCKBACK_RESISTANCE = 0.10;

	/**
	 * Package-visible so other classes can read the size; method_18377 returns it for every pose.
	 */
	static final float HITBOX_WIDTH = 0.90f;
	static final float HITBOX_HEIGHT = 0.95f;
	private static final float EYE_HEIGHT = 0.72f;

	/**
	 * The single attack this creature uses. The goal takes its cooldownTicks(), the tick loop ends
	 * the attack at totalAnimTicks(), and its one HitFrame fires on animation tick 7 with a 1.0f
	 * multiplier, so doPatternHurtTarget skips the attribute swap for it.
	 */
	private static final AttackPattern LITHRAGON_BITE = new AttackPattern(
		"lithragon_bite",
		"attack",
		1.65,
		4,
		18,
		24,
		List.of(new HitFrame(7, 1.0f, 0.30, 0.05, 0.0))
	);

	/**
	 * Tracked keys, all registered against this class. Each one gets its default in method_5693,
	 * and the bondcraft$ accessors below are the only code here that reads or writes them.
	 */
	private static final class_2940<Boolean> TAMED = class_2945.method_12791(LithragonEntity.class, class_2943.field_13323);
	private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(LithragonEntity.class, class_2943.field_13313);
	private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS = class_2945.method_12791(LithragonEntity.class, class_2943.field_13327);
	private static final class_2940<Boolean> STAY_MODE = class_2945.method_12791(LithragonEntity.class, class_2943.field_13323);
	private static final class_2940<Boolean> DOWNED = class_2945.method_12791(LithragonEntity.class, class_2943.field_13323);
	private static final class_2940<Integer> RECOVER_TIMER = class_2945.method_12791(LithragonEntity.class, class_2943.field_13327);
	private static final class_2940<Integer> DOWN_IMMUNITY_TIMER = class_2945.method_12791(LithragonEntity.class, class_2943.field_13327);
	private static final class_2940<Boolean> RESERVE_MODE = class_2945.method_12791(LithragonEntity.class, class_2943.field_13323);
	private static final class_2940<Optional<UUID>> ALLY_ID = class_2945.method_12791(LithragonEntity.class, class_2943.field_13313);

	private int lastHurtHighlightTicks = 0;
	/**
	 * Level and experience are plain fields, not tracked keys, so they exist only where they are
	 * set, and they persist only through the Bondcraft* tag keys.
	 */
	private int bondLevel = BONDCRAFT_MIN_LEVEL;
	private int bondExp = BONDCRAFT_INITIAL_EXP;
	private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
	/**
	 * These four fields are set together by startDelayedAttack and cleared together by
	 * clearPendingAttack. lockedAttackTarget keeps the target chosen at the start, so the hit
	 * frame still aims at it even if the goal changes targets in the meantime.
	 */
	private AttackPattern currentAttackPattern;
	private int attackAnimTicks = 0;
	private class_1309 lockedAttackTarget;
	private boolean isAttacking = false;
	/**
	 * Local stun counter. startHurtReaction merges new stuns into it by taking the larger value,
	 * and each tick lowers it by one.
	 */
	private int hurtStunTicks = 0;
	private static final double FOLLOW_ATTACK_RANGE = 16.0;
	/**
	 * Makes BondEntityDimensions.reset run once, on the first tick of this instance, on each side.
	 */
	private boolean bondcraftDimensionsFixed = false;

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public LithragonEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
		super(entityType, level);
	}

	public class_1310 method_6046() {
		return class_1310.field_6290;
	}

	/**
	 * The distance argument is ignored; the spawn rules alone decide whether the creature may
	 * despawn.
	 */
	public boolean method_5974(double distanceToClosestPlayer) {
		return BondCraftSpawnRules.canDespawnNaturally(this);
	}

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
	 * Lower numbers have higher priority. The custom melee goal at priority 2 only starts the
	 * delayed bite; the damage itself is dealt later from the tick loop.
	 */
	protected void method_5959() {
		this.field_6201.method_6277(0, new class_1347(this));
		this.field_6201.method_6277(2, new LithragonMeleeAttackGoal(this, 1.0, false));
		this.field_6201.method_6277(7, new class_1394(this, 1.0));
		this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0f));
		this.field_6201.method_6277(8, new class_1376(this));

		this.field_6185.method_6277(1, new class_1399(this));
	}

	/**
	 * Attributes start at the wild values. Once the creature is bonded, BondStatGrowth takes over
	 * from the bondcraft$getBase* values.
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
	public class_4048 method_18377(class_4050 pose) {
		return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
	}

	@Override
	protected float method_18394(class_4050 pose, class_4048 dimensions) {
		return EYE_HEIGHT;
	}

	/**
	 * Both entry points differ only in the level type they accept, and both defer to
	 * BondCraftSpawnRules.
	 */
	public static boolean checkLithragonSpawnRules(class_1299<LithragonEntity> entityType, class_5425 level, class_3730 spawnType, class_2338 pos, class_5819 random) {
		return canSpawn(entityType, level, spawnType, pos, random);
	}

	public static boolean canSpawn(class_1299<LithragonEntity> entityType, class_1936 level, class_3730 spawnType, class_2338 pos, class_5819 random) {
		return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
	}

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
		super.method_5749(tag);
		bondcraft$loadTameData(tag);
		bondcraft$loadAllyIdentityData(tag);
		bondcraft$loadStayModeData(tag);
		bondcraft$loadDownedData(tag);
		bondcraft$loadReserveModeData(tag);
		this.bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
		this.bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
		this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp") ? Math.max(1, tag.method_10550("BondcraftRequiredExp")) : BondLeveling.getRequiredExpForLevel(this.bondLevel);
		// At max level, experience is forced to 0 whatever the tag held, so loaded data cannot
		// leave progress toward a level that does not exist.
		if (this.bondLevel >= BONDCRAFT_MAX_LEVEL) {
			this.bondExp = 0;
		}
		updateMaxHealthForTamedState("load");
		BondEntityDimensions.reset(this, "load");
	}

	@Override
	public class_1269 method_5992(class_1657 player, class_1268 hand) {
		class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
		if (stayModeResult != class_1269.field_5811) return stayModeResult;

		class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
		if (statusResult != class_1269.field_5811) return statusResult;

		class_1799 stack = player.method_5998(hand);
		if (!stack.method_31574(ModItems.LITHRAGON_BOND_CERTIFICATE)) return super.method_5992(player, hand);

		if (!this.method_37908().field_9236) {
			// A creature that is already bonded is never re-bonded. Its owner and other players
			// get different messages, and the item is not consumed in either case.
			if (bondcraft$isTamed()) {
				if (isOwner(player)) {
					player.method_43496(class_2561.method_43471("message.bondcraft.contract.already_tamed"));
				} else {
					player.method_43496(class_2561.method_43471("message.bondcraft.contract.not_owner"));
				}
				return class_1269.field_5812;
			}

			// The party-capacity check runs before any state changes, so a full party leaves the
			// creature wild.
			if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
				player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
				return class_1269.field_5812;
			}

			// The tamed flag must be set before updateMaxHealthForTamedState, because that method
			// branches on it to choose bonded growth instead of the wild reset.
			bondcraft$setTamed(true);
			bondcraft$setOwnerUuid(player.method_5667());
			bondcraft$getOrCreateAllyId();
			updateMaxHealthForTamedState("contract");
			BondEntityDimensions.reset(this, "contract");
			if (player instanceof class_3222 serverPlayer) {
				BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
			}

			if (this.method_37908() instanceof class_3218 serverLevel) {
				serverLevel.method_14199(class_2398.field_11201, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 6, 0.30, 0.50, 0.30, 0.0);
			}

			// Clears the current target and stops navigation, so a creature that was fighting the
			// player stops as soon as it is bonded.
			this.method_5980(null);
			this.method_5942().method_6340();

			// One certificate is consumed unless the player's ability flag field_7477 is set.
			if (!player.method_31549().field_7477) {
				stack.method_7934(1);
			}

			player.method_43496(class_2561.method_43469("message.bondcraft.contract.success", new Object[]{BondMobNames.displayName(this)}));
		}
		return class_1269.field_5812;
	}

@Override
public boolean method_5643(class_1282 damageSource, float amount) {
    if (bondcraft$isDowned()) return false;
    class_1297 attacker = damageSource.method_5529();
    amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);

    if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
        tryApplyStoneGuard(attacker);
        this.method_6033(1.0f);
        BondPartyManager.syncAllyHealth(this, "entity_damage");
        bondcraft$setHurtHighlightTicks(20);
        return true;
    }

    if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
        // Stone Guard must run before down(this), because tryApplyStoneGuard does nothing once the
        // creature is downed.
        tryApplyStoneGuard(attacker);
        BondDownable.down(this);
        BondPartyManager.syncAllyHealth(this, "entity_damage");
        bondcraft$setHurtHighlightTicks(20);
        return true;
    }

    boolean wasHurt = super.method_5643(damageSource, amount);
    // The follow-up effects (retargeting, health sync, highlight, stun, Stone Guard) only happen
    // when the superclass accepted the damage.
    if (wasHurt) {
        BondWildTargeting.updateTargetOnDamage(this, damageSource);
        BondPartyManager.syncAllyHealth(this, "entity_damage");
        bondcraft$setHurtHighlightTicks(20);
        bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
        tryApplyStoneGuard(attacker);
    }
    return wasHurt;
}

	/**
	 * Only a bonded creature that is not downed reacts, and only to living attackers that are
	 * neither its owner nor a creature with the same owner. The effect passes through
	 * BondTypeSynergyHelper, which may change it before it is applied.
	 */
	private void tryApplyStoneGuard(class_1297 attacker) {
		if (!bondcraft$isTamed() || bondcraft$isDowned()) return;
		if (!(attacker instanceof class_1309 livingAttacker) || !canStoneGuardAffect(livingAttacker)) return;

		class_1293 slowness = new class_1293(class_1294.field_5909, STONE_GUARD_DURATION_TICKS, 0, false, true, true);
		livingAttacker.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, livingAttacker, slowness));
	}

	private boolean canStoneGuardAffect(class_1309 attacker) {
		if (attacker instanceof class_1657 player && isOwner(player)) return false;
		if (attacker instanceof BondTameable other && bondcraft$hasSameOwner(other)) return false;
		return true;
	}

	@Override
	public void method_6025(float amount) {
		super.method_6025(amount);
		BondPartyManager.syncAllyHealth(this, "entity_heal");
	}

	@Override
	public boolean method_18395(class_1309 target) {
		if (BondDownedTargeting.isDownedTarget(target)) return false;
		if (BondPartyManager.isReserve(this)) return false;
		if (this.bondcraft$isDowned()) return false;
		if (this.bondcraft$isStayMode()) return false;
		if (BondWildTargeting.canWildAttack(this, target)) return true;
		if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player)) return false;
		if (this.bondcraft$isTamed() && target instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) return false;
		return super.method_18395(target);
	}

	@Override
	public boolean method_5722(class_1297 entity) {
		if (this.bondcraft$isTamed() && entity instanceof class_1657 player && this.isOwner(player)) return true;
		if (this.bondcraft$isTamed() && entity instanceof BondTameable other && this.bondcraft$hasSameOwner(other)) return true;
		return super.method_5722(entity);
	}

	@Override
	public void method_5773() {
		// Reserve state is synced on the server before the superclass tick, and field_5960 then
		// mirrors the reserve flag every tick, on both sides.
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
		if (hurtStunTicks > 0) {
			hurtStunTicks--;
			BondHurtReaction.dampMovement(this);
		}
		// Timers tick and recovery is attempted before the downed check, so a creature that
		// recovers this tick goes straight on into normal behaviour.
		BondDownable.tickTimers(this);
		BondDownable.recoverIfReady(this);
		// The downed, reserve and stay states each drop any pending bite and return early, so the
		// attack and follow logic below never runs in those states.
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
		BondDownedTargeting.clearDownedTarget(this);

		// The counter is incremented before the frames are compared, so the frame at tick 7 fires
		// on the seventh tick after startDelayedAttack reset it to 0. Hits are applied only on the
		// server, but the counter runs on both sides.
		if (isAttacking && currentAttackPattern != null) {
			attackAnimTicks++;
			if (!this.method_37908().field_9236) {
				for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
					if (hitFrame.tick() == attackAnimTicks) {
						applyAttackHitFrame(hitFrame);
					}
				}
			}
			if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
				clearPendingAttack();
			}
		}

		// Following runs only on the server, for a bonded creature whose owner is found by UUID in
		// the same level.
		UUID ownerUuid = this.bondcraft$getOwnerUuid();
		if (!this.method_37908().field_9236 && this.bondcraft$isTamed() && ownerUuid != null) {
			class_1657 owner = this.method_37908().method_18470(ownerUuid);
			if (owner != null) {
				double distanceSqr = this.method_5858(owner);
				class_1309 ownerAttackTarget = owner.method_6052();
				class_1309 ownerRevengeTarget = owner.method_6065();

				// The owner's revenge target takes precedence over the owner's own attack target.
				// Either one must be alive and pass method_18395 before it is adopted.
				if (ownerRevengeTarget != null && ownerRevengeTarget.method_5805() && this.method_18395(ownerRevengeTarget)) {
					this.method_5980(ownerRevengeTarget);
				} else if (ownerAttackTarget != null && ownerAttackTarget.method_5805() && this.method_18395(ownerAttackTarget)) {
					this.method_5980(ownerAttackTarget);
				}

				if (this.method_5968() == null || !this.method_5968().method_5805()) {
					double followDistance = BondFollowDistances.followDistance(this);
					double stopDistance = BondFollowDistances.stopDistance(this);
					BondFollowDistances.logFollowDistance(this, owner, distanceSqr);
					// Beyond 12 blocks the owner is too far to walk to, so teleport next to them
					if (distanceSqr > 144.0) {
						class_243 followPos = BondFollowDistances.followPosition(this, owner);
						this.method_5859(followPos.field_1352, followPos.field_1351, followPos.field_1350);
						this.method_5942().method_6340();
					} else if (distanceSqr > followDistance * followDistance) {
						class_243 followPos = BondFollowDistances.followPosition(this, owner);
						this.method_5942().method_6337(followPos.field_1352, followPos.field_1351, followPos.field_1350, 1.0);
					} else if (distanceSqr <= stopDistance * stopDistance) {
						this.method_5942().method_6340();
					} else {
						this.method_5942().method_6340();
					}
				}
			}
		}
	}

	/**
	 * A bond with no owner UUID matches no player.
	 */
	private boolean isOwner(class_1657 player) {
		UUID ownerUuid = this.bondcraft$getOwnerUuid();
		return ownerUuid != null && ownerUuid.equals(player.method_5667());
	}

	/**
	 * The target is cleared only on the server. Velocity keeps only its middle component, so the
	 * creature cannot drift sideways while it holds its position.
	 */
	private void enforceStayMode() {
		clearPendingAttack();
		if (!this.method_37908().field_9236) {
			this.method_5980(null);
		}
		this.method_5942().method_6340();
		this.method_18800(0.0, this.method_18798().field_1351, 0.0);
	}

	@Override
	public boolean method_5810() {
		return !this.bondcraft$isReserveMode() && super.method_5810();
	}

	@Override
	public boolean method_5863() {
		return !this.bondcraft$isReserveMode() && super.method_5863();
	}

	@Override
	public boolean method_6121(class_1297 entity) {
		if (BondPartyManager.isReserve(this)) return false;
		if (this.bondcraft$isDowned()) return false;
		if (this.bondcraft$isStayMode()) return false;
		return doRecoverScaledHurtTarget(entity);
	}

	/**
	 * While the recover timer is running, the attack-damage base value is scaled for this single
	 * call and restored in finally, even if the call throws. The superclass version is called
	 * directly so that the scaling is not applied twice.
	 */
	private boolean doRecoverScaledHurtTarget(class_1297 entity) {
		if (this.bondcraft$getRecoverTimer() <= 0) return super.method_6121(entity);
		class_1324 attackDamage = this.method_5996(class_5134.field_23721);
		if (attackDamage == null) return super.method_6121(entity);
		double originalValue = attackDamage.method_6201();
		// Attacks are weakened while still recovering from being downed
		attackDamage.method_6192(originalValue * BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER);
		try {
			return super.method_6121(entity);
		} finally {
			attackDamage.method_6192(originalValue);
		}
	}

	/**
	 * Bonded creatures get their stats from BondStatGrowth. Wild creatures get max health,
	 * movement speed and knockback resistance reset to the constants, with current health clamped
	 * so that it never exceeds 18. Attack damage and armor are not reset here.
	 */
	private void updateMaxHealthForTamedState(String source) {
		if (bondcraft$isTamed()) {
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

		class_1324 movementSpeed = this.method_5996(class_5134.field_23719);
		if (movementSpeed != null) {
			movementSpeed.method_6192(BASE_MOVEMENT_SPEED);
		}

		class_1324 knockbackResistance = this.method_5996(class_5134.field_23718);
		if (knockbackResistance != null) {
			knockbackResistance.method_6192(BASE_KNOCKBACK_RESISTANCE);
		}
	}

	@Override public boolean bondcraft$isTamed() { return this.field_6011.method_12789(TAMED); }
	@Override public java.util.UUID bondcraft$getOwnerUuid() { return this.field_6011.method_12789(OWNER_UUID).orElse(null); }
	@Override public void bondcraft$setTamed(boolean tamed) { this.field_6011.method_12778(TAMED, tamed); }
	@Override public void bondcraft$setOwnerUuid(java.util.UUID ownerUuid) { this.field_6011.method_12778(OWNER_UUID, java.util.Optional.ofNullable(ownerUuid)); }
	@Override public boolean bondcraft$isStayMode() { return this.field_6011.method_12789(STAY_MODE); }
	@Override public void bondcraft$setStayMode(boolean stayMode) { this.field_6011.method_12778(STAY_MODE, stayMode); }
	@Override public boolean bondcraft$isDowned() { return this.field_6011.method_12789(DOWNED); }
	@Override public void bondcraft$setDowned(boolean downed) { this.field_6011.method_12778(DOWNED, downed); }
	@Override public int bondcraft$getRecoverTimer() { return this.field_6011.method_12789(RECOVER_TIMER); }
	/**
	 * Both timer setters clamp negative input to 0, so the tracked timers are never below zero.
	 */
	@Override public void bondcraft$setRecoverTimer(int ticks) { this.field_6011.method_12778(RECOVER_TIMER, Math.max(0, ticks)); }
	@Override public int bondcraft$getDownImmunityTimer() { return this.field_6011.method_12789(DOWN_IMMUNITY_TIMER); }
	@Override public void bondcraft$setDownImmunityTimer(int ticks) { this.field_6011.method_12778(DOWN_IMMUNITY_TIMER, Math.max(0, ticks)); }
	@Override public boolean bondcraft$isReserveMode() { return this.field_6011.method_12789(RESERVE_MODE); }
	/**
	 * Writes field_5960 immediately rather than waiting for the next tick, which keeps it in step
	 * with the tracked flag between ticks.
	 */
	@Override public void bondcraft$setReserveMode(boolean reserveMode) {
		this.field_6011.method_12778(RESERVE_MODE, reserveMode);
		this.field_5960 = reserveMode;
	}
	@Override public java.util.UUID bondcraft$getAllyId() { return this.field_6011.method_12789(ALLY_ID).orElse(null); }
	@Override public void bondcraft$setAllyId(java.util.UUID allyId) { this.field_6011.method_12778(ALLY_ID, java.util.Optional.ofNullable(allyId)); }
	@Override public int bondcraft$getHurtHighlightTicks() { return this.field_6011.method_12789(HURT_HIGHLIGHT_TICKS); }
	@Override public void bondcraft$setHurtHighlightTicks(int ticks) {
		this.lastHurtHighlightTicks = ticks;
		this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
	}
	/**
	 * Forces the standing pose field_18076, recomputes the sizes, and rebuilds the bounding box
	 * from that pose's dimensions at the current position.
	 */
	@Override public void bondcraft$fixDimensions(String source) {
		this.method_7217(false);
		this.method_18380(class_4050.field_18076);
		this.method_18382();
		this.method_23311();
		this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
		BondEntityDimensions.log(this, source);
	}
	/**
	 * Places the bar 0.25 above the method_17682 value of the given entity, not of this one.
	 */
	@Override public float bondcraft$getHealthBarYOffset(class_1309 entity) {
		return entity.method_17682() + 0.25f;
	}

	@Override
	public double bondcraft$getWildTargetClearRangeSqr() {
		return 256.0;
	}


	@Override
	public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
		hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
		BondHurtReaction.log(this, source, hurtStunTicks);
	}

	@Override
	public boolean bondcraft$isHurtStunned() {
		return hurtStunTicks > 0;
	}

	/**
	 * The same mode gates as the tick loop apply here, so no bite starts in a state that would
	 * cancel it at once. method_6104 is called with field_5808 when the attack starts, not when
	 * the hit lands.
	 */
	private void startDelayedAttack(class_1309 target) {
		if (BondPartyManager.isReserve(this)) return;
		if (bondcraft$isDowned()) return;
		if (bondcraft$isStayMode()) return;
		currentAttackPattern = LITHRAGON_BITE;
		attackAnimTicks = 0;
		lockedAttackTarget = target;
		isAttacking = true;
		this.method_6104(class_1268.field_5808);
	}

	private boolean isAttackInProgress() {
		return isAttacking;
	}

	/**
	 * The modes are checked again because they can change between the start of the bite and its
	 * frame. Skipped frames log a NaN distance. The hit chain short-circuits in order, so damage
	 * is dealt only after the target passes the liveness, downed, hitbox and targeting checks, and
	 * knockback follows only a successful hit.
	 */
	private void applyAttackHitFrame(HitFrame hitFrame) {
		class_1309 target = lockedAttackTarget;
		if (BondPartyManager.isReserve(this)) {
			logAttackDebug(currentAttackPattern, hitFrame, target, Double.NaN, "miss");
			return;
		}
		if (bondcraft$isDowned()) {
			logAttackDebug(currentAttackPattern, hitFrame, target, Double.NaN, "miss");
			return;
		}
		if (bondcraft$isStayMode()) {
			logAttackDebug(currentAttackPattern, hitFrame, target, Double.NaN, "miss");
			return;
		}
		double distanceSqr = target == null ? Double.MAX_VALUE : this.method_5858(target);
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
		logAttackDebug(currentAttackPattern, hitFrame, target, distanceSqr, hit ? "hit" : "miss");
	}

	private void clearPendingAttack() {
		currentAttackPattern = null;
		attackAnimTicks = 0;
		lockedAttackTarget = null;
		isAttacking = false;
	}

	/**
	 * The pattern multiplier is applied to the base value and restored in finally. Because
	 * method_6121 may scale again during recovery, the two compound. For example, a base of 2.0
	 * with a pattern multiplier of 0.5 gives 1.0, and a recovery multiplier of 0.5 would then make
	 * it 0.5 for that call.
	 */
	private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
		if (damageMultiplier == 1.0f) return this.method_6121(target);
		class_1324 attackDamage = this.method_5996(class_5134.field_23721);
		if (attackDamage == null) return this.method_6121(target);
		double originalValue = attackDamage.method_6201();
		attackDamage.method_6192(originalValue * damageMultiplier);
		try {
			return this.method_6121(target);
		} finally {
			attackDamage.method_6192(originalValue);
		}
	}

	private void logAttackDebug(AttackPattern pattern, HitFrame hitFrame, class_1309 target, double distanceSqr, String result) {
	}

	@Override
	public String bondcraft$getPassiveNameKey() { return "passive.bondcraft.stone_guard.name"; }
	@Override
	public String bondcraft$getPassiveEffectKey() { return "passive.bondcraft.stone_guard.effect"; }

	/**
	 * Turns the vanilla melee goal's immediate hit into the start of a delayed bite, whose damage
	 * lands later from the tick loop.
	 */
	private static class LithragonMeleeAttackGoal extends class_1366 {
		private final LithragonEntity lithragon;

		public LithragonMeleeAttackGoal(LithragonEntity lithragon, double speedModifier, boolean followingTargetEvenIfNotSeen) {
			super(lithragon, speedModifier, followingTargetEvenIfNotSeen);
			this.lithragon = lithragon;
		}

		@Override
		protected int method_28349() {
			// Against a DizimpEntity the interval is 60 ticks instead of the bite cooldown.
			if (lithragon.method_5968() instanceof com.tordetro.bondcraft.DizimpEntity) {
				return DIZIMP_ATTACK_INTERVAL_TICKS;
			}
			return LITHRAGON_BITE.cooldownTicks();
		}

		@Override
		protected void method_6288(class_1309 target, double distanceSqr) {
			// Nothing new starts while a bite is in progress or the creature is stunned. When in
			// reach and method_28347 allows, method_28346 runs before the bite starts, so the
			// interval is measured from the start of the bite.
			if (lithragon.isAttackInProgress()) return;
			if (lithragon.bondcraft$isHurtStunned()) return;
			if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
				this.method_28346();
				lithragon.startDelayedAttack(target);
			}
		}

		@Override
		protected double method_6289(class_1309 target) {
			return BondMeleeHitbox.startReachSqr(LITHRAGON_BITE, target);
		}

	}

	@Override public int bondcraft$getLevel() { return bondLevel; }
	@Override public int bondcraft$getExp() { return bondExp; }
	@Override public int bondcraft$getRequiredExp() { return bondRequiredExp; }

	@Override
	public void bondcraft$addExp(int amount) {
		if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) return;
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

	@Override
	public void bondcraft$setLevel(int level) {
		bondLevel = BondLeveling.clampLevel(level);
		if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
			bondExp = 0;
		}
	}

	/**
	 * At max level, experience stays 0 whatever value is passed in.
	 */
	@Override public void bondcraft$setExp(int exp) {
		bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
	}

	@Override public void bondcraft$setRequiredExp(int requiredExp) {
		bondRequiredExp = Math.max(1, requiredExp);
	}
	/**
	 * Base values that BondStatGrowth builds on once the creature is bonded.
	 */
	@Override public double bondcraft$getBaseMaxHealth() { return BONDED_MAX_HEALTH; }
	@Override public double bondcraft$getBaseAttackDamage() { return BASE_ATTACK_DAMAGE; }
	@Override public double bondcraft$getBaseArmor() { return BASE_ARMOR; }
	@Override public double bondcraft$getBaseMovementSpeed() { return BASE_MOVEMENT_SPEED; }
	@Override public double bondcraft$getBaseKnockbackResistance() { return BASE_KNOCKBACK_RESISTANCE; }

	@Override public BondMobClass bondcraft$getMobClass() { return BondMobClass.LOWER; }
	@Override public Set<BondMobType> bondcraft$getMobTypes() { return Set.of(BondMobType.DRAGON); }
	@Override public String bondcraft$getEvolutionTargetId() { return "lithragon_prime"; }
	@Override public String bondcraft$getEvolutionTargetNameKey() { return "entity.bondcraft.lithragon_prime"; }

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

	@Override
	protected void method_5712(class_2338 pos, class_2680 state) {
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController(this, "controller", 0, state -> {
			if (state.isMoving()) {
				state.setAndContinue(RawAnimation.begin().thenLoop("BC_003_Walk"));
			} else {
				state.setAndContinue(RawAnimation.begin().thenLoop("BC_003_Idle"));
			}
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
