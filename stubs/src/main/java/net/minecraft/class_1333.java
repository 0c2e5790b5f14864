// Stand-in for Minecraft's LookControl (class_1333): only what BondCraft calls.
package net.minecraft;

// A look request lasts one tick; tick turns the head (and pitch) straight toward the spot.
public class class_1333 {
	protected final class_1308 field_6361;
	protected double x;
	protected double y;
	protected double z;
	protected boolean active;

	public class_1333(class_1308 entity) {
		this.field_6361 = entity;
	}

	public void method_35111(class_1297 entity) {
		method_20248(entity.method_23317(), entity.method_23320(), entity.method_23321());
	}

	public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
		method_6230(entity.method_23317(), entity.method_23320(), entity.method_23321(), maxYawChange, maxPitchChange);
	}

	public void method_20248(double x, double y, double z) {
		method_6230(x, y, z, 10.0F, 40.0F);
	}

	/**
	 * The yaw and pitch limits are ignored, so tick snaps to the spot at once; the game turns by
	 * at most those angles per tick.
	 */
	public void method_6230(double x, double y, double z, float maxYawChange, float maxPitchChange) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.active = true;
	}

	public void method_6231() {
		if (!active) return;
		active = false;
		double dx = x - field_6361.method_23317();
		double dy = y - field_6361.method_23320();
		double dz = z - field_6361.method_23321();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		if (horizontal > 1.0E-5D) field_6361.method_5847((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D));
		if (horizontal > 1.0E-5D || Math.abs(dy) > 1.0E-5D) field_6361.method_36457((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
	}
}
