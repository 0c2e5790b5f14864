package net.minecraft;

// Stand-in for Minecraft's WanderAroundFarGoal (class_1394): only what BondCraft calls.
public class class_1394 extends class_1379 {
}
