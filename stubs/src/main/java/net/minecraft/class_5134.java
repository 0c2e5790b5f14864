package net.minecraft;

// Stand-in for Minecraft's EntityAttributes (class_5134): only what BondCraft calls.
public class class_5134 {
	public static final Object field_23716 = null;
	public static final Object field_23717 = null;
	public static final Object field_23718 = null;
	public static final Object field_23719 = null;
	public static final Object field_23720 = null;
	public static final Object field_23721 = null;
	public static final Object field_23722 = null;
	public static final Object field_23724 = null;
}
