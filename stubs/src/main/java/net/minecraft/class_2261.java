package net.minecraft;

// Stand-in for Minecraft's PlantBlock (class_2261): only what BondCraft calls.
public class class_2261 extends class_2248 {
}
