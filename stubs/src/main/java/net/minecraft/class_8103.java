package net.minecraft;

// Stand-in for Minecraft's DamageTypeTags (class_8103): only what BondCraft calls.
public class class_8103 {
	public static final Object field_42246 = null;
	public static final Object field_42247 = null;
	public static final Object field_42249 = null;
	public static final Object field_42250 = null;
}
