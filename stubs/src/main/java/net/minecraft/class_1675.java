// Stand-in for Minecraft's ProjectileUtil (class_1675): only what BondCraft calls.
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class class_1675 {
	/** The entity (other than the given one, passing the predicate, inside box) whose box grown by 0.3 the segment start→end meets first. */
	public static class_3966 method_18077(class_1937 world, class_1297 entity, class_243 start, class_243 end, class_238 box, Predicate<class_1297> predicate) {
		List<class_1297> candidates = world.method_8390(class_1297.class, box, e -> e != entity && predicate.test((class_1297) e));
		class_1297 best = null;
		class_243 bestPos = null;
		double bestDistance = Double.MAX_VALUE;
		for (class_1297 candidate : candidates) {
			class_238 hitBox = candidate.method_5829().method_1014(0.3D);
			class_243 pos;
			if (contains(hitBox, start)) {
				pos = start;
			} else {
				Optional<class_243> hit = hitBox.method_992(start, end);
				if (hit.isEmpty()) continue;
				pos = hit.get();
			}
			double distance = start.method_1022(pos);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = candidate;
				bestPos = pos;
			}
		}
		return best == null ? null : new class_3966(best, bestPos);
	}

	private static boolean contains(class_238 box, class_243 p) {
		return p.field_1352 >= box.field_1323 && p.field_1352 < box.field_1320 && p.field_1351 >= box.field_1322 && p.field_1351 < box.field_1325
				&& p.field_1350 >= box.field_1321 && p.field_1350 < box.field_1324;
	}
}
