// Stand-in for Minecraft's OrderedText (class_5481): only what BondCraft calls; yields the plain characters.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
	String getString();
}
