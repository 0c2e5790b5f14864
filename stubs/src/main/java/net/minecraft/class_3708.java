package net.minecraft;

// Stand-in for Minecraft's BarrelBlock (class_3708): only what BondCraft calls.
public class class_3708 extends class_2248 {
	public static class_2753 field_16320 = null;
}
