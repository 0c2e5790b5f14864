// Stand-in for Minecraft's VoxelShapes (class_259): only what BondCraft calls.
package net.minecraft;

import java.util.List;

public class class_259 {
	private static final class_265 EMPTY = new class_265(List.of());
	private static final class_265 FULL_CUBE = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

	public static class_265 method_1073() { return EMPTY; }
	public static class_265 method_1077() { return FULL_CUBE; }

	public static class_265 method_1078(class_238 box) {
		return box.method_17939() <= 0 || box.method_17940() <= 0 || box.method_17941() <= 0 ? EMPTY : new class_265(List.of(box));
	}
	public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) { return method_1078(new class_238(x1, y1, z1, x2, y2, z2)); }

	// Overlap is tested box against box; "only in one shape" is approximated by that shape being non-empty.
	public static boolean method_1074(class_265 a, class_265 b, class_247 function) {
		if (function.apply(true, true)) {
			for (class_238 x : a.method_1090()) for (class_238 y : b.method_1090()) if (x.method_994(y)) return true;
		}
		return (function.apply(true, false) && !a.method_1110()) || (function.apply(false, true) && !b.method_1110());
	}
}
