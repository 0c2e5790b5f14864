package net.minecraft;

// Stand-in for Minecraft's FlyingItemEntityRenderer (class_953): only what BondCraft calls.
public class class_953 extends class_897 {
}
