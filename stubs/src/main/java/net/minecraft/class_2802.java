// Stand-in for Minecraft's ChunkManager (class_2802): only what BondCraft calls.
package net.minecraft;

public abstract class class_2802 {
	public abstract boolean method_12123(int chunkX, int chunkZ);
}
