package net.minecraft;

// Stand-in for Minecraft's RegistryKeys (class_7924): only what BondCraft calls.
public class class_7924 {
	public static final Object field_41266 = null;
}
