package net.minecraft;

// Stand-in for Minecraft's Registry (class_2378): only what BondCraft calls.
public interface class_2378 {
	default boolean method_10250(class_2960 p0) { return false; }
	default java.lang.Object method_10223(class_2960 p0) { return null; }
	default class_2960 method_10221(java.lang.Object p0) { return null; }
	default java.util.Optional method_17966(class_2960 p0) { return null; }
	static java.lang.Object method_10230(class_2378 p0, class_2960 p1, java.lang.Object p2) { return null; }
}
