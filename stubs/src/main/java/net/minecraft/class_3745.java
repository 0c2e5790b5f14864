package net.minecraft;

// Stand-in for Minecraft's CrossbowUser (class_3745): only what BondCraft calls.
public interface class_3745 {
	default class_1309 method_5968() { return null; }
}
