package net.minecraft;

// Stand-in for Minecraft's NbtString (class_2519): only what BondCraft calls.
public class class_2519 implements class_2520 {
	public static class_2519 method_23256(java.lang.String p0) { return null; }
}
