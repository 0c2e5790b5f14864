// Stand-in for Minecraft's Formatting (class_124): only what BondCraft calls.
package net.minecraft;

public enum class_124 {
	field_1054("yellow", 'e', 0xFFFF55),
	field_1060("green", 'a', 0x55FF55),
	field_1061("red", 'c', 0xFF5555);

	private final String colorName;
	private final char code;
	private final Integer colorValue;

	class_124(String colorName, char code, Integer colorValue) {
		this.colorName = colorName;
		this.code = code;
		this.colorValue = colorValue;
	}

	public String getName() { return colorName; }
	public Integer getColorValue() { return colorValue; }

	/**
	 * Exact match here; Minecraft ignores case, so "Yellow" fails only here.
	 */
	public static class_124 byName(String name) {
		for (class_124 f : values()) if (f.colorName.equals(name)) return f;
		return null;
	}

	@Override public String toString() { return "\u00a7" + code; }
}
