package net.minecraft;

// Stand-in for Minecraft's ServerWorld (class_3218): only what BondCraft calls.
public class class_3218 extends class_1937 implements class_5281 {
	public class_1297 method_14190(java.util.UUID p0) { return null; }
	public int method_19498(class_4076 p0) { return 0; }
	public class_26 method_17983() { return null; }
	public java.util.List method_18766(java.util.function.Predicate p0) { return null; }
	public class_3485 method_14183() { return null; }
	public java.lang.Iterable method_27909() { return null; }
	public com.mojang.datafixers.util.Pair method_42108(java.util.function.Predicate p0, class_2338 p1, int p2, int p3, int p4) { return null; }
	public boolean method_17988(int p0, int p1, boolean p2) { return false; }
	public void method_8554(class_2338 p0, float p1) {  }
	public int method_14199(class_2394 p0, double p1, double p2, double p3, int p4, double p5, double p6, double p7, double p8) { return 0; }
	public class_3215 method_14178() { return null; }
}
