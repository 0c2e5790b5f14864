package net.minecraft;

// Stand-in for Minecraft's StatusEffectInstance (class_1293): only what BondCraft calls.
public class class_1293 {
	public int method_5578() { return 0; }
	public int method_5584() { return 0; }
	public class_1291 method_5579() { return null; }
	public boolean method_5591() { return false; }
	public boolean method_5592() { return false; }
	public boolean method_5581() { return false; }
}
