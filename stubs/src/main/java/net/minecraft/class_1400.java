// Stand-in for Minecraft's ActiveTargetGoal (class_1400): only what BondCraft calls.
package net.minecraft;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

public class class_1400<T extends class_1309> extends class_1405 {
	protected final Class<T> targetClass;
	protected final int reciprocalChance;
	protected final Predicate<class_1309> predicate;
	protected class_1309 field_6644;

	public class_1400(class_1308 mob, Class<T> targetClass, boolean checkVisibility) {
		this(mob, targetClass, 10, checkVisibility, false, null);
	}

	public class_1400(class_1308 mob, Class<T> targetClass, boolean checkVisibility, Predicate<class_1309> predicate) {
		this(mob, targetClass, 10, checkVisibility, false, predicate);
	}

	/**
	 * This stub ignores checkCanNavigate. In vanilla the flag makes tracking reject targets the
	 * mob cannot find a path to.
	 */
	public class_1400(class_1308 mob, Class<T> targetClass, int reciprocalChance, boolean checkVisibility, boolean checkCanNavigate, Predicate<class_1309> predicate) {
		super(mob, checkVisibility);
		this.targetClass = targetClass;
		this.reciprocalChance = reciprocalChance;
		this.predicate = predicate;
		method_6265(EnumSet.of(class_1352.class_4134.field_18408));
	}

	@Override
	public boolean method_6264() {
		if (reciprocalChance > 0 && field_6660.method_6051().method_43048(reciprocalChance) != 0) return false;
		method_18415();
		return field_6644 != null;
	}

	/** The closest entity of the target class within follow range that may be tracked. */
	protected void method_18415() {
		double range = method_6326();
		List<T> found = field_6660.method_37908().method_8390(targetClass, field_6660.method_5829().method_1009(range, 4.0D, range),
				e -> method_6328((class_1309) e) && (predicate == null || predicate.test((class_1309) e)));
		field_6644 = null;
		double best = range * range;
		for (T candidate : found) {
			double d = field_6660.method_5858(candidate);
			if (d <= best) { best = d; field_6644 = candidate; }
		}
	}

	@Override
	public void method_6269() {
		target = field_6644;
		field_6660.method_5980(field_6644);
	}
}
