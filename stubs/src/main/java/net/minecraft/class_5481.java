package net.minecraft;

// Stand-in for Minecraft's OrderedText (class_5481): only what BondCraft calls; yields the plain characters.
@FunctionalInterface
public interface class_5481 {
	String getString();
}
