package net.minecraft;

// Stand-in for Minecraft's RevengeGoal (class_1399): only what BondCraft calls.
public class class_1399 extends class_1405 {
}
