package net.minecraft;

// Stand-in for Minecraft's PacketByteBuf (class_2540): only what BondCraft calls.
public class class_2540 {
	public java.lang.String method_10800(int p0) { return null; }
	public java.lang.String method_19772() { return null; }
	public class_2561 method_10808() { return null; }
	public java.util.UUID method_10790() { return null; }
	public int method_10816() { return 0; }
	public class_2540 method_10788(java.lang.String p0, int p1) { return this; }
	public class_2540 method_10814(java.lang.String p0) { return this; }
	public class_2540 method_10805(class_2561 p0) { return this; }
	public class_2540 method_10797(java.util.UUID p0) { return this; }
	public class_2540 method_10804(int p0) { return this; }
}
