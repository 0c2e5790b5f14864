package net.minecraft;

// Stand-in for Minecraft's ServerCommandSource (class_2168): only what BondCraft calls.
public class class_2168 implements class_2172 {
	public class_1297 method_9228() { return null; }
	public class_3222 method_9207() { return null; }
	public class_3218 method_9225() { return null; }
	public void method_9213(class_2561 p0) {  }
	public void method_9226(java.util.function.Supplier p0, boolean p1) {  }
}
