/*
 * Cancels class_1297.method_5859 for living entities that BondDownedTargeting reports as
 * combat-disabled, unless BondDownedTargeting.isAllowedDisabledTeleport returns true.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondDownedTargeting;

import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public class BondDisabledEntityMovementMixin {

	@Inject(method = "method_5859", at = @At("HEAD"), cancellable = true)
	private void bondcraft$skipTeleportWhileCombatDisabled(double x, double y, double z, CallbackInfo ci) {
		class_1297 self = (class_1297) (Object) this;
		if (!(self instanceof class_1309 livingEntity)) {
			return;
		}

		if (!BondDownedTargeting.isCombatDisabledForBondMob(livingEntity)
				|| BondDownedTargeting.isAllowedDisabledTeleport()) {
			return;
		}

		// Combat state is cleared every time such a call is blocked, not only the first time.
		BondDownedTargeting.clearCombatState(livingEntity);
		ci.cancel();
	}
}
