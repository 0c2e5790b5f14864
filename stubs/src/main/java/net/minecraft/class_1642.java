// Stand-in for Minecraft's ZombieEntity (class_1642): only what BondCraft calls.
package net.minecraft;

public class class_1642 extends class_1588 {
	public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
		super(type, world);
	}

	public boolean method_7216() { return true; }

	public static class_5132.class_5133 method_26940() {
		// Vanilla also adds the zombie reinforcement-spawn attribute, which is absent here.
		return class_1588.method_26828()
				.method_26868(class_5134.field_23717, 35.0D)
				.method_26868(class_5134.field_23719, 0.23D)
				.method_26868(class_5134.field_23721, 3.0D)
				.method_26868(class_5134.field_23724, 2.0D);
	}
}
