package net.minecraft;

// Stand-in for Minecraft's Random (class_5819): only what BondCraft calls.
public interface class_5819 {
	static class_5819 method_43049(long p0) { return null; }
	default boolean method_43056() { return false; }
	default double method_43058() { return 0; }
	default float method_43057() { return 0; }
	default int method_43048(int p0) { return 0; }
}
