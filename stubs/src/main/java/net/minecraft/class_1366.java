package net.minecraft;

// Stand-in for Minecraft's MeleeAttackGoal (class_1366): only what BondCraft calls.
public class class_1366 extends class_1352 {
	public void method_6288(class_1309 p0, double p1) {  }
	public int method_28349() { return 0; }
	public double method_6289(class_1309 p0) { return 0; }
	public boolean method_28347() { return false; }
	public class_1314 field_6503;
	public void method_28346() {  }
}
