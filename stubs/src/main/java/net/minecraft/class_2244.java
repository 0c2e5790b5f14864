package net.minecraft;

// Stand-in for Minecraft's BedBlock (class_2244): only what BondCraft calls.
public class class_2244 extends class_2383 {
	public static class_2754 field_9967 = null;
}
