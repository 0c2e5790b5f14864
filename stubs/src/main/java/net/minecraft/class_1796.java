package net.minecraft;

// Stand-in for Minecraft's ItemCooldownManager (class_1796): only what BondCraft calls.
public class class_1796 {
	public boolean method_7904(class_1792 p0) { return false; }
	public void method_7906(class_1792 p0, int p1) {  }
}
