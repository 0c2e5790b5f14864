package net.minecraft;

// Stand-in for Minecraft's LookAtEntityGoal (class_1361): only what BondCraft calls.
public class class_1361 extends class_1352 {
}
