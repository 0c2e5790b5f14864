// Stand-in for Minecraft's ChunkSectionPos (class_4076): only what BondCraft calls.
package net.minecraft;

public class class_4076 extends class_2382 {
	public class_4076(int x, int y, int z) { super(x, y, z); }

	public static int method_18675(int blockCoord) { return blockCoord >> 4; }
	public static class_4076 method_18682(class_2338 pos) { return new class_4076(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4); }
	public int method_19527() { return x << 4; }
	public int method_19528() { return y << 4; }
	public int method_19529() { return z << 4; }
	public class_2338 method_19768() { return new class_2338(x << 4, y << 4, z << 4); }
}
