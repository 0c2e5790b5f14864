// Stand-in for Minecraft's RenderLayer (class_1921): only what BondCraft calls.
package net.minecraft;

public class class_1921 {
	private static final class_1921 GUI = new class_1921("gui", null);

	private class_1921(String name, class_2960 texture) {
	}

	public static class_1921 method_42600(class_2960 texture) { return new class_1921("entity_translucent_emissive", texture); }
	public static class_1921 method_51784() { return GUI; }
}
