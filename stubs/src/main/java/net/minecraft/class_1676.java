package net.minecraft;

// Stand-in for Minecraft's ProjectileEntity (class_1676): only what BondCraft calls.
public class class_1676 extends class_1297 implements class_8046 {
	public boolean method_26958(class_1297 p0) { return false; }
	public void method_7488(class_239 p0) {  }
	public void method_7454(class_3966 p0) {  }
	public void method_7432(class_1297 p0) {  }
	public void method_7485(double p0, double p1, double p2, float p3, float p4) {  }
}
