package net.minecraft;

// Stand-in for Minecraft's SpawnRestriction (class_1317): only what BondCraft calls.
public class class_1317 {
	public static void method_20637(class_1299 p0, class_1317.class_1319 p1, class_2902.class_2903 p2, class_1317.class_4306 p3) {  }

	public static enum class_1319 {
		field_6317;
	}

	public static interface class_4306 {
	}
}
