package net.minecraft;

// Stand-in for Minecraft's PlayerListEntry (class_640): only what BondCraft calls.
public class class_640 {
	public com.mojang.authlib.GameProfile method_2966() { return null; }
}
