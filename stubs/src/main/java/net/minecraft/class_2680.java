package net.minecraft;

// Stand-in for Minecraft's BlockState (class_2680): only what BondCraft calls.
public class class_2680 extends class_4970.class_4971 {
}
