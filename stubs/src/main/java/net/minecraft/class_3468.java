package net.minecraft;

// Stand-in for Minecraft's Stats (class_3468): only what BondCraft calls.
public class class_3468 {
	public static final Object field_15417 = null;
	public static final Object field_15419 = null;
}
