// Stand-in for Minecraft's ChunkSectionPos (class_4076): only what BondCraft calls.
package net.minecraft;

public class class_4076 extends class_2382 {
	public class_4076(int x, int y, int z) { super(x, y, z); }

	public static class_4076 method_18682(class_2338 pos) { return new class_4076(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4); }
}
