package net.minecraft;

// Stand-in for Minecraft's Drawable (class_4068): only what BondCraft calls.
public interface class_4068 {
	default void method_25394(class_332 p0, int p1, int p2, float p3) {  }
}
