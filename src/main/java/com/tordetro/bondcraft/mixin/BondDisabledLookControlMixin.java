/*
 * Cancels four class_1333 methods at their head whenever BondDownedTargeting reports the mob in
 * field_6361 as combat-disabled: method_6226, which takes an entity, the two methods that take
 * coordinates, and the no-argument method_6231. Unlike the movement and melee hooks, nothing here
 * clears combat state; each call simply does nothing while the condition holds.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondDownedTargeting;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1333;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1333.class)
public class BondDisabledLookControlMixin {

	@Shadow
	@Final
	protected class_1308 field_6361;

	/**
	 * Each hook checks the mob's current state again, so the methods run normally on the first
	 * call after the mob stops being combat-disabled.
	 */
	@Inject(method = "method_6226", at = @At("HEAD"), cancellable = true)
	private void bondcraft$skipEntityLookWhileCombatDisabled(
			class_1297 target,
			float yMaxRotSpeed,
			float xMaxRotAngle,
			CallbackInfo ci
	) {
		if (BondDownedTargeting.isCombatDisabledForBondMob(field_6361)) {
			ci.cancel();
		}
	}

	/**
	 * Each method is its own injection point, so the coordinate variants need separate hooks;
	 * cancelling one method does not block the others.
	 */
	@Inject(method = "method_20248", at = @At("HEAD"), cancellable = true)
	private void bondcraft$skipPositionLookWhileCombatDisabled(double x, double y, double z, CallbackInfo ci) {
		if (BondDownedTargeting.isCombatDisabledForBondMob(field_6361)) {
			ci.cancel();
		}
	}

	@Inject(method = "method_6230", at = @At("HEAD"), cancellable = true)
	private void bondcraft$skipPositionLookWithSpeedWhileCombatDisabled(
			double x,
			double y,
			double z,
			float yMaxRotSpeed,
			float xMaxRotAngle,
			CallbackInfo ci
	) {
		if (BondDownedTargeting.isCombatDisabledForBondMob(field_6361)) {
			ci.cancel();
		}
	}

	@Inject(method = "method_6231", at = @At("HEAD"), cancellable = true)
	private void bondcraft$skipLookControlTickWhileCombatDisabled(CallbackInfo ci) {
		if (BondDownedTargeting.isCombatDisabledForBondMob(field_6361)) {
			ci.cancel();
		}
	}
}
