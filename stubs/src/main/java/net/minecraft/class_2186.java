package net.minecraft;

// Stand-in for Minecraft's EntityArgumentType (class_2186): only what BondCraft calls.
public class class_2186 {
	public static class_3222 method_9315(com.mojang.brigadier.context.CommandContext p0, java.lang.String p1) { return null; }
	public static class_2186 method_9305() { return null; }
}
