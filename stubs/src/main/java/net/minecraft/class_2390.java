package net.minecraft;

// Stand-in for Minecraft's DustParticleEffect (class_2390): only what BondCraft calls.
public class class_2390 implements class_2394 {
}
