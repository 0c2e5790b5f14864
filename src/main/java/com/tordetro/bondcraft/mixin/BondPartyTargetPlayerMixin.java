/*
 * After class_1657.method_7324 returns, passes its target argument to shareOwnerAttackedTarget and
 * marks owner combat when the player is a class_3222. Neither call is made when field_9236 of
 * method_37908 is true.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondPartyCombatManager;
import com.tordetro.bondcraft.BondPartyTargetManager;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public class BondPartyTargetPlayerMixin {
   @Inject(
      method = "method_7324",
      at = @At("RETURN")
   )
   private void bondcraft$sharePartyTargetOnOwnerAttack(class_1297 target, CallbackInfo ci) {
      class_1657 self = (class_1657)(Object)this;
      if (self.method_37908().field_9236) {
         return;
      }

      // Sharing accepts any class_1657, but marking combat needs a class_3222, hence the separate
      // check.
      BondPartyTargetManager.shareOwnerAttackedTarget(self, target);
      if (self instanceof class_3222 serverPlayer) {
         BondPartyCombatManager.markOwnerCombat(serverPlayer);
      }
   }
}
