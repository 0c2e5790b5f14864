package net.minecraft;

// Stand-in for Minecraft's IntProperty (class_2758): only what BondCraft calls.
public class class_2758 extends class_2769 {
}
