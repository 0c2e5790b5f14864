package net.minecraft;

// Stand-in for Minecraft's FluidTags (class_3486): only what BondCraft calls.
public class class_3486 {
	public static final Object field_15517 = null;
	public static final Object field_15518 = null;
}
