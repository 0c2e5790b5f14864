/*
 * On the first method_5773 call of each class_1308, adds a BondDefenseTargetGoal to field_6185
 * through method_6277 with the value 4. It does this only on the server side and only for mobs
 * that implement BondTameable.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondDefenseTargetGoal;
import com.tordetro.bondcraft.BondTameable;

import net.minecraft.class_1308;
import net.minecraft.class_1355;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class BondDefenseGoalRegistrationMixin {

	@Shadow
	protected class_1355 field_6185;

	/**
	 * Per-instance flag so the check and the registration happen once per mob, not on every call.
	 */
	@Unique
	private boolean bondcraft$defenseGoalRegistered;

	@Inject(method = "method_5773", at = @At("HEAD"))
	private void bondcraft$registerDefenseTargetGoal(CallbackInfo ci) {
		if (bondcraft$defenseGoalRegistered) {
			return;
		}

		// The flag is set before the side and type checks, so a mob rejected on its first call is
		// never checked again.
		bondcraft$defenseGoalRegistered = true;
		class_1308 self = (class_1308) (Object) this;
		if (!self.method_37908().field_9236 && self instanceof BondTameable) {
			field_6185.method_6277(4, new BondDefenseTargetGoal(self));
		}
	}
}
