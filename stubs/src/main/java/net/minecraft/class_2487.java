package net.minecraft;

// Stand-in for Minecraft's NbtCompound (class_2487): only what BondCraft calls.
public class class_2487 implements class_2520 {
	public boolean method_10545(java.lang.String p0) { return false; }
	public boolean method_25928(java.lang.String p0) { return false; }
	public boolean method_10577(java.lang.String p0) { return false; }
	public class_2487 method_10562(java.lang.String p0) { return this; }
	public double method_10574(java.lang.String p0) { return 0; }
	public float method_10583(java.lang.String p0) { return 0; }
	public int method_10550(java.lang.String p0) { return 0; }
	public class_2499 method_10554(java.lang.String p0, int p1) { return null; }
	public long method_10537(java.lang.String p0) { return 0; }
	public java.lang.String method_10558(java.lang.String p0) { return null; }
	public java.util.UUID method_25926(java.lang.String p0) { return null; }
	public class_2520 method_10566(java.lang.String p0, class_2520 p1) { return null; }
	public void method_10556(java.lang.String p0, boolean p1) {  }
	public void method_10549(java.lang.String p0, double p1) {  }
	public void method_10548(java.lang.String p0, float p1) {  }
	public void method_10569(java.lang.String p0, int p1) {  }
	public void method_10544(java.lang.String p0, long p1) {  }
	public void method_10582(java.lang.String p0, java.lang.String p1) {  }
	public void method_25927(java.lang.String p0, java.util.UUID p1) {  }
	public void method_10551(java.lang.String p0) {  }
	public class_2487 method_10553() { return this; }
}
