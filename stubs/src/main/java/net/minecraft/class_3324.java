package net.minecraft;

// Stand-in for Minecraft's PlayerManager (class_3324): only what BondCraft calls.
public class class_3324 {
	public class_3222 method_14602(java.util.UUID p0) { return null; }
	public java.util.List method_14571() { return null; }
}
