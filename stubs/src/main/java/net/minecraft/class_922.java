package net.minecraft;

// Stand-in for Minecraft's class_922 (class_922): only what BondCraft calls.
public class class_922 extends class_897 implements class_3883 {
	public boolean method_4055(class_1309 p0) { return false; }
}
