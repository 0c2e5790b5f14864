package net.minecraft;

// Stand-in for Minecraft's RotationAxis (class_7833): only what BondCraft calls.
public class class_7833 {
	public static class_7833 field_40716 = null;
}
