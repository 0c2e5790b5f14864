package net.minecraft;

// Stand-in for Minecraft's PlayerEntity (class_1657): only what BondCraft calls.
public class class_1657 extends class_1309 {
	public void method_7324(class_1297 p0) {  }
	public class_1542 method_7328(class_1799 p0, boolean p1) { return null; }
	public class_1656 method_31549() { return null; }
	public com.mojang.authlib.GameProfile method_7334() { return null; }
	public class_1661 method_31548() { return null; }
	public class_1796 method_7357() { return null; }
	public boolean method_7337() { return false; }
	public void method_7353(class_2561 p0, boolean p1) {  }
}
