package net.minecraft;

// Stand-in for Minecraft's VoxelShape (class_265): only what BondCraft calls.
public class class_265 {
	public boolean method_1110() { return false; }
	public class_265 method_1096(double p0, double p1, double p2) { return this; }
}
