package net.minecraft;

// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): only what BondCraft calls.
public class class_3244 {
	public class_3222 field_14140;
}
