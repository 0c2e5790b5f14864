package net.minecraft;

// Stand-in for Minecraft's RegistryEntry (class_6880): only what BondCraft calls.
public interface class_6880 {
	default java.util.Optional method_40230() { return null; }
	default boolean method_40225(class_5321 p0) { return false; }
}
