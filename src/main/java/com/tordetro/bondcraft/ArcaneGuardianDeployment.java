/*
 * Scales incoming attack damage to 95% and attack knockback to 70% for a tamed bond mob whose
 * owner has an active ArcaneKnightNoelEntity close enough to protect it. Both public adjusters
 * rely on hasGuardianFor, which scans the owner's bond mobs and stops at the first qualifying
 * guardian, so several guardians do not stack. The base range of 8 may be changed by
 * BondTypeSynergyHelper before it is squared for the distance test.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3218;

public final class ArcaneGuardianDeployment {
	private static final double RANGE = 8.0d;
	private static final double DAMAGE_MULTIPLIER = 0.95d;
	private static final double KNOCKBACK_MULTIPLIER = 0.70d;
	/**
	 * Built once and reused by every canProtect call; the exclusions themselves are applied by
	 * BondPassiveAuraTargeting.canTarget.
	 */
	private static final BondPassiveAuraTargetRules TARGET_RULES = BondPassiveAuraTargetRules.builder()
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

	private ArcaneGuardianDeployment() {
	}

	public static float adjustIncomingDamage(class_1309 target, class_1282 damageSource, float amount) {
		// Zero or negative amounts, a null source and sources whose method_5529 is not a
		// class_1309 or class_1657 pass through unchanged. With a guardian in range, 10 damage
		// becomes 9.5.
		if (amount <= 0.0f || damageSource == null || !isAttackDamage(damageSource)) {
			return amount;
		}

		return hasGuardianFor(target) ? (float)(amount * DAMAGE_MULTIPLIER) : amount;
	}

	public static double adjustIncomingAttackKnockback(class_1309 target, double amount) {
		// Only exactly zero returns early; a negative value is still scaled, e.g. -1.0 becomes
		// -0.7.
		if (amount == 0.0d) {
			return amount;
		}

		return hasGuardianFor(target) ? amount * KNOCKBACK_MULTIPLIER : amount;
	}

	private static boolean hasGuardianFor(class_1309 target) {
		// target is null-checked first. After that, only a tamed BondTameable on a class_3218
		// level can be protected.
		if (target == null
				|| !(target.method_37908() instanceof class_3218 serverLevel)
				|| !(target instanceof BondTameable targetTameable)
				|| !targetTameable.bondcraft$isTamed()) {
			return false;
		}

		UUID ownerUuid = targetTameable.bondcraft$getOwnerUuid();
		if (ownerUuid == null) {
			return false;
		}

		double range = BondTypeSynergyHelper.applyPassiveAuraRange(target, RANGE);
		// Squared once so canProtect can compare against method_5858 directly; a range of 8 gives
		// 64.
		double rangeSqr = range * range;
		for (class_1309 ally : BondPartyManager.collectOwnedBondMobs(serverLevel, ownerUuid)) {
			// Returns on the first match, so one guardian gives the same result as several.
			if (ally instanceof ArcaneKnightNoelEntity noel && isActiveGuardian(noel) && canProtect(noel, target, rangeSqr)) {
				return true;
			}
		}
		return false;
	}

	private static boolean canProtect(ArcaneKnightNoelEntity noel, class_1309 target, double rangeSqr) {
		if (!BondPassiveAuraTargeting.canTarget(noel, target, TARGET_RULES) || isNpc(target)) {
			return false;
		}
		// A target that is recovering, or whose recover timer is above zero, gets no protection
		// even when canTarget accepted it.
		if (target instanceof BondDownable downable
				&& (downable.bondcraft$isRecovering() || downable.bondcraft$getRecoverTimer() > 0)) {
			return false;
		}
		return noel.method_5858(target) <= rangeSqr;
	}

	private static boolean isActiveGuardian(ArcaneKnightNoelEntity noel) {
		// A guardian counts only while it is tamed, not downed, not recovering, not in its combat
		// re-enable cooldown and not in reserve.
		return noel.bondcraft$isTamed()
			&& !noel.bondcraft$isDowned()
			&& !noel.bondcraft$isRecovering()
			&& !BondDownedTargeting.isCombatReenableCoolingDown(noel)
			&& !BondPartyManager.isReserve(noel);
	}

	private static boolean isAttackDamage(class_1282 damageSource) {
		// If method_5529 returns null, both instanceof tests fail and the damage is left unscaled.
		class_1297 source = damageSource.method_5529();
		return source instanceof class_1309 || source instanceof class_1657;
	}

	private static boolean isNpc(class_1297 entity) {
		return entity instanceof NyanEntity
				|| entity instanceof EilEntity
				|| entity instanceof NagiEntity
				|| entity instanceof RoanEntity;
	}
}
