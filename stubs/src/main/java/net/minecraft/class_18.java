package net.minecraft;

// Stand-in for Minecraft's PersistentState (class_18): only what BondCraft calls.
public class class_18 {
	public void method_80() {  }
	public class_2487 method_75(class_2487 p0) { return null; }
}
