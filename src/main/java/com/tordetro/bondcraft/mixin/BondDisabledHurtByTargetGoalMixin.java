/*
 * Forces class_1399.method_6264 to return false for mobs whose targeting BondDownedTargeting
 * disables, reading the mob through BondTargetGoalAccessor. For any other mob the original method
 * runs.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondDownedTargeting;

import net.minecraft.class_1308;
import net.minecraft.class_1399;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1399.class)
public class BondDisabledHurtByTargetGoalMixin {

	@Inject(method = "method_6264", at = @At("HEAD"), cancellable = true)
	private void bondcraft$skipRevengeWhileCombatDisabled(CallbackInfoReturnable<Boolean> cir) {
		class_1308 mob = ((BondTargetGoalAccessor) this).bondcraft$getMob();
		if (!BondDownedTargeting.isTargetingDisabledForBondMob(mob)) {
			return;
		}

		// A combat-disabled mob has its full combat state cleared; a mob that is only barred from
		// targeting has just its targeting state cleared.
		if (BondDownedTargeting.isCombatDisabledForBondMob(mob)) {
			BondDownedTargeting.clearCombatState(mob);
		} else {
			BondDownedTargeting.clearTargetingState(mob);
		}
		cir.setReturnValue(Boolean.FALSE);
	}
}
