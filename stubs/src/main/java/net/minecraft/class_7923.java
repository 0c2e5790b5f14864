package net.minecraft;

// Stand-in for Minecraft's Registries (class_7923): only what BondCraft calls.
public class class_7923 {
	public static class_7922 field_41177 = null;
	public static class_7922 field_41178 = null;
	public static class_2378 field_41174 = null;
}
