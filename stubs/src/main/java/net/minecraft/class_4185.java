package net.minecraft;

// Stand-in for Minecraft's ButtonWidget (class_4185): only what BondCraft calls.
public class class_4185 extends class_339 {
	public static class_4185.class_7840 method_46430(class_2561 p0, class_4185.class_4241 p1) { return null; }

	public static interface class_4241 {
	}

	public static class class_7840 {
		public class_4185 method_46431() { return null; }
		public class_4185.class_7840 method_46434(int p0, int p1, int p2, int p3) { return this; }
	}
}
