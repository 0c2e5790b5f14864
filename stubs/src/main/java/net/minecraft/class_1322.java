// Stand-in for Minecraft's EntityAttributeModifier (class_1322): only what BondCraft calls.
package net.minecraft;

import java.util.UUID;

public class class_1322 {
	private final UUID id;
	private final String name;
	private final double value;

	/**
	 * The operation argument is dropped; the game keeps it and applies the modifier by it.
	 */
	public class_1322(UUID id, String name, double value, class_1323 operation) {
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public java.util.UUID method_6189() { return id; }
	public java.lang.String method_6185() { return name; }
	public double method_6186() { return value; }

	@Override
	public boolean equals(Object o) { return o instanceof class_1322 m && m.id.equals(id); }

	@Override
	public int hashCode() { return id.hashCode(); }

	public static enum class_1323 {
		field_6328;
	}
}
