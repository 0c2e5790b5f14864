package net.minecraft;

// Stand-in for Minecraft's BirdNavigation (class_1407): only what BondCraft calls.
public class class_1407 extends class_1408 {
	public void method_6331(boolean p0) {  }
	public void method_6332(boolean p0) {  }
}
