// Stand-in for Minecraft's BedPart (class_2742): only what BondCraft calls.
package net.minecraft;

public enum class_2742 {
	field_12557("foot"), field_12560("head");

	private final String name;

	class_2742(String name) {
		this.name = name;
	}

	@Override
	public String toString() { return name; }
}
