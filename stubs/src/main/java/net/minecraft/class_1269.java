// Stand-in for Minecraft's ActionResult (class_1269): only what BondCraft calls.
package net.minecraft;

public enum class_1269 {
	field_5811, field_5812, CONSUME;

	public static class_1269 method_29236(boolean swingHand) { return swingHand ? field_5812 : CONSUME; }
}
