/*
 * Runs after class_1297.method_5874 returns and acts only when that call returned true. It then
 * gives bond experience to the entity the method was called on, if that entity is a
 * BondLevelEntity and BondTameable, is tamed, is a class_1309, and is an eligible party member.
 * Kills of RiftWispEntity or RiftRemnantEntity give nothing. When an owner UUID is set, the ally
 * is saved to BondPartySavedData under the reason "normal_kill_exp". The owner is then sent
 * manager data if method_14602 finds them.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondLevelEntity;
import com.tordetro.bondcraft.BondManagerNetworking;
import com.tordetro.bondcraft.BondPartySavedData;
import com.tordetro.bondcraft.BondTameable;
import com.tordetro.bondcraft.BondTypeSynergyHelper;
import com.tordetro.bondcraft.RiftRemnantEntity;
import com.tordetro.bondcraft.RiftWispEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public class BondLevelKillMixin {
   @Inject(
      method = "method_5874",
      at = @At("RETURN")
   )
   private void bondcraft$awardBondKillExp(class_3218 level, class_1309 killedEntity, CallbackInfoReturnable<Boolean> cir) {
      if (cir.getReturnValueZ()) {
         if (!(killedEntity instanceof RiftWispEntity) && !(killedEntity instanceof RiftRemnantEntity)) {
            // Assigning this to an Object lets the compiler accept instanceof checks against types
            // the mixin class itself does not implement.
            Object thisEntity = this;
            if (thisEntity instanceof BondLevelEntity levelEntity && thisEntity instanceof BondTameable tameable) {
               if (tameable.bondcraft$isTamed() && thisEntity instanceof class_1309 livingSelf && BondTypeSynergyHelper.isEligiblePartyMember(livingSelf)) {
                  // The base amount is 1. addExp receives whatever applyHumanoidExp returns for
                  // it, not 1 itself.
                  levelEntity.bondcraft$addExp(BondTypeSynergyHelper.applyHumanoidExp(livingSelf, 1));
                  if (tameable.bondcraft$getOwnerUuid() != null) {
                     BondPartySavedData.get(level).saveReservedAlly(tameable.bondcraft$getOwnerUuid(), livingSelf, "normal_kill_exp");
                     // If method_14602 finds no match it returns null, and only the network send
                     // is skipped. The save on the line above has already happened.
                     class_3222 owner = level.method_8503().method_3760().method_14602(tameable.bondcraft$getOwnerUuid());
                     if (owner != null) {
                        BondManagerNetworking.sendManagerData(owner, false);
                     }
                  }
               }
            }
         }
      }
   }
}
