package net.minecraft;

// Stand-in for Minecraft's HorizontalFacingBlock (class_2383): only what BondCraft calls.
public class class_2383 extends class_2248 {
	public static class_2753 field_11177 = null;
}
