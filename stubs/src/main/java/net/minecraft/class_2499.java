package net.minecraft;

// Stand-in for Minecraft's NbtList (class_2499): only what BondCraft calls.
public class class_2499 implements class_2520 {
	public class_2487 method_10602(int p0) { return null; }
	public double method_10611(int p0) { return 0; }
	public java.lang.String method_10608(int p0) { return null; }
}
