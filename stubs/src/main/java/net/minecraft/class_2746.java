package net.minecraft;

// Stand-in for Minecraft's class_2746 (class_2746): only what BondCraft calls.
public class class_2746 extends class_2769 {
}
