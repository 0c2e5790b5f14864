package net.minecraft;

// Stand-in for Minecraft's DoubleBlockHalf (class_2756): only what BondCraft calls.
public enum class_2756 {
	field_12607, field_12609;
}
