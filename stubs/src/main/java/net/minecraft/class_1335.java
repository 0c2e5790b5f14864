package net.minecraft;

// Stand-in for Minecraft's MoveControl (class_1335): only what BondCraft calls.
public class class_1335 {
	public class_1308 field_6371;
	public void method_6239(double p0, double p1, double p2, double p3) {  }
	public void method_6240() {  }
}
