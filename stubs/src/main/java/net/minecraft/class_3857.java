package net.minecraft;

// Stand-in for Minecraft's ThrownItemEntity (class_3857): only what BondCraft calls.
public class class_3857 extends class_1682 {
	public class_1792 method_16942() { return null; }
}
