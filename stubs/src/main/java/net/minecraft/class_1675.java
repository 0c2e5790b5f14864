package net.minecraft;

// Stand-in for Minecraft's ProjectileUtil (class_1675): only what BondCraft calls.
public class class_1675 {
	public static class_3966 method_18077(class_1937 p0, class_1297 p1, class_243 p2, class_243 p3, class_238 p4, java.util.function.Predicate p5) { return null; }
}
