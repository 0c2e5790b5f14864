package net.minecraft;

// Stand-in for Minecraft's ChunkSectionPos (class_4076): only what BondCraft calls.
public class class_4076 extends class_2382 {
	public static class_4076 method_18682(class_2338 p0) { return null; }
}
