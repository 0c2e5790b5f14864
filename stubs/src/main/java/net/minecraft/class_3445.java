package net.minecraft;

// Stand-in for Minecraft's class_3445 (class_3445): only what BondCraft calls.
public class class_3445 {
}
