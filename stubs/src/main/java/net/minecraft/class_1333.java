package net.minecraft;

// Stand-in for Minecraft's LookControl (class_1333): only what BondCraft calls.
public class class_1333 {
	public class_1308 field_6361;
	public void method_20248(double p0, double p1, double p2) {  }
	public void method_35111(class_1297 p0) {  }
	public void method_6226(class_1297 p0, float p1, float p2) {  }
	public void method_6230(double p0, double p1, double p2, float p3, float p4) {  }
	public void method_6231() {  }
}
