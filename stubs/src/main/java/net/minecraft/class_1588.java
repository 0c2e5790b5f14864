package net.minecraft;

// Stand-in for Minecraft's class_1588 (class_1588): only what BondCraft calls.
public class class_1588 extends class_1314 implements class_1569 {
}
