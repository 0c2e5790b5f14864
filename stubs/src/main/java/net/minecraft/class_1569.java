package net.minecraft;

// Stand-in for Minecraft's Monster (class_1569): only what BondCraft calls.
public interface class_1569 {
}
