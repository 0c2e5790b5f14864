package net.minecraft;

// Stand-in for Minecraft's EntityModelLayers (class_5602): only what BondCraft calls.
public class class_5602 {
	public static final Object field_27577 = null;
}
