package net.minecraft;

// Stand-in for Minecraft's StairsBlock (class_2510): only what BondCraft calls.
public class class_2510 extends class_2248 {
	public static class_2753 field_11571 = null;
}
