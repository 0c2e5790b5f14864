package net.minecraft;

// Stand-in for Minecraft's class_5601 (class_5601): only what BondCraft calls.
public class class_5601 {
}
