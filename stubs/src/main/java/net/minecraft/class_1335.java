// Stand-in for Minecraft's MoveControl (class_1335): only what BondCraft calls.
package net.minecraft;

// moveTo asks for one step; tick moves the mob straight toward the spot (on the ground: horizontally).
public class class_1335 {
	protected final class_1308 field_6371;
	protected double targetX;
	protected double targetY;
	protected double targetZ;
	protected double speed;
	protected boolean moving;

	public class_1335(class_1308 entity) {
		this.field_6371 = entity;
	}

	public void method_6239(double x, double y, double z, double speed) {
		this.targetX = x;
		this.targetY = y;
		this.targetZ = z;
		this.speed = speed;
		this.moving = true;
	}

	public void method_6240() {
		if (!moving) return;
		moving = false;
		step(false, class_5134.field_23719);
	}

	/**
	 * The position is set directly, with no collision and no travel physics; the game sets a
	 * forward speed, lets the mob's movement carry it, and turns yaw by at most 90 degrees per
	 * tick.
	 */
	protected void step(boolean vertical, class_1320 speedAttribute) {
		double dx = targetX - field_6371.method_23317();
		double dy = vertical ? targetY - field_6371.method_23318() : 0.0D;
		double dz = targetZ - field_6371.method_23321();
		double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (distance < 1.0E-4D || speed <= 0.0D) return;
		double stepLength = Math.min(distance, speed * attributeValue(speedAttribute));
		field_6371.method_5814(field_6371.method_23317() + dx / distance * stepLength,
				field_6371.method_23318() + dy / distance * stepLength,
				field_6371.method_23321() + dz / distance * stepLength);
		if (dx * dx + dz * dz > 1.0E-6D) {
			float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
			field_6371.method_36456(yaw);
			field_6371.method_5636(yaw);
		}
	}

	protected double attributeValue(class_1320 attribute) {
		class_1324 instance = field_6371.method_5996(attribute);
		if (instance == null && attribute != class_5134.field_23719) instance = field_6371.method_5996(class_5134.field_23719);
		return instance == null ? 0.25D : instance.method_6194();
	}
}
