package net.minecraft;

// Stand-in for Minecraft's DefaultParticleType (class_2400): only what BondCraft calls.
public class class_2400 implements class_2394 {
}
