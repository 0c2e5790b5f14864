package net.minecraft;

// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): only what BondCraft calls.
public class class_634 {
	public java.util.Collection method_2880() { return null; }
}
