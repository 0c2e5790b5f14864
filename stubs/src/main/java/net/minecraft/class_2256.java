package net.minecraft;

// Stand-in for Minecraft's Fertilizable (class_2256): only what BondCraft calls.
public interface class_2256 {
}
