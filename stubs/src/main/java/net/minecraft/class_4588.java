// Stand-in for Minecraft's VertexConsumer (class_4588): only what BondCraft calls. Every call is a no-op.
package net.minecraft;

public interface class_4588 {
	default class_4588 method_22918(org.joml.Matrix4f matrix, float x, float y, float z) { return this; }
	default class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
	default class_4588 method_22913(float u, float v) { return this; }
	default class_4588 method_22922(int overlay) { return this; }
	default class_4588 method_22916(int light) { return this; }
	default class_4588 method_23763(org.joml.Matrix3f matrix, float x, float y, float z) { return this; }
	default void method_1344() {  }
}
