package net.minecraft;

// Stand-in for Minecraft's Util (class_156): only what BondCraft calls.
public class class_156 {
	public static java.lang.String method_646(java.lang.String p0, class_2960 p1) { return null; }
	public static long method_658() { return 0; }
}
