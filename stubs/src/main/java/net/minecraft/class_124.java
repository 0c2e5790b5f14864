package net.minecraft;

// Stand-in for Minecraft's Formatting (class_124): only what BondCraft calls.
public enum class_124 {
	field_1054, field_1060, field_1061;
}
