package net.minecraft;

// Stand-in for Minecraft's TextFieldWidget (class_342): only what BondCraft calls.
public class class_342 extends class_339 {
	public java.lang.String method_1882() { return null; }
	public void method_1880(int p0) {  }
	public void method_1852(java.lang.String p0) {  }
	public void method_1890(java.util.function.Predicate p0) {  }
}
