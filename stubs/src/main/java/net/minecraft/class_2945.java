package net.minecraft;

// Stand-in for Minecraft's DataTracker (class_2945): only what BondCraft calls.
public class class_2945 {
	public java.lang.Object method_12789(class_2940 p0) { return null; }
	public class_2940 method_12791(java.lang.Class p0, class_2941 p1) { return null; }
	public void method_12778(class_2940 p0, java.lang.Object p1) {  }
	public void method_12784(class_2940 p0, java.lang.Object p1) {  }
}
