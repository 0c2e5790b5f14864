package net.minecraft;

// Stand-in for Minecraft's ItemGroups (class_7706): only what BondCraft calls.
public class class_7706 {
	public static class_5321 field_41062 = null;
	public static class_5321 field_40205 = null;
}
