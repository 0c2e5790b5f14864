// Stand-in for Minecraft's StringVisitable (class_5348): only what BondCraft calls.
package net.minecraft;

public interface class_5348 {
	String getString();
}
