// Stand-in for Minecraft's BooleanBiFunction (class_247): only what BondCraft calls.
package net.minecraft;

@FunctionalInterface
public interface class_247 {
	class_247 field_16896 = (a, b) -> a && b;

	boolean apply(boolean a, boolean b);
}
