package net.minecraft;

// Stand-in for Minecraft's EntityNavigation (class_1408): only what BondCraft calls.
public class class_1408 {
	public class_1308 field_6684;
	public class_11 method_6345() { return null; }
	public boolean method_6357() { return false; }
	public void method_6354(boolean p0) {  }
	public boolean method_6334(class_11 p0, double p1) { return false; }
	public boolean method_6335(class_1297 p0, double p1) { return false; }
	public boolean method_6337(double p0, double p1, double p2, double p3) { return false; }
	public void method_6340() {  }
}
