package net.minecraft;

// Stand-in for Minecraft's Path (class_11): only what BondCraft calls.
public class class_11 {
	public class_2338 method_48() { return null; }
}
