/*
 * Stops a class_4135 from running the class_1352 it wraps whenever
 * BondDownedTargeting.isCombatDisabledGoal reports that inner goal. Each hook acts at the start of
 * its method: the two boolean hooks return false and the void hook cancels. The decision is made
 * from the wrapped goal alone, and no state is cleared here, unlike the ranged and navigation
 * hooks.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondDownedTargeting;

import net.minecraft.class_1352;
import net.minecraft.class_4135;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4135.class)
public class BondDisabledWrappedGoalMixin {
   /**
    * The inner class_1352 passed to isCombatDisabledGoal. It is final, so for a given wrapper
    * every check concerns the same goal.
    */
   @Shadow
   @Final
   private class_1352 field_18416;

   @Inject(
      method = "method_6264",
      at = @At("HEAD"),
      cancellable = true
   )
   private void bondcraft$skipWrappedGoalWhileCombatDisabled(CallbackInfoReturnable<Boolean> cir) {
      if (BondDownedTargeting.isCombatDisabledGoal(this.field_18416)) {
         cir.setReturnValue(false);
      }
   }

   @Inject(
      method = "method_6266",
      at = @At("HEAD"),
      cancellable = true
   )
   private void bondcraft$stopWrappedGoalWhileCombatDisabled(CallbackInfoReturnable<Boolean> cir) {
      if (BondDownedTargeting.isCombatDisabledGoal(this.field_18416)) {
         cir.setReturnValue(false);
      }
   }

   @Inject(
      method = "method_6268",
      at = @At("HEAD"),
      cancellable = true
   )
   private void bondcraft$tickWrappedGoalWhileCombatDisabled(CallbackInfo ci) {
      // A void method cannot return a value, so cancelling is the only way to skip the tick.
      if (BondDownedTargeting.isCombatDisabledGoal(this.field_18416)) {
         ci.cancel();
      }
   }
}
