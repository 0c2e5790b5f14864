package net.minecraft;

// Stand-in for Minecraft's EntityDimensions (class_4048): only what BondCraft calls.
public class class_4048 {
	public static class_4048 method_18384(float p0, float p1) { return null; }
	public class_238 method_30231(double p0, double p1, double p2) { return null; }
	public float field_18068;
	public float field_18067;
}
