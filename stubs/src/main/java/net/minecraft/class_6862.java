package net.minecraft;

// Stand-in for Minecraft's TagKey (class_6862): only what BondCraft calls.
public class class_6862 {
	public static class_6862 method_40092(class_5321 p0, class_2960 p1) { return null; }
}
