// Stand-in for Minecraft's VoxelShape (class_265): only what BondCraft calls; a list of boxes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_265 {
	private final List<class_238> boxes;

	public class_265(List<class_238> boxes) { this.boxes = List.copyOf(boxes); }

	public List<class_238> method_1090() { return boxes; }
	public boolean method_1110() { return boxes.isEmpty(); }

	public class_265 method_1096(double x, double y, double z) {
		List<class_238> moved = new ArrayList<>();
		for (class_238 b : boxes) moved.add(b.method_989(x, y, z));
		return new class_265(moved);
	}
}
