package net.minecraft;

// Stand-in for Minecraft's Vec3d (class_243): only what BondCraft calls.
public class class_243 {
	public static class_243 field_1353 = null;
	public class_243 method_1019(class_243 p0) { return this; }
	public class_243 method_1031(double p0, double p1, double p2) { return this; }
	public double method_1022(class_243 p0) { return 0; }
	public double method_1026(class_243 p0) { return 0; }
	public static class_243 method_1030(float p0, float p1) { return null; }
	public double method_1027() { return 0; }
	public class_243 method_1021(double p0) { return this; }
	public class_243 method_18805(double p0, double p1, double p2) { return this; }
	public class_243 method_22882() { return this; }
	public class_243 method_1029() { return this; }
	public class_243 method_1020(class_243 p0) { return this; }
	public double field_1352;
	public double field_1351;
	public double field_1350;
}
