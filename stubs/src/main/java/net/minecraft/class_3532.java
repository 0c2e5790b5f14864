package net.minecraft;

// Stand-in for Minecraft's MathHelper (class_3532): only what BondCraft calls.
public class class_3532 {
	public static int method_15340(int p0, int p1, int p2) { return 0; }
	public static double method_15350(double p0, double p1, double p2) { return 0; }
	public static float method_15363(float p0, float p1, float p2) { return 0; }
	public static float method_15362(float p0) { return 0; }
	public static int method_15357(double p0) { return 0; }
	public static float method_15374(float p0) { return 0; }
}
