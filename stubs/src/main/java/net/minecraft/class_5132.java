package net.minecraft;

// Stand-in for Minecraft's DefaultAttributeContainer (class_5132): only what BondCraft calls.
public class class_5132 {

	public static class class_5133 {
		public class_5132.class_5133 method_26868(class_1320 p0, double p1) { return this; }
		public class_5132 method_26866() { return null; }
	}
}
