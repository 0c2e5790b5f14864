/*
 * Cancels class_1335.method_6239 and method_6240 at their head when the mob in field_6371 is
 * combat-disabled, and clears its combat state each time. Because both methods are blocked,
 * coordinates passed to method_6239 are discarded and method_6240 does nothing until
 * BondDownedTargeting stops reporting the mob as combat-disabled.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondDownedTargeting;

import net.minecraft.class_1308;
import net.minecraft.class_1335;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1335.class)
public class BondDisabledMoveControlMixin {

	@Shadow
	@Final
	protected class_1308 field_6371;

	@Inject(method = "method_6239", at = @At("HEAD"), cancellable = true)
	private void bondcraft$skipWantedPositionWhileCombatDisabled(
			double x,
			double y,
			double z,
			double speedModifier,
			CallbackInfo ci
	) {
		// Clearing before cancelling means every attempt to give a disabled mob a position wipes
		// its combat state again.
		if (BondDownedTargeting.isCombatDisabledForBondMob(field_6371)) {
			BondDownedTargeting.clearCombatState(field_6371);
			ci.cancel();
		}
	}

	@Inject(method = "method_6240", at = @At("HEAD"), cancellable = true)
	private void bondcraft$skipMoveControlTickWhileCombatDisabled(CallbackInfo ci) {
		if (BondDownedTargeting.isCombatDisabledForBondMob(field_6371)) {
			BondDownedTargeting.clearCombatState(field_6371);
			ci.cancel();
		}
	}
}
