package net.minecraft;

// Stand-in for Minecraft's Chunk (class_2791): only what BondCraft calls.
public class class_2791 {
	public class_1923 method_12004() { return null; }
}
