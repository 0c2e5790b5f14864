// Stand-in for Minecraft's ThrownEntity (class_1682): only what BondCraft calls.
package net.minecraft;

// Each tick: look for an entity (then a solid block) along this tick's motion, collide, else move by velocity, slow down and fall by gravity.
public abstract class class_1682 extends class_1676 {
	protected class_1682(class_1299<? extends class_1682> type, class_1937 world) {
		super(type, world);
	}

	protected class_1682(class_1299<? extends class_1682> type, class_1309 owner, class_1937 world) {
		this(type, world);
		method_5814(owner.method_23317(), owner.method_23320() - 0.1D, owner.method_23321());
		method_7432(owner);
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (method_31481()) return;
		class_243 velocity = method_18798();
		class_243 start = new class_243(method_23317(), method_23318(), method_23321());
		class_243 end = new class_243(start.field_1352 + velocity.field_1352, start.field_1351 + velocity.field_1351, start.field_1350 + velocity.field_1350);
		class_239 hit = class_1675.method_18077(method_37908(), this, start, end,
				method_5829().method_18804(velocity).method_1014(1.0D), this::method_26958);
		if (hit == null) hit = blockHit(start, velocity);
		if (hit != null) {
			method_7488(hit);
			if (method_31481()) return;
		}
		method_5814(end.field_1352, end.field_1351, end.field_1350);
		// Vanilla drags a thrown entity at 0.8 in water. This stub uses 0.99 everywhere.
		double drag = 0.99D;
		method_18800(velocity.field_1352 * drag, velocity.field_1351 * drag - (method_5740() ? 0.0D : method_7490()), velocity.field_1350 * drag);
	}

	private class_239 blockHit(class_243 start, class_243 velocity) {
		double length = Math.sqrt(velocity.method_1027());
		// Vanilla raycasts block shapes. Here the motion is sampled about four times per block, so
		// a speed of 1.5 gives 6 points, and any block it counts is treated as a full cube.
		int steps = Math.max(1, (int) Math.ceil(length * 4.0D));
		for (int i = 1; i <= steps; i++) {
			double t = (double) i / steps;
			class_243 point = new class_243(start.field_1352 + velocity.field_1352 * t, start.field_1351 + velocity.field_1351 * t, start.field_1350 + velocity.field_1350 * t);
			class_2338 pos = new class_2338((int) Math.floor(point.field_1352), (int) Math.floor(point.field_1351), (int) Math.floor(point.field_1350));
			class_2680 state = method_37908().method_8320(pos);
			if (state != null && !state.method_26215() && !state.method_51176()) return new class_239(point, class_239.class_240.field_1332);
		}
		return null;
	}

	protected float method_7490() { return 0.03F; }
}
