package net.minecraft;

// Stand-in for Minecraft's class_2753 (class_2753): only what BondCraft calls.
public class class_2753 extends class_2754 {
}
