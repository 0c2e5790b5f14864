// Stand-in for Minecraft's SpawnReason (class_3730): only what BondCraft calls.
package net.minecraft;

public enum class_3730 {
	field_16459, field_16472;
}
