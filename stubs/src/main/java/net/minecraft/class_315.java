package net.minecraft;

// Stand-in for Minecraft's GameOptions (class_315): only what BondCraft calls.
public class class_315 {
	public boolean field_1842;
}
