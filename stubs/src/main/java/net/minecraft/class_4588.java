package net.minecraft;

// Stand-in for Minecraft's VertexConsumer (class_4588): only what BondCraft calls.
public interface class_4588 {
	default class_4588 method_1336(int p0, int p1, int p2, int p3) { return this; }
	default class_4588 method_22916(int p0) { return this; }
	default void method_1344() {  }
	default class_4588 method_23763(org.joml.Matrix3f p0, float p1, float p2, float p3) { return this; }
	default class_4588 method_22922(int p0) { return this; }
	default class_4588 method_22913(float p0, float p1) { return this; }
	default class_4588 method_22918(org.joml.Matrix4f p0, float p1, float p2, float p3) { return this; }
}
