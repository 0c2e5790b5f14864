package net.minecraft;

// Stand-in for Minecraft's class_1761 (class_1761): only what BondCraft calls.
public class class_1761 {

	public static interface class_7704 {
		default void method_45421(class_1935 p0) {  }
	}
}
