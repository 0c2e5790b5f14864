package net.minecraft;

// Stand-in for Minecraft's StructureTemplate (class_3499): only what BondCraft calls.
public class class_3499 {
	public boolean method_15172(class_5425 p0, class_2338 p1, class_2338 p2, class_3492 p3, class_5819 p4, int p5) { return false; }
}
