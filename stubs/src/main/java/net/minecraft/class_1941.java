package net.minecraft;

// Stand-in for Minecraft's CollisionView (class_1941): only what BondCraft calls.
public interface class_1941 extends class_1922 {
	default boolean method_17892(class_1297 p0) { return false; }
}
