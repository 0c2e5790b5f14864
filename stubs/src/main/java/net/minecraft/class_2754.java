package net.minecraft;

// Stand-in for Minecraft's class_2754 (class_2754): only what BondCraft calls.
public class class_2754 extends class_2769 {
}
