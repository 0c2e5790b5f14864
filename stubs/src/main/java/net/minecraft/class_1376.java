package net.minecraft;

// Stand-in for Minecraft's LookAroundGoal (class_1376): only what BondCraft calls.
public class class_1376 extends class_1352 {
}
