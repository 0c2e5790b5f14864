package net.minecraft;

// Stand-in for Minecraft's OverlayTexture (class_4608): only what BondCraft calls.
public class class_4608 {
	public static final int field_21444 = 10 << 16;
}
