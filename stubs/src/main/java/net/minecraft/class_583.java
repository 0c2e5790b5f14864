package net.minecraft;

// Stand-in for Minecraft's class_583 (class_583): only what BondCraft calls.
public class class_583 {
}
