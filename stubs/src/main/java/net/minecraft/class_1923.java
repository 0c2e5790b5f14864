package net.minecraft;

// Stand-in for Minecraft's ChunkPos (class_1923): only what BondCraft calls.
public class class_1923 {
	public int method_33940() { return 0; }
	public int method_33942() { return 0; }
	public int method_8326() { return 0; }
	public int method_8328() { return 0; }
	public long method_8324() { return 0; }
	public int field_9181;
	public int field_9180;
}
