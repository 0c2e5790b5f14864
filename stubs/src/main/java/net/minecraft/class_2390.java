// Stand-in for Minecraft's DustParticleEffect (class_2390): only what BondCraft calls.
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 implements class_2394 {
	public static final class_2396<class_2390> TYPE = new class_2396<>(new class_2960("minecraft", "dust"));
	private final Vector3f color;
	private final float scale;

	public class_2390(Vector3f color, float scale) {
		this.color = new Vector3f(color);
		this.scale = scale;
	}

	public Vector3f getColor() { return color; }
	public float getScale() { return scale; }

	@Override
	public class_2396<class_2390> getType() { return TYPE; }
}
