package net.minecraft;

// Stand-in for Minecraft's ActionResult (class_1269): only what BondCraft calls.
public enum class_1269 {
	field_5811, field_5812;
	public static class_1269 method_29236(boolean p0) { return null; }
}
