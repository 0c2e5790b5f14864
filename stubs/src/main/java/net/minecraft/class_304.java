package net.minecraft;

// Stand-in for Minecraft's KeyBinding (class_304): only what BondCraft calls.
public class class_304 {
	public boolean method_1436() { return false; }
}
