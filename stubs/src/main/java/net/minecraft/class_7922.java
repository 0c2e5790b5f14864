package net.minecraft;

// Stand-in for Minecraft's class_7922 (class_7922): only what BondCraft calls.
public interface class_7922 extends class_2378 {
}
