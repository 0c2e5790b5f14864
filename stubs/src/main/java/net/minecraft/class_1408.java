// Stand-in for Minecraft's EntityNavigation (class_1408): only what BondCraft calls.
package net.minecraft;

// No path finding: a path is the straight line to its target, walked through the move control each tick.
public class class_1408 {
	protected final class_1308 field_6684;
	protected class_11 currentPath;
	protected double speed;
	protected boolean canSwim;

	public class_1408(class_1308 entity, class_1937 world) {
		this.field_6684 = entity;
	}

	public class_11 method_6345() { return currentPath; }
	public boolean method_6357() { return currentPath == null; }
	public void method_6354(boolean canSwim) { this.canSwim = canSwim; }

	public boolean method_6334(class_11 path, double speed) {
		if (path == null) {
			currentPath = null;
			return false;
		}
		this.currentPath = path;
		this.speed = speed;
		return true;
	}

	public boolean method_6335(class_1297 entity, double speed) {
		return entity != null && method_6334(new class_11(new class_243(entity.method_23317(), entity.method_23318(), entity.method_23321()), entity), speed);
	}

	public boolean method_6337(double x, double y, double z, double speed) {
		return method_6334(new class_11(new class_243(x, y, z)), speed);
	}

	public void method_6340() { currentPath = null; }

	/** Flying navigation also closes the vertical distance. */
	protected boolean movesVertically() { return false; }

	public void method_6360() {
		if (currentPath == null) return;
		class_1297 followed = currentPath.targetEntity();
		if (followed != null && (!followed.method_5805() || followed.method_31481())) {
			currentPath = null;
			return;
		}
		class_243 target = currentPath.targetPos();
		double dx = target.field_1352 - field_6684.method_23317();
		double dy = movesVertically() ? target.field_1351 - field_6684.method_23318() : 0.0D;
		double dz = target.field_1350 - field_6684.method_23321();
		// Vanilla derives its arrival distance from the mob's width alone: half the width above
		// 0.75, else 0.75 minus half. Here a followed entity's width also counts, so two 0.6-wide
		// mobs stop within 0.85.
		double reach = followed != null ? (field_6684.method_17681() + followed.method_17681()) / 2.0D + 0.25D : Math.max(0.5D, field_6684.method_17681() / 2.0D);
		if (dx * dx + dy * dy + dz * dz <= reach * reach) {
			currentPath = null;
			return;
		}
		field_6684.method_5962().method_6239(target.field_1352, target.field_1351, target.field_1350, speed);
	}
}
