/*
 * Replaces the first double argument (ordinal 0) of class_1309.method_6005 at its start with
 * applyIncomingKnockback's result for this entity. Any other double arguments keep the values
 * passed in.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondTypeSynergyHelper;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1309.class)
public abstract class BondTypeSynergyKnockbackMixin {
   @ModifyVariable(
      method = "method_6005",
      at = @At("HEAD"),
      argsOnly = true,
      ordinal = 0
   )
   private double bondcraft$adjustIncomingKnockback(double strength) {
      return BondTypeSynergyHelper.applyIncomingKnockback((class_1309)(Object)this, strength);
   }
}
