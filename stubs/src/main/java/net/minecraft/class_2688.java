package net.minecraft;

// Stand-in for Minecraft's State (class_2688): only what BondCraft calls.
public class class_2688 {
	public java.lang.Comparable method_11654(class_2769 p0) { return null; }
	public java.util.Collection method_28501() { return null; }
	public java.lang.Object method_11657(class_2769 p0, java.lang.Comparable p1) { return null; }
}
