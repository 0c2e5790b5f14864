package net.minecraft;

// Stand-in for Minecraft's ChunkManager (class_2802): only what BondCraft calls.
public class class_2802 {
	public boolean method_12123(int p0, int p1) { return false; }
}
