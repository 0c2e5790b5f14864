package net.minecraft;

// Stand-in for Minecraft's WorldAccess (class_1936): only what BondCraft calls.
public interface class_1936 extends class_1924, class_4538, class_1945, class_5424 {
	default void method_8406(class_2394 p0, double p1, double p2, double p3, double p4, double p5, double p6) {  }
	default class_5819 method_8409() { return null; }
	default net.minecraft.server.MinecraftServer method_8503() { return null; }
}
