package net.minecraft;

// Stand-in for Minecraft's BlockStateParticleEffect (class_2388): only what BondCraft calls.
public class class_2388 implements class_2394 {
}
