package net.minecraft;

// Stand-in for Minecraft's LocalDifficulty (class_1266): only what BondCraft calls.
public class class_1266 {
}
