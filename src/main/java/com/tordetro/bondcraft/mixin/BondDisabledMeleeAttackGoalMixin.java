/*
 * Stops class_1366 for the mob in field_6503 when BondDownedTargeting disables its targeting or
 * rejects its current target from method_5968. In that case method_6264 and method_6266 are forced
 * to return false, and method_6268 is cancelled after clearing combat or targeting state. All
 * three hooks use the same condition, so they agree on when the goal is blocked.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondDownedTargeting;

import net.minecraft.class_1314;
import net.minecraft.class_1366;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1366.class)
public class BondDisabledMeleeAttackGoalMixin {

	@Shadow
	@Final
	protected class_1314 field_6503;

	@Inject(method = "method_6264", at = @At("HEAD"), cancellable = true)
	private void bondcraft$skipMeleeWhileCombatDisabled(CallbackInfoReturnable<Boolean> cir) {
		// A null target does not block by itself; only isTargetingDisabledForBondMob can. Example:
		// targeting is enabled and a target is present, but canUseTargetForBondMob returns false,
		// so the method returns false.
		if (BondDownedTargeting.isTargetingDisabledForBondMob(field_6503)
				|| (field_6503.method_5968() != null
				&& !BondDownedTargeting.canUseTargetForBondMob(field_6503, field_6503.method_5968()))) {
			cir.setReturnValue(Boolean.FALSE);
		}
	}

	@Inject(method = "method_6266", at = @At("HEAD"), cancellable = true)
	private void bondcraft$stopMeleeWhileCombatDisabled(CallbackInfoReturnable<Boolean> cir) {
		if (BondDownedTargeting.isTargetingDisabledForBondMob(field_6503)
				|| (field_6503.method_5968() != null
				&& !BondDownedTargeting.canUseTargetForBondMob(field_6503, field_6503.method_5968()))) {
			cir.setReturnValue(Boolean.FALSE);
		}
	}

	@Inject(method = "method_6268", at = @At("HEAD"), cancellable = true)
	private void bondcraft$tickMeleeWhileCombatDisabled(CallbackInfo ci) {
		// Unlike the two boolean hooks, this one clears state before cancelling rather than only
		// refusing.
		if (BondDownedTargeting.isTargetingDisabledForBondMob(field_6503)
				|| (field_6503.method_5968() != null
				&& !BondDownedTargeting.canUseTargetForBondMob(field_6503, field_6503.method_5968()))) {
			// A combat-disabled mob loses all combat state; any other mob loses only its targeting
			// state, the same split used by the hurt-by-target hook.
			if (BondDownedTargeting.isCombatDisabledForBondMob(field_6503)) {
				BondDownedTargeting.clearCombatState(field_6503);
			} else {
				BondDownedTargeting.clearTargetingState(field_6503);
			}
			ci.cancel();
		}
	}
}
