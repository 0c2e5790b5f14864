package net.minecraft;

// Stand-in for Minecraft's EntityType (class_1299): only what BondCraft calls.
public class class_1299 {
	public class_1297 method_5883(class_1937 p0) { return null; }
	public static class_2960 method_5890(class_1299 p0) { return null; }
	public class_1311 method_5891() { return null; }
	public java.lang.String method_5882() { return null; }
	public boolean method_20210(class_6862 p0) { return false; }
	public static class_1297 method_17842(class_2487 p0, class_1937 p1, java.util.function.Function p2) { return null; }

	public static class class_1300 {
		public class_1299 method_5905(java.lang.String p0) { return null; }
		public static class_1299.class_1300 method_5903(class_1299.class_4049 p0, class_1311 p1) { return null; }
		public class_1299.class_1300 method_27299(int p0) { return this; }
		public class_1299.class_1300 method_17687(float p0, float p1) { return this; }
		public class_1299.class_1300 method_27300(int p0) { return this; }
	}

	public static interface class_4049 {
	}
}
