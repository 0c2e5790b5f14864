package net.minecraft;

// Stand-in for Minecraft's class_2520 (class_2520): only what BondCraft calls.
public interface class_2520 {
}
