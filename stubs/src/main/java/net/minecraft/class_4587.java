package net.minecraft;

// Stand-in for Minecraft's MatrixStack (class_4587): only what BondCraft calls.
public class class_4587 {
	public void method_22907(org.joml.Quaternionf p0) {  }
	public class_4587.class_4665 method_23760() { return null; }
	public void method_22909() {  }
	public void method_22903() {  }
	public void method_22905(float p0, float p1, float p2) {  }
	public void method_22904(double p0, double p1, double p2) {  }
	public void method_46416(float p0, float p1, float p2) {  }

	public static class class_4665 {
		public org.joml.Matrix3f method_23762() { return null; }
		public org.joml.Matrix4f method_23761() { return null; }
	}
}
