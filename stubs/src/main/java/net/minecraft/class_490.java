package net.minecraft;

// Stand-in for Minecraft's InventoryScreen (class_490): only what BondCraft calls.
public class class_490 extends class_465 {
}
