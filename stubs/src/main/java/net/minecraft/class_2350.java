package net.minecraft;

// Stand-in for Minecraft's Direction (class_2350): only what BondCraft calls.
public enum class_2350 {
	field_11034, field_11035, field_11036, field_11039, field_11043;
	public class_2350 method_10153() { return this; }
	public class_2350 method_10170() { return this; }
}
