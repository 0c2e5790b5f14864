package net.minecraft;

// Stand-in for Minecraft's ItemConvertible (class_1935): only what BondCraft calls.
public interface class_1935 {
	class_1792 method_8389();
}
