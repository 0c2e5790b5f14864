package net.minecraft;

// Stand-in for Minecraft's EntityAttributeModifier (class_1322): only what BondCraft calls.
public class class_1322 {
	public java.util.UUID method_6189() { return null; }
	public java.lang.String method_6185() { return null; }
	public double method_6186() { return 0; }

	public static enum class_1323 {
		field_6328;
	}
}
