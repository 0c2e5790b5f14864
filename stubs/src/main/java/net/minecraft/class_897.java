package net.minecraft;

// Stand-in for Minecraft's EntityRenderer (class_897): only what BondCraft calls.
public class class_897 {
	public class_898 field_4676;
	public class_2960 method_3931(class_1297 p0) { return null; }
	public boolean method_3921(class_1297 p0) { return false; }
	public void method_3936(class_1297 p0, float p1, float p2, class_4587 p3, class_4597 p4, int p5) {  }
	public float field_4673;
}
