package net.minecraft;

// Stand-in for Minecraft's BlockView (class_1922): only what BondCraft calls.
public interface class_1922 extends class_5539 {
	default class_2680 method_8320(class_2338 p0) { return null; }
	default class_3610 method_8316(class_2338 p0) { return null; }
	default java.util.stream.Stream method_29546(class_238 p0) { return null; }
}
