// Stand-in for Minecraft's EntityAttribute (class_1320): only what BondCraft calls.
package net.minecraft;

/**
 * Nothing clamps values to a range here, unlike the game's clamped attributes.
 */
public class class_1320 {
	private final String translationKey;
	private final double defaultValue;

	public class_1320(String translationKey, double defaultValue) {
		this.translationKey = translationKey;
		this.defaultValue = defaultValue;
	}

	public java.lang.String method_26830() { return translationKey; }

	public double method_6194() { return defaultValue; }

	@Override
	public String toString() { return translationKey; }
}
