/*
 * Intercepts class_1309.method_37222 and lets BondTypeSynergyHelper replace the incoming
 * class_1293. The method is called again with the replacement, and that result is returned instead
 * of running the original body. This happens only when the helper returns a different instance
 * whose method_5584 value also differs. Otherwise the original call proceeds unchanged.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondTypeSynergyHelper;

import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class BondTypeSynergyEffectMixin {
   /**
    * Per-thread reentry flag. The nested method_37222 call re-enters this hook, and the flag makes
    * that inner call skip adjustment so the effect is adjusted once and the call does not recurse
    * again.
    */
   @Unique
   private static final ThreadLocal<Boolean> bondcraft$adjustingEffect = ThreadLocal.withInitial(() -> false);

   @Inject(
      method = "method_37222",
      at = @At("HEAD"),
      cancellable = true
   )
   private void bondcraft$adjustIncomingDebuffDuration(
      class_1293 effectInstance, class_1297 source, CallbackInfoReturnable<Boolean> cir
   ) {
      if (!bondcraft$adjustingEffect.get()) {
         class_1309 self = (class_1309)(Object)this;
         class_1293 adjusted = BondTypeSynergyHelper.adjustIncomingEffect(self, effectInstance);
         // A new instance with an equal method_5584 value is ignored, and the original
         // effectInstance is applied as it was.
         if (adjusted != effectInstance && adjusted.method_5584() != effectInstance.method_5584()) {
            bondcraft$adjustingEffect.set(true);

            try {
               cir.setReturnValue(self.method_37222(adjusted, source));
            } finally {
               bondcraft$adjustingEffect.set(false);
            }
         }
      }
   }
}
