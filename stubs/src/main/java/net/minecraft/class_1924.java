package net.minecraft;

// Stand-in for Minecraft's EntityView (class_1924): only what BondCraft calls.
public interface class_1924 {
	default java.util.List method_8390(java.lang.Class p0, class_238 p1, java.util.function.Predicate p2) { return null; }
	default java.util.List method_18467(java.lang.Class p0, class_238 p1) { return null; }
	default class_1657 method_18470(java.util.UUID p0) { return null; }
	default java.util.List method_18456() { return null; }
}
