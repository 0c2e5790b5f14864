package net.minecraft;

// Stand-in for Minecraft's Text (class_2561): only what BondCraft calls.
public interface class_2561 {
	default class_5481 method_30937() { return null; }
	static class_5250 method_43473() { return null; }
	static class_5250 method_43470(java.lang.String p0) { return null; }
	static class_5250 method_43469(java.lang.String p0, java.lang.Object[] p1) { return null; }
	static class_5250 method_43471(java.lang.String p0) { return null; }

	public static class class_2562 {
		public static class_5250 method_10877(java.lang.String p0) { return null; }
		public static java.lang.String method_10867(class_2561 p0) { return null; }
	}
}
