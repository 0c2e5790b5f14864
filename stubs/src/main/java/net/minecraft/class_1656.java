package net.minecraft;

// Stand-in for Minecraft's PlayerAbilities (class_1656): only what BondCraft calls.
public class class_1656 {
	public boolean field_7477;
}
