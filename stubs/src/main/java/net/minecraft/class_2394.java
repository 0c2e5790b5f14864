package net.minecraft;

// Stand-in for Minecraft's ParticleEffect (class_2394): only what BondCraft calls.
public interface class_2394 {
	class_2396<?> getType();
}
