/*
 * A projectile fired by a living owner that, on the server, hits only targets that canAffect
 * allows, deals its stored damage and, if the hit lands on a living target, applies blindness
 * adjusted by BondTypeSynergyHelper and spawns hit particles. canAffect is checked both in the
 * collision filter method_26958 and again in the entity hit handler, combining downed-target
 * checks, the friendly-fire rules in isFriendlyFireTarget and, for a VoodolEntity owner, that
 * owner's own rules. The projectile discards itself after an affected entity hit, on any other
 * collision whose type is not field_1331, and once its age reaches 80 ticks. setDamage clamps
 * damage to be non-negative, and damage is saved under the Damage tag.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_2487;
import net.minecraft.class_3857;
import net.minecraft.class_3966;

public class VoodolSkullProjectile extends class_3857 {
	/**
	 * Age in ticks (field_6012) at which the server discards the projectile even if it has hit
	 * nothing.
	 */
	private static final int LIFETIME_TICKS = 80;
	/**
	 * Length of the blindness effect built on a successful hit.
	 */
	private static final int BLINDNESS_TICKS = 60;
	/**
	 * Damage per hit: 4 unless setDamage or a saved Damage tag changes it. setDamage(-2) stores 0.
	 */
	private float damage = 4.0F;

	public VoodolSkullProjectile(
			class_1299<? extends VoodolSkullProjectile> entityType,
			class_1937 level) {
		super(entityType, level);
	}

	public VoodolSkullProjectile(class_1937 level, class_1309 owner) {
		super(ModEntities.VOODOL_SKULL_PROJECTILE, owner, level);
	}

	public void setDamage(float damage) {
		this.damage = Math.max(0.0F, damage);
	}

	@Override
	protected class_1792 method_16942() {
		return class_1802.field_8398;
	}

	@Override
	public void method_5773() {
		super.method_5773();

		// Expiry runs only where field_9236 is false, which is the same server-side guard used in
		// the hit handlers.
		if (!method_37908().field_9236 && field_6012 >= LIFETIME_TICKS) {
			method_31472();
		}
	}

	@Override
	protected float method_7490() {
		return 0.01F;
	}

	@Override
	protected boolean method_26958(class_1297 entity) {
		// The parent check must pass and canAffect must agree, so entities that canAffect rejects
		// are filtered out here as well as in method_7454.
		return super.method_26958(entity) && canAffect(entity);
	}

	@Override
	protected void method_7454(class_3966 result) {
		super.method_7454(result);
		class_1297 target = result.method_17782();

		// On the client, or for a target that canAffect rejects, the method returns before dealing
		// damage and before the discard below, so the projectile stays alive.
		if (method_37908().field_9236 || !canAffect(target)) {
			return;
		}

		class_1297 owner = method_24921();
		// A living owner gets one damage source factory and any other owner gets the other; both
		// calls pass this projectile as the first argument.
		class_1282 source = owner instanceof class_1309 livingOwner
				? method_48923().method_48800(this, livingOwner)
				: method_48923().method_48811(this, owner);

		// Blindness and particles follow only when method_5643 returns true for the damage and the
		// target is living.
		if (target.method_5643(source, damage) && target instanceof class_1309 livingTarget) {
			class_1293 blindness = new class_1293(
					class_1294.field_5919,
					BLINDNESS_TICKS,
					0,
					false,
					true,
					true
			);
			// The effect that is applied is whatever adjustOutgoingEffect returns for this owner,
			// target and base blindness.
			livingTarget.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(owner, livingTarget, blindness));
			if (owner instanceof class_1309 livingOwner) {
				BondHitParticles.spawnAttackPatternHit(livingOwner, livingTarget);
			}
		}

		// Every affected entity hit ends the projectile, whether or not method_5643 reported the
		// damage as taken.
		method_31472();
	}

	@Override
	protected void method_7488(class_239 result) {
		super.method_7488(result);
		// On the server, any other collision discards the projectile unless its result type is
		// field_1331.
		if (!method_37908().field_9236 && result.method_17783() != class_239.class_240.field_1331) {
			method_31472();
		}
	}

	/**
	 * A target must be a living entity for which method_5805 is true, must not be downed according
	 * to BondDownedTargeting, and must be neither the owner nor a friendly-fire target.
	 */
	private boolean canAffect(class_1297 target) {
		if (!(target instanceof class_1309 livingTarget)
				|| !target.method_5805()
				|| BondDownedTargeting.isDownedTarget(livingTarget)) {
			return false;
		}

		class_1297 owner = method_24921();
		if (target == owner || isFriendlyFireTarget(owner, target)) {
			return false;
		}

		// A VoodolEntity owner also spares its owner player and any BondTameable with the same
		// owner, then leaves the final answer to its own method_18395.
		if (owner instanceof VoodolEntity voodol) {
			if (target instanceof class_1657 player
					&& voodol.bondcraft$getOwnerUuid() != null
					&& voodol.bondcraft$getOwnerUuid().equals(player.method_5667())) {
				return false;
			}
			if (target instanceof BondTameable tameable && voodol.bondcraft$hasSameOwner(tameable)) {
				return false;
			}
			return voodol.method_18395(livingTarget);
		}

		return true;
	}

	/**
	 * Friendly fire is true when owner and target satisfy method_5722 in either direction, when
	 * both are BondTameable with the same owner, or when a tamed BondTameable and a player are
	 * linked by the player's UUID as its owner.
	 */
	private boolean isFriendlyFireTarget(class_1297 owner, class_1297 target) {
		if (owner instanceof class_1309 livingOwner) {
			if (livingOwner.method_5722(target) || target.method_5722(livingOwner)) {
				return true;
			}
		}

		if (owner instanceof BondTameable ownerTameable
				&& target instanceof BondTameable targetTameable
				&& ownerTameable.bondcraft$hasSameOwner(targetTameable)) {
			return true;
		}

		// A tamed owner mob firing at its own player counts as friendly; an untamed mob, or one
		// with a null owner UUID, does not.
		if (owner instanceof BondTameable ownerTameable && target instanceof class_1657 player) {
			return ownerTameable.bondcraft$isTamed()
					&& ownerTameable.bondcraft$getOwnerUuid() != null
					&& ownerTameable.bondcraft$getOwnerUuid().equals(player.method_5667());
		}

		if (owner instanceof class_1657 player && target instanceof BondTameable targetTameable) {
			return targetTameable.bondcraft$isTamed()
					&& targetTameable.bondcraft$getOwnerUuid() != null
					&& targetTameable.bondcraft$getOwnerUuid().equals(player.method_5667());
		}

		return false;
	}

	@Override
	public void method_5652(class_2487 tag) {
		super.method_5652(tag);
		tag.method_10548("Damage", damage);
	}

	@Override
	public void method_5749(class_2487 tag) {
		super.method_5749(tag);
		// If the Damage tag is missing, the current value is kept, which is 4 for a fresh
		// projectile.
		if (tag.method_10545("Damage")) {
			damage = tag.method_10583("Damage");
		}
	}
}
