/*
 * Gates the three goal hooks of class_1381 with one shared condition. The condition holds when
 * targeting is disabled for the goal's mob, or when the mob has a non-null method_5968 target that
 * canUseTargetForBondMob rejects. The two boolean hooks then return false instead of running. The
 * void hook cancels its body and first clears state: combat state when combat is disabled,
 * targeting state otherwise.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondDownedTargeting;

import net.minecraft.class_1308;
import net.minecraft.class_1381;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1381.class)
public class BondDisabledRangedAttackGoalMixin {
   @Shadow
   @Final
   private class_1308 field_6583;

   @Inject(
      method = "method_6264",
      at = @At("HEAD"),
      cancellable = true
   )
   private void bondcraft$skipRangedWhileCombatDisabled(CallbackInfoReturnable<Boolean> cir) {
      // && binds tighter than ||, so a mob with targeting disabled is blocked whatever its target.
      // The null check keeps canUseTargetForBondMob from being called with a null target.
      if (BondDownedTargeting.isTargetingDisabledForBondMob(this.field_6583)
         || this.field_6583.method_5968() != null && !BondDownedTargeting.canUseTargetForBondMob(this.field_6583, this.field_6583.method_5968())) {
         cir.setReturnValue(false);
      }
   }

   @Inject(
      method = "method_6266",
      at = @At("HEAD"),
      cancellable = true
   )
   private void bondcraft$stopRangedWhileCombatDisabled(CallbackInfoReturnable<Boolean> cir) {
      if (BondDownedTargeting.isTargetingDisabledForBondMob(this.field_6583)
         || this.field_6583.method_5968() != null && !BondDownedTargeting.canUseTargetForBondMob(this.field_6583, this.field_6583.method_5968())) {
         cir.setReturnValue(false);
      }
   }

   @Inject(
      method = "method_6268",
      at = @At("HEAD"),
      cancellable = true
   )
   private void bondcraft$tickRangedWhileCombatDisabled(CallbackInfo ci) {
      if (BondDownedTargeting.isTargetingDisabledForBondMob(this.field_6583)
         || this.field_6583.method_5968() != null && !BondDownedTargeting.canUseTargetForBondMob(this.field_6583, this.field_6583.method_5968())) {
         // The outer condition can hold while combat itself is not disabled. This check picks
         // which of the two clear methods runs.
         if (BondDownedTargeting.isCombatDisabledForBondMob(this.field_6583)) {
            BondDownedTargeting.clearCombatState(this.field_6583);
         } else {
            BondDownedTargeting.clearTargetingState(this.field_6583);
         }

         // Cancelling skips the whole original tick for this call, so the goal does no work while
         // the condition holds.
         ci.cancel();
      }
   }
}
