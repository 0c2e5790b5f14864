package net.minecraft;

// Stand-in for Minecraft's AbstractPiglinEntity (class_5418): only what BondCraft calls.
public class class_5418 extends class_1588 {
}
