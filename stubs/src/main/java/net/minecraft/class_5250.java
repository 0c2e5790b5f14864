package net.minecraft;

// Stand-in for Minecraft's MutableText (class_5250): only what BondCraft calls.
public class class_5250 implements class_2561 {
	public class_5250 method_10852(class_2561 p0) { return this; }
	public class_5250 method_27693(java.lang.String p0) { return this; }
	public class_5250 method_27692(class_124 p0) { return this; }
}
