package net.minecraft;

// Stand-in for Minecraft's BlockPos (class_2338): only what BondCraft calls.
public class class_2338 extends class_2382 {
	public static class_2338 field_10980 = null;
	public static java.lang.Iterable method_10097(class_2338 p0, class_2338 p1) { return null; }
	public static java.util.stream.Stream method_29715(class_238 p0) { return null; }
	public class_2338 method_10062() { return this; }
	public class_2338 method_10084() { return this; }
	public class_2338 method_10086(int p0) { return this; }
	public class_2338 method_10069(int p0, int p1, int p2) { return this; }
	public class_2338 method_10074() { return this; }
	public class_2338 method_10087(int p0) { return this; }
	public class_2338 method_10079(class_2350 p0, int p1) { return this; }
	public class_2338 method_10093(class_2350 p0) { return this; }
	public class_2338 method_10081(class_2382 p0) { return this; }

	public static class class_2339 extends class_2338 {
		public class_2338.class_2339 method_10100(int p0, int p1, int p2) { return this; }
	}
}
