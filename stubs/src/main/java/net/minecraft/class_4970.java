package net.minecraft;

// Stand-in for Minecraft's AbstractBlock (class_4970): only what BondCraft calls.
public class class_4970 {

	public static class class_4971 extends class_2688 {
		public class_2248 method_26204() { return null; }
		public class_265 method_26220(class_1922 p0, class_2338 p1) { return null; }
		public class_3610 method_26227() { return null; }
		public boolean method_26215() { return false; }
		public boolean method_26164(class_6862 p0) { return false; }
		public boolean method_51176() { return false; }
		public boolean method_27852(class_2248 p0) { return false; }
		public boolean method_45474() { return false; }
		public boolean method_26206(class_1922 p0, class_2338 p1, class_2350 p2) { return false; }
		public boolean method_26228(class_1922 p0, class_2338 p1) { return false; }
	}
}
