package net.minecraft;

// Stand-in for Minecraft's StatusEffects (class_1294): only what BondCraft calls.
public class class_1294 {
	public static final Object field_16595 = null;
	public static final Object field_38092 = null;
	public static final Object field_5898 = null;
	public static final Object field_5899 = null;
	public static final Object field_5901 = null;
	public static final Object field_5903 = null;
	public static final Object field_5904 = null;
	public static final Object field_5907 = null;
	public static final Object field_5908 = null;
	public static final Object field_5909 = null;
	public static final Object field_5910 = null;
	public static final Object field_5911 = null;
	public static final Object field_5914 = null;
	public static final Object field_5915 = null;
	public static final Object field_5916 = null;
	public static final Object field_5918 = null;
	public static final Object field_5919 = null;
	public static final Object field_5920 = null;
	public static final Object field_5921 = null;
	public static final Object field_5924 = null;
	public static final Object field_5925 = null;
}
