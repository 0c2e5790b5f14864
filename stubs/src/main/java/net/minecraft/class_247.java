package net.minecraft;

// Stand-in for Minecraft's BooleanBiFunction (class_247): only what BondCraft calls.
public interface class_247 {
}
