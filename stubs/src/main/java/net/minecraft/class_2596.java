package net.minecraft;

// Stand-in for Minecraft's class_2596 (class_2596): only what BondCraft calls.
public interface class_2596 {
}
