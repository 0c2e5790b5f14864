package net.minecraft;

// Stand-in for Minecraft's class_927 (class_927): only what BondCraft calls.
public class class_927 extends class_922 {
	public boolean method_4071(class_1308 p0) { return false; }
}
