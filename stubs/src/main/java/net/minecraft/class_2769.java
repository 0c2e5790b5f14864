// Stand-in for Minecraft's Property (class_2769): only what BondCraft calls.
package net.minecraft;

import java.util.Collection;

public abstract class class_2769<T extends Comparable<T>> {
	private final String name;
	private final Class<T> type;

	protected class_2769(String name, Class<T> type) {
		this.name = name;
		this.type = type;
	}

	public java.lang.String method_11899() { return name; }
	public abstract Collection<T> method_11898();
	public Class<T> getType() { return type; }

	/**
	 * Gives just the name, while Minecraft's also lists the type and values.
	 */
	@Override
	public String toString() { return name; }
}
