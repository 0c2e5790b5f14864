package net.minecraft;

// Stand-in for Minecraft's SwimGoal (class_1347): only what BondCraft calls.
public class class_1347 extends class_1352 {
}
