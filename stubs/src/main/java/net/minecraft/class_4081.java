package net.minecraft;

// Stand-in for Minecraft's StatusEffectCategory (class_4081): only what BondCraft calls.
public enum class_4081 {
	field_18271, field_18272;
}
