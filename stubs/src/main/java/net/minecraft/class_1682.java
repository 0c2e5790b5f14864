package net.minecraft;

// Stand-in for Minecraft's ThrownEntity (class_1682): only what BondCraft calls.
public class class_1682 extends class_1676 {
	public float method_7490() { return 0; }
}
