// Stand-in for Minecraft's FluidTags (class_3486): only what BondCraft calls.
package net.minecraft;

public class class_3486 {
	public static final class_6862<Object> field_15517 = class_6862.method_40092(class_7924.FLUID, new class_2960("minecraft", "water"));
	public static final class_6862<Object> field_15518 = class_6862.method_40092(class_7924.FLUID, new class_2960("minecraft", "lava"));
}
