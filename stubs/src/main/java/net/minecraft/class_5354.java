// Stand-in for Minecraft's Angerable (class_5354): only what BondCraft calls.
package net.minecraft;

public interface class_5354 {
	default boolean method_18395(class_1309 p0) { return false; }
	default class_1309 method_6065() { return null; }
	default class_1309 method_5968() { return null; }
	default void method_6015(class_1309 p0) {  }
	default void method_5980(class_1309 p0) {  }
}
