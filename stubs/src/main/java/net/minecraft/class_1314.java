package net.minecraft;

// Stand-in for Minecraft's PathAwareEntity (class_1314): only what BondCraft calls.
public class class_1314 extends class_1308 {
}
