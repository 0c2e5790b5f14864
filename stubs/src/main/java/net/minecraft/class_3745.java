// Stand-in for Minecraft's CrossbowUser (class_3745): only what BondCraft calls.
package net.minecraft;

public interface class_3745 {
	default class_1309 method_5968() { return null; }
}
