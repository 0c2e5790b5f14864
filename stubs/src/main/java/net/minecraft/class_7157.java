package net.minecraft;

// Stand-in for Minecraft's CommandRegistryAccess (class_7157): only what BondCraft calls.
public interface class_7157 {
}
