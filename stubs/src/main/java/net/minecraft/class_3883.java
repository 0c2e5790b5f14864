package net.minecraft;

// Stand-in for Minecraft's FeatureRendererContext (class_3883): only what BondCraft calls.
public interface class_3883 {
	default class_2960 method_3931(class_1297 p0) { return null; }
}
