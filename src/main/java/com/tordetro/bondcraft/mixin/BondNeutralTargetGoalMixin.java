/*
 * Adds two checks to class_1400.method_6264. At HEAD, if targeting is disabled for the goal's mob,
 * read through BondTargetGoalAccessor, the matching state is cleared and false is returned before
 * the original body runs. At RETURN, a true result becomes false when the target stored in
 * field_6644 is unavailable.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondDownedTargeting;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1400;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1400.class)
public class BondNeutralTargetGoalMixin {
   @Shadow
   @Nullable
   protected class_1309 field_6644;

   @Inject(
      method = "method_6264",
      at = @At("HEAD"),
      cancellable = true
   )
   private void bondcraft$skipNearestTargetWhileCombatDisabled(CallbackInfoReturnable<Boolean> cir) {
      // The mob is read through the accessor interface, so this class needs no shadow field for
      // it.
      class_1308 mob = ((BondTargetGoalAccessor)this).bondcraft$getMob();
      if (BondDownedTargeting.isTargetingDisabledForBondMob(mob)) {
         // Combat-disabled clears all combat state. Targeting-disabled without combat-disabled
         // clears only targeting state.
         if (BondDownedTargeting.isCombatDisabledForBondMob(mob)) {
            BondDownedTargeting.clearCombatState(mob);
         } else {
            BondDownedTargeting.clearTargetingState(mob);
         }

         cir.setReturnValue(false);
      }
   }

   @Inject(
      method = "method_6264",
      at = @At("RETURN"),
      cancellable = true
   )
   private void bondcraft$filterUnavailableBondTargets(CallbackInfoReturnable<Boolean> cir) {
      // This checks the value the original method produced. It can only turn true into false,
      // never false into true.
      if (cir.getReturnValue() && BondDownedTargeting.isUnavailableTarget(this.field_6644)) {
         cir.setReturnValue(false);
      }
   }
}
