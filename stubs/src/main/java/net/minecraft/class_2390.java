// Stand-in for Minecraft's DustParticleEffect (class_2390): only what BondCraft calls.
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 implements class_2394 {
	private final Vector3f color;

	public class_2390(Vector3f color, float scale) {
		this.color = new Vector3f(color);
	}

	public Vector3f getColor() { return color; }
}
