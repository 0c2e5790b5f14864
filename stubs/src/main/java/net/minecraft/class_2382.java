package net.minecraft;

// Stand-in for Minecraft's Vec3i (class_2382): only what BondCraft calls.
public class class_2382 {
	public double method_10262(class_2382 p0) { return 0; }
	public int method_10263() { return 0; }
	public int method_10264() { return 0; }
	public int method_10260() { return 0; }
	public java.lang.String method_23854() { return null; }
}
