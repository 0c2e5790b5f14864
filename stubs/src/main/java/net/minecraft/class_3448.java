package net.minecraft;

// Stand-in for Minecraft's StatType (class_3448): only what BondCraft calls.
public class class_3448 {
	public class_3445 method_14956(java.lang.Object p0) { return null; }
}
