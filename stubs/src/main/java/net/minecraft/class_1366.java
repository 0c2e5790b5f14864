// Stand-in for Minecraft's MeleeAttackGoal (class_1366): only what BondCraft calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1366 extends class_1352 {
	protected final class_1314 field_6503;
	private final double speed;
	private int updateCountdownTicks;
	private int cooldown;

	/**
	 * The pauseWhenMobIdle argument is ignored; the game uses it to choose whether continuing
	 * depends on the navigation being busy.
	 */
	public class_1366(class_1314 mob, double speed, boolean pauseWhenMobIdle) {
		this.field_6503 = mob;
		this.speed = speed;
		method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
	}

	@Override
	public boolean method_6264() {
		class_1309 target = field_6503.method_5968();
		return isValidTarget(target);
	}

	@Override
	public boolean method_6266() {
		return isValidTarget(field_6503.method_5968());
	}

	private boolean isValidTarget(class_1309 target) {
		return target != null && target.method_5805() && !target.method_31481()
				&& !(target instanceof class_1657 player && (player.method_7337() || player.method_7325()));
	}

	@Override
	public void method_6269() {
		class_1309 target = field_6503.method_5968();
		if (target != null) field_6503.method_5942().method_6335(target, speed);
		updateCountdownTicks = 0;
		cooldown = 0;
	}

	@Override
	public void method_6270() {
		field_6503.method_5942().method_6340();
	}

	@Override
	public void method_6268() {
		class_1309 target = field_6503.method_5968();
		if (target == null) return;
		field_6503.method_5988().method_6226(target, 30.0F, 30.0F);
		double squaredDistance = field_6503.method_5858(target);
		updateCountdownTicks = Math.max(updateCountdownTicks - 1, 0);
		if (updateCountdownTicks <= 0) {
			updateCountdownTicks = 4 + field_6503.method_6051().method_43048(7);
			field_6503.method_5942().method_6335(target, speed);
		}
		cooldown = Math.max(cooldown - 1, 0);
		method_6288(target, squaredDistance);
	}

	protected void method_6288(class_1309 target, double squaredDistance) {
		if (squaredDistance <= method_6289(target) && method_28347()) {
			method_28346();
			field_6503.method_6104(class_1268.field_5808);
			field_6503.method_6121(target);
		}
	}

	protected void method_28346() { cooldown = method_28349(); }
	protected boolean method_28347() { return cooldown <= 0; }
	protected int method_28349() { return 20; }

	protected double method_6289(class_1309 target) {
		double reach = field_6503.method_17681() * 2.0F;
		return reach * reach + target.method_17681();
	}
}
