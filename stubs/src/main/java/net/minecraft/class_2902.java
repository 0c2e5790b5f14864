package net.minecraft;

// Stand-in for Minecraft's Heightmap (class_2902): only what BondCraft calls.
public class class_2902 {

	public static enum class_2903 {
		field_13194, field_13203;
	}
}
