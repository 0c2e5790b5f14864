package net.minecraft;

// Stand-in for Minecraft's ItemStack (class_1799): only what BondCraft calls.
public class class_1799 {
	public void method_7956(int p0, class_1309 p1, java.util.function.Consumer p2) {  }
	public void method_7934(int p0) {  }
	public boolean method_7960() { return false; }
	public boolean method_31574(class_1792 p0) { return false; }
}
