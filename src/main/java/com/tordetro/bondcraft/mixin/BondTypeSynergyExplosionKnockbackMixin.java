/*
 * Replaces the method_18799 call inside class_1927.method_8348 so that living entities get a
 * knockback-adjusted value. For a class_1309, the value set is rebuilt from the entity's current
 * method_18798, the passed movement, and the factor from applyIncomingKnockback with a base of
 * 1.0. Any other entity receives movement exactly as passed.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondTypeSynergyHelper;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1927;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_1927.class)
public abstract class BondTypeSynergyExplosionKnockbackMixin {
   @Redirect(
      method = "method_8348",
      at = @At(
         value = "INVOKE",
         target = "Lnet/minecraft/class_1297;method_18799(Lnet/minecraft/class_243;)V"
      )
   )
   private void bondcraft$adjustExplosionKnockback(class_1297 entity, class_243 movement) {
      if (entity instanceof class_1309 livingEntity) {
         class_243 current = entity.method_18798();
         // The factor comes from applyIncomingKnockback with a fixed base of 1.0, so the helper
         // returns a multiplier rather than an adjusted strength.
         class_243 delta = movement.method_1020(current).method_1021(BondTypeSynergyHelper.applyIncomingKnockback(livingEntity, 1.0));
         entity.method_18799(current.method_1019(delta));
      } else {
         entity.method_18799(movement);
      }
   }
}
