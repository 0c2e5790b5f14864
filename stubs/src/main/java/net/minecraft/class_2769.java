package net.minecraft;

// Stand-in for Minecraft's Property (class_2769): only what BondCraft calls.
public class class_2769 {
	public java.lang.String method_11899() { return null; }
	public java.util.Collection method_11898() { return null; }
}
