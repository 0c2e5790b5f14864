// Stand-in for Minecraft's ServerChunkManager (class_3215): only what BondCraft calls.
package net.minecraft;

public class class_3215 extends class_2802 {
	private final class_3218 world;

	public class_3215(class_3218 world) {
		this.world = world;
	}

	@Override
	public boolean method_12123(int chunkX, int chunkZ) { return world.isChunkLoaded(chunkX, chunkZ); }
}
