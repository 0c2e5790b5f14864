package net.minecraft;

// Stand-in for Minecraft's Items (class_1802): only what BondCraft calls.
public class class_1802 {
	public static final Object field_27063 = null;
	public static final Object field_8229 = null;
	public static final Object field_8276 = null;
	public static final Object field_8279 = null;
	public static final Object field_8317 = null;
	public static final Object field_8469 = null;
	public static final Object field_8601 = null;
	public static class_1792 field_8869 = null;
	public static class_1792 field_8771 = null;
	public static class_1792 field_8739 = null;
	public static class_1792 field_8879 = null;
	public static class_1792 field_8398 = null;
	public static class_1792 field_8810 = null;
}
