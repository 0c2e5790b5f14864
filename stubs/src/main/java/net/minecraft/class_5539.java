package net.minecraft;

// Stand-in for Minecraft's HeightLimitView (class_5539): only what BondCraft calls.
public interface class_5539 {
	default int method_31607() { return 0; }
	default int method_31600() { return 0; }
}
