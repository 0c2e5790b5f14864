package net.minecraft;

// Stand-in for Minecraft's OrderedText (class_5481): only what BondCraft calls.
public interface class_5481 {
}
