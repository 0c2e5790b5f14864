package net.minecraft;

// Stand-in for Minecraft's ModifiableWorld (class_1945): only what BondCraft calls.
public interface class_1945 extends class_3746 {
	default boolean method_8652(class_2338 p0, class_2680 p1, int p2) { return false; }
	default boolean method_8649(class_1297 p0) { return false; }
}
