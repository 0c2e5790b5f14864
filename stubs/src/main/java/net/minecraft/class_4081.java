// Stand-in for Minecraft's StatusEffectCategory (class_4081): only what BondCraft calls.
package net.minecraft;

public enum class_4081 {
	field_18271, field_18272;
}
