// Stand-in for Minecraft's VoxelShapes (class_259): only what BondCraft calls.
package net.minecraft;

import java.util.List;

public class class_259 {
	private static final class_265 EMPTY = new class_265(List.of());

	public static class_265 method_1078(class_238 box) {
		return box.method_17939() <= 0 || box.method_17940() <= 0 || box.method_17941() <= 0 ? EMPTY : new class_265(List.of(box));
	}

	// Overlap is tested box against box; "only in one shape" is approximated by that shape being non-empty.
	public static boolean method_1074(class_265 a, class_265 b, class_247 function) {
		if (function.apply(true, true)) {
			for (class_238 x : a.method_1090()) for (class_238 y : b.method_1090()) if (x.method_994(y)) return true;
		}
		return (function.apply(true, false) && !a.method_1110()) || (function.apply(false, true) && !b.method_1110());
	}
}
