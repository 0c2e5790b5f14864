package net.minecraft;

// Stand-in for Minecraft's Box (class_238): only what BondCraft calls.
public class class_238 {
	public class_238 method_1009(double p0, double p1, double p2) { return this; }
	public class_238 method_1014(double p0) { return this; }
	public class_243 method_1005() { return null; }
	public double method_17940() { return 0; }
	public boolean method_994(class_238 p0) { return false; }
	public double field_1320;
	public double field_1325;
	public double field_1324;
	public double field_1323;
	public double field_1322;
	public double field_1321;
	public static class_238 method_30048(class_243 p0, double p1, double p2, double p3) { return null; }
	public java.util.Optional method_992(class_243 p0, class_243 p1) { return null; }
	public class_238 method_18804(class_243 p0) { return this; }
}
