// Stand-in for Minecraft's Angerable (class_5354): only what BondCraft calls.
package net.minecraft;

public interface class_5354 {
	default boolean method_18395(class_1309 p0) { return false; }
	default void method_5980(class_1309 p0) {  }
}
