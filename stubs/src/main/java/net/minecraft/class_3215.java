package net.minecraft;

// Stand-in for Minecraft's class_3215 (class_3215): only what BondCraft calls.
public class class_3215 extends class_2802 {
}
