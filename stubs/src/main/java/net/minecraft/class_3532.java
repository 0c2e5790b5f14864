// Stand-in for Minecraft's MathHelper (class_3532): only what BondCraft calls.
package net.minecraft;

public class class_3532 {
	public static int method_15340(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
	public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
	public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
	/**
	 * Calls Math.cos directly; Minecraft's MathHelper reads a lookup table, so results can differ
	 * slightly.
	 */
	public static float method_15362(float v) { return (float) Math.cos(v); }
	public static float method_15374(float v) { return (float) Math.sin(v); }
	public static int method_15357(double v) { return (int) Math.floor(v); }
}
