// Stand-in for Minecraft's ParticleType (class_2396): only what BondCraft calls.
package net.minecraft;

public class class_2396<T extends class_2394> {
	private final class_2960 id;

	public class_2396(class_2960 id) {
		this.id = id;
	}

	@Override
	public String toString() { return id.toString(); }
}
