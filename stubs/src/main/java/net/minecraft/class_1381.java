// Stand-in for Minecraft's ProjectileAttackGoal (class_1381): only what BondCraft calls.
package net.minecraft;

import java.util.EnumSet;

// The mod never builds one (a mixin targets it), so it only approaches and faces its target; nothing is fired (no RangedAttackMob).
public class class_1381 extends class_1352 {
	private final class_1308 field_6583;
	private final double speed;
	private final float maxRange;
	private class_1309 target;

	public class_1381(class_1308 mob, double speed, int interval, float maxRange) {
		this.field_6583 = mob;
		this.speed = speed;
		this.maxRange = maxRange;
		method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
	}

	@Override
	public boolean method_6264() {
		class_1309 current = field_6583.method_5968();
		if (current == null || !current.method_5805()) return false;
		target = current;
		return true;
	}

	@Override
	public boolean method_6266() { return method_6264() || target != null && target.method_5805() && !field_6583.method_5942().method_6357(); }

	@Override
	public void method_6270() { target = null; }

	@Override
	public void method_6268() {
		if (target == null) return;
		if (field_6583.method_5858(target) > (double) (maxRange * maxRange)) field_6583.method_5942().method_6335(target, speed);
		else field_6583.method_5942().method_6340();
		field_6583.method_5988().method_6226(target, 30.0F, 30.0F);
	}
}
