/*
 * Generated getter for field_6660 of class_1405. Code casts a goal to this interface to read the
 * class_1308 stored there.
 */
package com.tordetro.bondcraft.mixin;

import net.minecraft.class_1308;
import net.minecraft.class_1405;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1405.class)
public interface BondTargetGoalAccessor {
   @Accessor("field_6660")
   class_1308 bondcraft$getMob();
}
