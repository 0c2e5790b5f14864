/*
 * Hooks two class_1308 methods on the mob itself. method_5980 receives a candidate class_1309. It
 * is cancelled when the target is non-null and rejected for this mob, after clearing targeting
 * state and stopping navigation if combat is disabled. It is also cancelled when
 * isUnavailableTarget reports the target. method_5773 runs the same cleanup at both HEAD and TAIL,
 * so state set during that call is cleared again before it returns.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondDownedTargeting;
import com.tordetro.bondcraft.BondStayMode;

import net.minecraft.class_1308;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public class BondDownedTargetMobMixin {
   @Inject(
      method = "method_5980",
      at = @At("HEAD"),
      cancellable = true
   )
   private void bondcraft$skipDownedTargets(class_1309 target, CallbackInfo ci) {
      class_1308 self = (class_1308)(Object)this;
      // A null target skips this branch and is passed to isUnavailableTarget as null. Whether null
      // is accepted therefore depends on that method.
      if (target != null && !BondDownedTargeting.canUseTargetForBondMob(self, target)) {
         if (BondDownedTargeting.isCombatDisabledForBondMob(self)) {
            // Navigation is stopped only when combat is fully disabled. A target that is merely
            // unusable leaves the mob's current movement alone.
            self.method_5942().method_6340();
         }

         BondDownedTargeting.clearTargetingState(self);
         ci.cancel();
      } else if (BondDownedTargeting.isUnavailableTarget(target)) {
         ci.cancel();
      }
   }

   @Inject(
      method = "method_5773",
      at = @At("HEAD")
   )
   private void bondcraft$clearDownedTargetBeforeAi(CallbackInfo ci) {
      this.bondcraft$clearDisabledCombatState();
   }

   @Inject(
      method = "method_5773",
      at = @At("TAIL")
   )
   private void bondcraft$clearDownedTargetAfterAi(CallbackInfo ci) {
      this.bondcraft$clearDisabledCombatState();
   }

   /**
    * Performs exactly one of three actions, in priority order. Disabled combat clears all combat
    * state; a re-enable cooldown clears only targeting. Otherwise the behaviour mode is ticked and
    * then any downed target is cleared. Because this runs at both HEAD and TAIL, tickBehaviorMode
    * runs twice per method_5773 call when neither state applies.
    */
   private void bondcraft$clearDisabledCombatState() {
      class_1308 self = (class_1308)(Object)this;
      if (BondDownedTargeting.isCombatDisabledForBondMob(self)) {
         BondDownedTargeting.clearCombatState(self);
      } else if (BondDownedTargeting.isCombatReenableCoolingDown(self)) {
         BondDownedTargeting.clearTargetingState(self);
      } else {
         BondStayMode.tickBehaviorMode(self);
         BondDownedTargeting.clearDownedTarget(self);
      }
   }
}
