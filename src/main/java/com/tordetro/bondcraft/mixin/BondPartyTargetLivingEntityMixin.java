/*
 * Acts after class_1309.method_5643 returns true. It marks the damaged entity as in combat: ally
 * combat for a BondTameable, owner combat for a class_3222. When the source's method_5529 is
 * non-null and is not the entity itself, the attacker is shared with the party through the
 * matching share method. A living attacker is also marked as in combat.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondPartyCombatManager;
import com.tordetro.bondcraft.BondPartyTargetManager;
import com.tordetro.bondcraft.BondTameable;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class BondPartyTargetLivingEntityMixin {
   @Inject(
      method = "method_5643",
      at = @At("RETURN")
   )
   private void bondcraft$sharePartyTargetOnHurt(class_1282 damageSource, float amount, CallbackInfoReturnable<Boolean> cir) {
      // A false return skips everything, so a call that reports no damage marks no combat and
      // shares no target.
      if (cir.getReturnValueZ()) {
         class_1309 self = (class_1309)(Object)this;
         // An entity that is both BondTameable and class_3222 takes the ally branch, because that
         // test comes first; the same order applies to sharing below.
         if (self instanceof BondTameable) {
            BondPartyCombatManager.markAllyCombat(self);
         } else if (self instanceof class_3222) {
            BondPartyCombatManager.markOwnerCombat((class_3222)self);
         }

         class_1297 attacker = damageSource.method_5529();
         // Excluding the entity itself keeps it from being passed as its own attacker to the share
         // and mark calls.
         if (attacker != null && attacker != self) {
            if (self instanceof BondTameable) {
               BondPartyTargetManager.shareAllyDamagedByTarget(self, attacker);
            } else if (self instanceof class_3222) {
               BondPartyTargetManager.shareOwnerDamagedByTarget(self, attacker);
            }

            if (attacker instanceof class_1309 livingAttacker) {
               BondPartyCombatManager.markAttackerCombat(livingAttacker);
            }
         }
      }
   }
}
