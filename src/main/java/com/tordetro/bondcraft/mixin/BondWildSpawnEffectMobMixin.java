/*
 * Plays a wild spawn effect after method_5943 on class_1308 returns, handing the helper the level,
 * the entity and the spawn type the method received. The hook only acts when the level is a
 * class_3218. The return value in cir is left untouched.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondCraftSpawnEffectHelper;

import net.minecraft.class_1266;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1315;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1308.class)
public class BondWildSpawnEffectMobMixin {

    @Inject(method = "method_5943",
            at = @At("RETURN"))
    private void bondcraft$playWildSpawnEffect(class_5425 level, class_1266 difficulty, class_3730 spawnType,
            @Nullable class_1315 spawnGroupData, @Nullable class_2487 tag,
            CallbackInfoReturnable<class_1315> cir) {
        // The parameter is typed class_5425, so this check filters out other implementations and
        // also yields the class_3218 the helper requires.
        if (level instanceof class_3218 serverLevel) {
            // The cast goes through Object because the mixin class is not declared as a class_1309
            // at compile time.
            BondCraftSpawnEffectHelper.playWildNaturalSpawnEffect(serverLevel, (class_1309) (Object) this, spawnType);
        }
    }
}
