package net.minecraft;

// Stand-in for Minecraft's LanternBlock (class_3749): only what BondCraft calls.
public class class_3749 extends class_2248 {
	public static class_2746 field_16545 = null;
}
