package net.minecraft;

// Stand-in for Minecraft's LivingEntity (class_1309): only what BondCraft calls.
public class class_1309 extends class_1297 {
	public boolean method_37222(class_1293 p0, class_1297 p1) { return false; }
	public boolean method_6092(class_1293 p0) { return false; }
	public boolean method_6049(class_1293 p0) { return false; }
	public boolean method_6057(class_1297 p0) { return false; }
	public boolean method_18395(class_1309 p0) { return false; }
	public void method_6021() {  }
	public boolean method_6012() { return false; }
	public float method_18394(class_4050 p0, class_4048 p1) { return 0; }
	public class_1309 method_6065() { return this; }
	public class_1309 method_6052() { return this; }
	public class_1324 method_5996(class_1320 p0) { return null; }
	public double method_26825(class_1320 p0) { return 0; }
	public class_3414 method_6002() { return null; }
	public class_1310 method_6046() { return null; }
	public float method_6032() { return 0; }
	public class_3414 method_6011(class_1282 p0) { return null; }
	public int method_6083() { return 0; }
	public int method_6117() { return 0; }
	public class_1799 method_6047() { return null; }
	public float method_6063() { return 0; }
	public class_5819 method_6051() { return null; }
	public class_1799 method_5998(class_1268 p0) { return null; }
	public java.util.Collection method_6026() { return null; }
	public boolean method_6059(class_1291 p0) { return false; }
	public void method_6025(float p0) {  }
	public boolean method_6113() { return false; }
	public void method_6114(class_1297 p0) {  }
	public void method_6078(class_1282 p0) {  }
	public boolean method_6016(class_1291 p0) { return false; }
	public void method_20236(class_1268 p0) {  }
	public void method_6015(class_1309 p0) {  }
	public void method_6033(float p0) {  }
	public void method_6125(float p0) {  }
	public void method_26082(class_1293 p0, class_1297 p1) {  }
	public boolean method_6054() { return false; }
	public void method_6104(class_1268 p0) {  }
	public void method_6005(double p0, double p1, double p2) {  }
	public boolean method_6121(class_1297 p0) { return false; }
}
