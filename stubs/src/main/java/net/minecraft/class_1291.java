package net.minecraft;

// Stand-in for Minecraft's StatusEffect (class_1291): only what BondCraft calls.
public class class_1291 {
	public class_4081 method_18792() { return null; }
	public java.lang.String method_5567() { return null; }
}
