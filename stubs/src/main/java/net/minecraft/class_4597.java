package net.minecraft;

// Stand-in for Minecraft's VertexConsumerProvider (class_4597): only what BondCraft calls.
public interface class_4597 {
}
