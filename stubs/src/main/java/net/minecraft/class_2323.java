package net.minecraft;

// Stand-in for Minecraft's DoorBlock (class_2323): only what BondCraft calls.
public class class_2323 extends class_2248 {
	public static class_2753 field_10938 = null;
	public static class_2754 field_10946 = null;
}
