package net.minecraft;

// Stand-in for Minecraft's Explosion (class_1927): only what BondCraft calls.
public class class_1927 {
	public void method_8348() {  }
}
