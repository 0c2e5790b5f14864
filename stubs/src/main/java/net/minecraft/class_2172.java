package net.minecraft;

// Stand-in for Minecraft's CommandSource (class_2172): only what BondCraft calls.
public interface class_2172 {
	default boolean method_9259(int p0) { return false; }
}
