package net.minecraft;

// Stand-in for Minecraft's BedPart (class_2742): only what BondCraft calls.
public enum class_2742 {
	field_12557, field_12560;
}
