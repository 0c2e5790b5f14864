package net.minecraft;

// Stand-in for Minecraft's StatHandler (class_3469): only what BondCraft calls.
public class class_3469 {
	public int method_15025(class_3445 p0) { return 0; }
}
