package net.minecraft;

// Stand-in for Minecraft's SpawnEggItem (class_1826): only what BondCraft calls.
public class class_1826 extends class_1792 {
}
