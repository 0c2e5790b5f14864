/*
 * Intercepts the three movement-request methods of class_1408 at their start and checks the
 * class_1308 it holds against BondDownedTargeting. When a request is blocked, the original method
 * is skipped and false is returned. The entity-target variant blocks in three cases: while combat
 * is disabled, during the combat re-enable cooldown, or when the target is not usable by the mob.
 * In the last two cases it stops the current navigation before clearing targeting state. The
 * coordinate and path variants check only the combat-disabled state.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondDownedTargeting;

import net.minecraft.class_11;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1408;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1408.class)
public class BondDisabledPathNavigationMixin {
   /**
    * The class_1308 held by the target class; every check and every state clear below acts on it.
    */
   @Shadow
   @Final
   protected class_1308 field_6684;

   @Inject(
      method = "method_6335",
      at = @At("HEAD"),
      cancellable = true
   )
   private void bondcraft$skipEntityMoveWhileCombatDisabled(class_1297 target, double speedModifier, CallbackInfoReturnable<Boolean> cir) {
      // Disabled combat takes priority over the other branches. All combat state is cleared and
      // the move is refused without looking at the target.
      if (BondDownedTargeting.isCombatDisabledForBondMob(this.field_6684)) {
         BondDownedTargeting.clearCombatState(this.field_6684);
         cir.setReturnValue(false);
      } else if (BondDownedTargeting.isCombatReenableCoolingDown(this.field_6684) && target instanceof class_1309 livingTarget && this.field_6684.method_18395(livingTarget)) {
         this.field_6684.method_5942().method_6340();
         BondDownedTargeting.clearTargetingState(this.field_6684);
         cir.setReturnValue(false);
      } else {
         // Returns without cancelling, so the original method runs, when the target is not a
         // class_1309, fails method_18395, or is allowed by canUseTargetForBondMob. Only a living,
         // method_18395-passing, disallowed target reaches the lines below.
         if (!(target instanceof class_1309 livingTarget) || !this.field_6684.method_18395(livingTarget) || BondDownedTargeting.canUseTargetForBondMob(this.field_6684, livingTarget)) {
            return;
         }

         this.field_6684.method_5942().method_6340();
         BondDownedTargeting.clearTargetingState(this.field_6684);
         cir.setReturnValue(false);
      }
   }

   @Inject(
      method = "method_6337",
      at = @At("HEAD"),
      cancellable = true
   )
   private void bondcraft$skipPositionMoveWhileCombatDisabled(
      double x, double y, double z, double speedModifier, CallbackInfoReturnable<Boolean> cir
   ) {
      // A coordinate move has no target to judge, so only the combat-disabled state is checked.
      // The path variant below follows the same rule.
      if (BondDownedTargeting.isCombatDisabledForBondMob(this.field_6684)) {
         BondDownedTargeting.clearCombatState(this.field_6684);
         cir.setReturnValue(false);
      }
   }

   @Inject(
      method = "method_6334",
      at = @At("HEAD"),
      cancellable = true
   )
   private void bondcraft$skipPathMoveWhileCombatDisabled(class_11 path, double speedModifier, CallbackInfoReturnable<Boolean> cir) {
      if (BondDownedTargeting.isCombatDisabledForBondMob(this.field_6684)) {
         BondDownedTargeting.clearCombatState(this.field_6684);
         cir.setReturnValue(false);
      }
   }
}
