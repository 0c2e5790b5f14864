package net.minecraft;

// Stand-in for Minecraft's class_1542 (class_1542): only what BondCraft calls.
public class class_1542 {
}
