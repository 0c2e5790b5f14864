package net.minecraft;

// Stand-in for Minecraft's EntityAttributeInstance (class_1324): only what BondCraft calls.
public class class_1324 {
	public void method_26835(class_1322 p0) {  }
	public double method_6201() { return 0; }
	public class_1322 method_6199(java.util.UUID p0) { return null; }
	public java.util.Set method_6195() { return null; }
	public double method_6194() { return 0; }
	public void method_6200(java.util.UUID p0) {  }
	public void method_6192(double p0) {  }
}
