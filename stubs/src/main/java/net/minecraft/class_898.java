package net.minecraft;

// Stand-in for Minecraft's EntityRenderDispatcher (class_898): only what BondCraft calls.
public class class_898 {
	public org.joml.Quaternionf method_24197() { return null; }
}
