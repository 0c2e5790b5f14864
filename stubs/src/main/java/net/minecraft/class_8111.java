package net.minecraft;

// Stand-in for Minecraft's DamageTypes (class_8111): only what BondCraft calls.
public class class_8111 {
	public static class_5321 field_42320 = null;
	public static class_5321 field_42350 = null;
}
