package net.minecraft;

// Stand-in for Minecraft's class_638 (class_638): only what BondCraft calls.
public class class_638 extends class_1937 {
}
