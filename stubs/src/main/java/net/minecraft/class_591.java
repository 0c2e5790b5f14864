package net.minecraft;

// Stand-in for Minecraft's PlayerEntityModel (class_591): only what BondCraft calls.
public class class_591 extends class_572 {
	public class_630 field_3482;
	public class_630 field_3479;
	public void method_17087(class_1309 p0, float p1, float p2, float p3, float p4, float p5) {  }
}
