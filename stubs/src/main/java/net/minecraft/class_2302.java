package net.minecraft;

// Stand-in for Minecraft's CropBlock (class_2302): only what BondCraft calls.
public class class_2302 extends class_2261 implements class_2256 {
	public static class_2758 field_10835 = null;
}
