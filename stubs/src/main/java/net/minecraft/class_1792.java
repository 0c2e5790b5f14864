package net.minecraft;

// Stand-in for Minecraft's Item (class_1792): only what BondCraft calls.
public class class_1792 implements class_1935 {
	public class_2561 method_7848() { return null; }
	public class_1269 method_7847(class_1799 p0, class_1657 p1, class_1309 p2, class_1268 p3) { return null; }

	public static class class_1793 {
		public class_1792.class_1793 method_7889(int p0) { return this; }
		public class_1792.class_1793 method_7895(int p0) { return this; }
	}
}
