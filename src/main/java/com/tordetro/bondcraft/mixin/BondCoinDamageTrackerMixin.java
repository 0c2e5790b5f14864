/*
 * Injects at the return of class_1309.method_5643. When that call returns true, it passes the
 * damaged entity and the damage source to BondCoinKillRewardManager.recordBondcraftDamage.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondCoinKillRewardManager;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class BondCoinDamageTrackerMixin {

	@Inject(method = "method_5643", at = @At("RETURN"))
	private void bondcraft$recordBondcraftCoinDamage(
			class_1282 damageSource,
			float amount,
			CallbackInfoReturnable<Boolean> cir
	) {
		// When the call returns false, nothing is recorded, so only damage the entity accepted is
		// tracked.
		if (cir.getReturnValueZ()) {
			BondCoinKillRewardManager.recordBondcraftDamage(
					(class_1309) (Object) this,
					damageSource
			);
		}
	}
}
