package net.minecraft;

// Stand-in for Minecraft's Entity (class_1297): only what BondCraft calls.
public class class_1297 implements class_1275, class_5568, class_2165 {
	public boolean method_5780(java.lang.String p0) { return false; }
	public void method_5762(double p0, double p1, double p2) {  }
	public int field_6012;
	public void method_18382() {  }
	public boolean method_5863() { return false; }
	public boolean method_5643(class_1282 p0, float p1) { return false; }
	public class_2945 field_6011;
	public void method_31472() {  }
	public void method_5623(double p0, boolean p1, class_2680 p2, class_2338 p3) {  }
	public int method_5669() { return 0; }
	public class_243 method_5836(float p0) { return null; }
	public java.util.Set method_5752() { return null; }
	public class_8109 method_48923() { return null; }
	public class_4048 method_18377(class_4050 p0) { return null; }
	public class_243 method_33571() { return null; }
	public double method_23320() { return 0; }
	public float method_17682() { return 0; }
	public int method_5748() { return 0; }
	public float method_51152() { return 0; }
	public float method_36455() { return 0; }
	public class_243 method_19538() { return null; }
	public class_243 method_5828(float p0) { return null; }
	public class_243 method_5720() { return null; }
	public class_1299 method_5864() { return null; }
	public class_243 method_18798() { return null; }
	public float method_17681() { return 0; }
	public class_1937 method_37908() { return null; }
	public double method_23317() { return 0; }
	public double method_23318() { return 0; }
	public float method_36454() { return 0; }
	public double method_23321() { return 0; }
	public boolean method_5747(float p0, float p1, class_1282 p2) { return false; }
	public void method_5693() {  }
	public boolean method_5805() { return false; }
	public boolean method_5753() { return false; }
	public boolean method_5757() { return false; }
	public boolean method_5655() { return false; }
	public boolean method_5809() { return false; }
	public boolean method_24828() { return false; }
	public boolean method_5810() { return false; }
	public boolean method_31481() { return false; }
	public boolean method_5715() { return false; }
	public boolean method_7325() { return false; }
	public boolean method_5722(class_1297 p0) { return false; }
	public boolean field_5960;
	public boolean method_5874(class_3218 p0, class_1309 p1) { return false; }
	public void method_5783(class_3414 p0, float p1, float p2) {  }
	public void method_5712(class_2338 p0, class_2680 p1) {  }
	public double field_6014;
	public double field_5969;
	public class_5819 field_5974;
	public class_239 method_5745(double p0, float p1, boolean p2) { return null; }
	public void method_5749(class_2487 p0) {  }
	public void method_23311() {  }
	public void method_5808(double p0, double p1, double p2, float p3, float p4) {  }
	public void method_5650(class_1297.class_5529 p0) {  }
	public boolean method_5738(java.lang.String p0) { return false; }
	public void method_5859(double p0, double p1, double p2) {  }
	public boolean method_5662(class_2487 p0) { return false; }
	public void method_5855(int p0) {  }
	public void method_5857(class_238 p0) {  }
	public void method_5665(class_2561 p0) {  }
	public void method_5880(boolean p0) {  }
	public void method_5684(boolean p0) {  }
	public void method_5875(boolean p0) {  }
	public void method_5639(int p0) {  }
	public void method_18380(class_4050 p0) {  }
	public void method_5814(double p0, double p1, double p2) {  }
	public void method_18799(class_243 p0) {  }
	public void method_18800(double p0, double p1, double p2) {  }
	public double method_5649(double p0, double p1, double p2) { return 0; }
	public double method_5858(class_1297 p0) { return 0; }
	public void method_5773() {  }
	public int field_6008;
	public void method_5652(class_2487 p0) {  }

	public static enum class_5529 {
		;
	}
}
