package net.minecraft;

// Stand-in for Minecraft's BiomeKeys (class_1972): only what BondCraft calls.
public class class_1972 {
	public static final Object field_34470 = null;
	public static final Object field_9424 = null;
	public static final Object field_9451 = null;
	public static final Object field_9455 = null;
}
