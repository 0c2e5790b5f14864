package net.minecraft;

// Stand-in for Minecraft's ZombieEntity (class_1642): only what BondCraft calls.
public class class_1642 extends class_1588 {
	public boolean method_7216() { return false; }
	public static class_5132.class_5133 method_26940() { return null; }
}
