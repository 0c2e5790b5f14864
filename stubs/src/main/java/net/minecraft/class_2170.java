package net.minecraft;

// Stand-in for Minecraft's CommandManager (class_2170): only what BondCraft calls.
public class class_2170 {
	public static com.mojang.brigadier.builder.RequiredArgumentBuilder method_9244(java.lang.String p0, com.mojang.brigadier.arguments.ArgumentType p1) { return null; }
	public static com.mojang.brigadier.builder.LiteralArgumentBuilder method_9247(java.lang.String p0) { return null; }

	public static enum class_5364 {
		;
	}
}
