package net.minecraft;

// Stand-in for Minecraft's ServerPlayerEntity (class_3222): only what BondCraft calls.
public class class_3222 extends class_1657 {
	public class_3218 method_51469() { return null; }
	public class_2338 method_26280() { return null; }
	public class_3442 method_14248() { return null; }
	public class_3244 field_13987;
	public net.minecraft.server.MinecraftServer field_13995;
	public void method_26284(class_5321 p0, class_2338 p1, float p2, boolean p3, boolean p4) {  }
	public void method_14251(class_3218 p0, double p1, double p2, double p3, float p4, float p5) {  }
}
