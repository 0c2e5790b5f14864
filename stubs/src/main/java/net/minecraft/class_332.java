package net.minecraft;

// Stand-in for Minecraft's DrawContext (class_332): only what BondCraft calls.
public class class_332 {
	public void method_44380() {  }
	public void method_25300(class_327 p0, java.lang.String p1, int p2, int p3, int p4) {  }
	public void method_27534(class_327 p0, class_2561 p1, int p2, int p3, int p4) {  }
	public int method_51430(class_327 p0, class_5481 p1, int p2, int p3, int p4, boolean p5) { return 0; }
	public int method_51433(class_327 p0, java.lang.String p1, int p2, int p3, int p4, boolean p5) { return 0; }
	public int method_51439(class_327 p0, class_2561 p1, int p2, int p3, int p4, boolean p5) { return 0; }
	public void method_44379(int p0, int p1, int p2, int p3) {  }
	public void method_25294(int p0, int p1, int p2, int p3, int p4) {  }
	public class_4587 method_51448() { return null; }
	public int method_51443() { return 0; }
	public int method_51421() { return 0; }
}
