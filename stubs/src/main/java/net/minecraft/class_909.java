package net.minecraft;

// Stand-in for Minecraft's BipedEntityRenderer (class_909): only what BondCraft calls.
public class class_909 extends class_927 {
}
