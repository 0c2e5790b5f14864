package net.minecraft;

// Stand-in for Minecraft's class_742 (class_742): only what BondCraft calls.
public class class_742 extends class_1657 {
}
