/*
 * Replaces the float argument of class_1309.method_6025 at its start with applyIncomingHeal's
 * result for this entity, so the method body only sees the adjusted amount.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondTypeSynergyHelper;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1309.class)
public abstract class BondTypeSynergyHealMixin {
   @ModifyVariable(
      method = "method_6025",
      at = @At("HEAD"),
      argsOnly = true
   )
   private float bondcraft$adjustIncomingHeal(float amount) {
      return BondTypeSynergyHelper.applyIncomingHeal((class_1309)(Object)this, amount);
   }
}
