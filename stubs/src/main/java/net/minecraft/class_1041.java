package net.minecraft;

// Stand-in for Minecraft's Window (class_1041): only what BondCraft calls.
public class class_1041 {
	public int method_4502() { return 0; }
	public int method_4486() { return 0; }
}
