package net.minecraft;

// Stand-in for Minecraft's CreeperEntity (class_1548): only what BondCraft calls.
public class class_1548 extends class_1588 {
}
