package net.minecraft;

// Stand-in for Minecraft's class_1379 (class_1379): only what BondCraft calls.
public class class_1379 extends class_1352 {
}
