package net.minecraft;

// Stand-in for Minecraft's PlayerInventory (class_1661): only what BondCraft calls.
public class class_1661 {
	public boolean method_7394(class_1799 p0) { return false; }
	public class_2371 field_7547;
	public class_2371 field_7544;
}
