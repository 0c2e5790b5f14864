package net.minecraft;

// Stand-in for Minecraft's Element (class_364): only what BondCraft calls.
public interface class_364 {
	default boolean method_25400(char p0, int p1) { return false; }
	default boolean method_25404(int p0, int p1, int p2) { return false; }
	default boolean method_25402(double p0, double p1, int p2) { return false; }
	default boolean method_25401(double p0, double p1, double p2) { return false; }
}
