// Stand-in for Minecraft's VertexConsumerProvider (class_4597): only what BondCraft calls.
package net.minecraft;

public interface class_4597 {
	default class_4588 getBuffer(class_1921 layer) { return new class_4588() {}; }
}
