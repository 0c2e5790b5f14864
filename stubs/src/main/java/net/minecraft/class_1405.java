// Stand-in for Minecraft's TrackTargetGoal (class_1405): only what BondCraft calls.
package net.minecraft;

public abstract class class_1405 extends class_1352 {
	protected final class_1308 field_6660;
	protected final boolean checkVisibility;
	protected class_1309 target;

	public class_1405(class_1308 mob, boolean checkVisibility) {
		this.field_6660 = mob;
		this.checkVisibility = checkVisibility;
	}

	@Override
	public boolean method_6266() {
		class_1309 current = field_6660.method_5968();
		if (current == null) current = target;
		if (!method_6328(current)) return false;
		double range = method_6326();
		// Vanilla also drops a target that is on the mob's team or has stayed out of sight too
		// long. This stub has neither check.
		return field_6660.method_5858(current) <= range * range;
	}

	@Override
	public void method_6270() {
		field_6660.method_5980(null);
		target = null;
	}

	/** The mob's FOLLOW_RANGE attribute, 16 when it has none. */
	protected double method_6326() {
		class_1324 attribute = field_6660.method_5996(class_5134.field_23717);
		return attribute == null ? 16.0D : attribute.method_6194();
	}

	protected boolean method_6328(class_1309 candidate) {
		if (candidate == null || candidate == field_6660 || !candidate.method_5805() || candidate.method_31481()) return false;
		if (candidate instanceof class_1657 player && (player.method_7337() || player.method_7325())) return false;
		if (!field_6660.method_18395(candidate)) return false;
		return !checkVisibility || field_6660.method_6057(candidate);
	}
}
