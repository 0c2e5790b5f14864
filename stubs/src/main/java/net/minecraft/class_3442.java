package net.minecraft;

// Stand-in for Minecraft's class_3442 (class_3442): only what BondCraft calls.
public class class_3442 {
}
