package net.minecraft;

// Stand-in for Minecraft's Biome (class_1959): only what BondCraft calls.
public class class_1959 {
}
