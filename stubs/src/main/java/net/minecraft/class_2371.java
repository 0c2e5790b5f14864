package net.minecraft;

// Stand-in for Minecraft's class_2371 (class_2371): only what BondCraft calls.
public class class_2371 {
}
