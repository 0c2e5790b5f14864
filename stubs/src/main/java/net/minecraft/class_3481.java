package net.minecraft;

// Stand-in for Minecraft's BlockTags (class_3481): only what BondCraft calls.
public class class_3481 {
	public static final Object field_15475 = null;
	public static final Object field_15503 = null;
}
