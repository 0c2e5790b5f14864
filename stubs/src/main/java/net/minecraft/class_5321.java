package net.minecraft;

// Stand-in for Minecraft's RegistryKey (class_5321): only what BondCraft calls.
public class class_5321 {
	public class_2960 method_29177() { return null; }
}
