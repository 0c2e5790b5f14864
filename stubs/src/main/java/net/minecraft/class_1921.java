package net.minecraft;

// Stand-in for Minecraft's RenderLayer (class_1921): only what BondCraft calls.
public class class_1921 {
	public static class_1921 method_42600(class_2960 p0) { return null; }
	public static class_1921 method_51784() { return null; }
}
