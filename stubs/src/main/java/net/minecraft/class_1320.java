package net.minecraft;

// Stand-in for Minecraft's EntityAttribute (class_1320): only what BondCraft calls.
public class class_1320 {
	public java.lang.String method_26830() { return null; }
}
