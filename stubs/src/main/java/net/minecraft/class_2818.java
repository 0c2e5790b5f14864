package net.minecraft;

// Stand-in for Minecraft's class_2818 (class_2818): only what BondCraft calls.
public class class_2818 extends class_2791 {
}
