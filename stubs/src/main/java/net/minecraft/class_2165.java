package net.minecraft;

// Stand-in for Minecraft's CommandOutput (class_2165): only what BondCraft calls.
public interface class_2165 {
	default void method_43496(class_2561 message) { }
}
