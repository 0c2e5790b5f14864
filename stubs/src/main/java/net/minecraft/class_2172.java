package net.minecraft;

// Stand-in for Minecraft's CommandSource (class_2172): only what BondCraft calls.
public interface class_2172 {
	boolean method_9259(int level);
}
