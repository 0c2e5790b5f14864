package net.minecraft;

// Stand-in for Minecraft's class_746 (class_746): only what BondCraft calls.
public class class_746 extends class_742 {
}
