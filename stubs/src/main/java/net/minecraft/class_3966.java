package net.minecraft;

// Stand-in for Minecraft's EntityHitResult (class_3966): only what BondCraft calls.
public class class_3966 {
	public class_1297 method_17782() { return null; }
}
