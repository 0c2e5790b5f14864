package net.minecraft;

// Stand-in for Minecraft's VoxelShapes (class_259): only what BondCraft calls.
public class class_259 {
	public static class_265 method_1078(class_238 p0) { return null; }
	public static boolean method_1074(class_265 p0, class_265 p1, class_247 p2) { return false; }
}
