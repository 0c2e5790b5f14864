package net.minecraft;

// Stand-in for Minecraft's EntityData (class_1315): only what BondCraft calls.
public interface class_1315 {
}
