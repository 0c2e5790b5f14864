package net.minecraft;

// Stand-in for Minecraft's Screen (class_437): only what BondCraft calls.
public class class_437 implements class_4068, class_364 {
	public class_364 method_37063(class_364 p0) { return null; }
	public class_310 field_22787;
	public void method_25419() {  }
	public int field_22790;
	public void method_25426() {  }
	public void method_25432() {  }
	public void method_25420(class_332 p0) {  }
	public void method_48265(class_364 p0) {  }
	public boolean method_25421() { return false; }
	public class_327 field_22793;
	public void method_25393() {  }
	public class_2561 field_22785;
	public int field_22789;
}
