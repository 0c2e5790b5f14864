package net.minecraft;

// Stand-in for Minecraft's DamageSource (class_1282): only what BondCraft calls.
public class class_1282 {
	public class_1297 method_5529() { return null; }
	public java.lang.String method_5525() { return null; }
	public class_1297 method_5526() { return null; }
	public boolean method_48789(class_6862 p0) { return false; }
	public boolean method_49708(class_5321 p0) { return false; }
}
