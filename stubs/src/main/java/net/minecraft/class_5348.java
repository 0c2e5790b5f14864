package net.minecraft;

// Stand-in for Minecraft's class_5348 (class_5348): only what BondCraft calls.
public interface class_5348 {
}
