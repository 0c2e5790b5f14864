package net.minecraft;

// Stand-in for Minecraft's TrackedDataHandlerRegistry (class_2943): only what BondCraft calls.
public class class_2943 {
	public static class_2941 field_13323 = null;
	public static class_2941 field_13327 = null;
	public static class_2941 field_13313 = null;
	public static class_2941 field_13326 = null;
}
