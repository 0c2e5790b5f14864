package net.minecraft;

// Stand-in for Minecraft's class_2941 (class_2941): only what BondCraft calls.
public class class_2941 {
}
