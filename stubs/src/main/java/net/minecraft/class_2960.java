package net.minecraft;

// Stand-in for Minecraft's Identifier (class_2960): only what BondCraft calls.
public class class_2960 {
	public java.lang.String method_12836() { return null; }
	public java.lang.String method_12832() { return null; }
	public static class_2960 method_12829(java.lang.String p0) { return null; }
}
