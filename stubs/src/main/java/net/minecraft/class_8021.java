package net.minecraft;

// Stand-in for Minecraft's Widget (class_8021): only what BondCraft calls.
public interface class_8021 {
	default void method_46421(int p0) {  }
	default void method_46419(int p0) {  }
}
