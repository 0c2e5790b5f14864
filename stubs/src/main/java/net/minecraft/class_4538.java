package net.minecraft;

// Stand-in for Minecraft's WorldView (class_4538): only what BondCraft calls.
public interface class_4538 extends class_1920, class_1941 {
	default class_6880 method_23753(class_2338 p0) { return null; }
	default class_2791 method_22350(class_2338 p0) { return null; }
	default int method_22339(class_2338 p0) { return 0; }
	default class_2338 method_8598(class_2902.class_2903 p0, class_2338 p1) { return null; }
	default int method_8624(class_2902.class_2903 p0, int p1, int p2) { return 0; }
}
