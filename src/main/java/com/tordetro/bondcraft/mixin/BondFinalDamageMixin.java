/*
 * Replaces the amount argument of class_1309.method_5643 before the method body reads it. The
 * amount passes through three adjustments in a fixed order. ArcaneGuardianDeployment adjusts it
 * for the entity being damaged, then VoldisCorruption adjusts it. Last,
 * ArcaneArmamentGladiusEntity applies, but only when the source's method_5529 is a class_1309,
 * which is passed in as the attacker.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.ArcaneArmamentGladiusEntity;
import com.tordetro.bondcraft.ArcaneGuardianDeployment;
import com.tordetro.bondcraft.VoldisCorruption;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1309.class)
public abstract class BondFinalDamageMixin {
   @ModifyVariable(
      method = "method_5643",
      at = @At("HEAD"),
      argsOnly = true
   )
   private float bondcraft$applyOutgoingFinalDamageAuras(float amount, class_1282 damageSource) {
      // The attacker is read once up front. A null or non-living result only skips the last step;
      // the first two adjustments still apply.
      class_1297 attacker = damageSource.method_5529();
      amount = ArcaneGuardianDeployment.adjustIncomingDamage((class_1309) (Object) this, damageSource, amount);
      amount = VoldisCorruption.adjustFinalDamage((class_1309)(Object)this, amount);
      return attacker instanceof class_1309 livingAttacker
         ? ArcaneArmamentGladiusEntity.applyAncientAssaultDeployment(livingAttacker, (class_1309)(Object)this, amount)
         : amount;
   }
}
