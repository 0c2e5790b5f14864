package net.minecraft;

// Stand-in for Minecraft's LeavesBlock (class_2397): only what BondCraft calls.
public class class_2397 extends class_2248 {
}
