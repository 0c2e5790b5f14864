package net.minecraft;

// Stand-in for Minecraft's ModelPart (class_630): only what BondCraft calls.
public class class_630 {
	public float field_3654;
	public float field_3674;
	public boolean field_3665;
}
