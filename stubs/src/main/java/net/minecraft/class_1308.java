package net.minecraft;

// Stand-in for Minecraft's MobEntity (class_1308): only what BondCraft calls.
public class class_1308 extends class_1309 implements class_8152 {
	public boolean method_5974(double p0) { return false; }
	public static class_5132.class_5133 method_26828() { return null; }
	public class_1408 method_5965(class_1937 p0) { return null; }
	public int field_6194;
	public class_3414 method_5994() { return null; }
	public class_1333 method_5988() { return null; }
	public class_1335 method_5962() { return null; }
	public class_1408 method_5942() { return null; }
	public class_1355 field_6201;
	public void method_5959() {  }
	public class_1315 method_5943(class_5425 p0, class_1266 p1, class_3730 p2, class_1315 p3, class_2487 p4) { return null; }
	public class_1269 method_5992(class_1657 p0, class_1268 p1) { return null; }
	public boolean method_5947() { return false; }
	public void method_5951(class_1297 p0, float p1, float p2) {  }
	public class_1335 field_6207;
	public void method_7217(boolean p0) {  }
	public void method_5971() {  }
	public void method_5980(class_1309 p0) {  }
	public class_1355 field_6185;
}
