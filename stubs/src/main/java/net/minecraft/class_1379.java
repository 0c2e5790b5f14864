// Stand-in for Minecraft's WanderAroundGoal (class_1379): only what BondCraft calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1379 extends class_1352 {
	protected final class_1314 mob;
	protected final double speed;
	protected int chance;
	protected double targetX;
	protected double targetY;
	protected double targetZ;

	public class_1379(class_1314 mob, double speed) {
		this(mob, speed, 120);
	}

	public class_1379(class_1314 mob, double speed, int chance) {
		this.mob = mob;
		this.speed = speed;
		this.chance = chance;
		method_6265(EnumSet.of(class_1352.class_4134.field_18405));
	}

	@Override
	public boolean method_6264() {
		if (mob.method_6051().method_43048(Math.max(1, chance)) != 0) return false;
		class_243 target = method_6302();
		if (target == null) return false;
		targetX = target.field_1352;
		targetY = target.field_1351;
		targetZ = target.field_1350;
		return true;
	}

	/** A random spot within 10 blocks horizontally, at the mob's own height. */
	protected class_243 method_6302() {
		class_5819 random = mob.method_6051();
		double dx = random.method_43048(21) - 10;
		double dz = random.method_43048(21) - 10;
		// Vanilla looks for a reachable wander spot up to 7 blocks above or below the mob. This
		// stub does not vary height and does not check terrain or reachability.
		return new class_243(mob.method_23317() + dx, mob.method_23318(), mob.method_23321() + dz);
	}

	@Override public boolean method_6266() { return !mob.method_5942().method_6357(); }
	@Override public void method_6269() { mob.method_5942().method_6337(targetX, targetY, targetZ, speed); }
	@Override public void method_6270() { mob.method_5942().method_6340(); }
}
