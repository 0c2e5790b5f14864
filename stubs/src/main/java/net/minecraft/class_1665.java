package net.minecraft;

// Stand-in for Minecraft's PersistentProjectileEntity (class_1665): only what BondCraft calls.
public class class_1665 extends class_1676 {
}
