// Stand-in for Minecraft's EntityRenderDispatcher (class_898): only what BondCraft calls.
package net.minecraft;

import org.joml.Quaternionf;

public class class_898 {
	private final Quaternionf rotation = new Quaternionf();

	public Quaternionf method_24197() { return rotation; }
}
