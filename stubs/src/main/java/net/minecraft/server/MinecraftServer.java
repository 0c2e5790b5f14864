package net.minecraft.server;

import net.minecraft.*;

// Stand-in for Minecraft's MinecraftServer (MinecraftServer): only what BondCraft calls.

public class MinecraftServer {
	public class_3218 method_30002() { return null; }
	public class_3324 method_3760() { return null; }
	public class_3218 method_3847(class_5321 p0) { return null; }
	public java.lang.Iterable method_3738() { return null; }
	public void method_3735() {  }
}
