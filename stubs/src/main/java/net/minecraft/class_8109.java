package net.minecraft;

// Stand-in for Minecraft's DamageSources (class_8109): only what BondCraft calls.
public class class_8109 {
	public class_1282 method_48812(class_1309 p0) { return null; }
	public class_1282 method_48800(class_1297 p0, class_1309 p1) { return null; }
	public class_1282 method_48811(class_1297 p0, class_1297 p1) { return null; }
}
