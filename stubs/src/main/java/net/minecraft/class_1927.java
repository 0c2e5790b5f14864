// Stand-in for Minecraft's Explosion (class_1927): only what BondCraft calls.
package net.minecraft;

public class class_1927 {
	private final class_1937 world;
	private final class_1297 entity;
	private final double x, y, z;
	private final float power;

	public class_1927(class_1937 world, class_1297 entity, double x, double y, double z, float power) {
		this.world = world;
		this.entity = entity;
		this.x = x;
		this.y = y;
		this.z = z;
		this.power = power;
	}

	/** Damages and pushes the entities within twice the power; the push goes through Entity.setVelocity(Vec3d). */
	public void method_8348() {
		double reach = power * 2.0D;
		class_238 box = new class_238(x - reach - 1.0D, y - reach - 1.0D, z - reach - 1.0D, x + reach + 1.0D, y + reach + 1.0D, z + reach + 1.0D);
		for (class_1297 target : world.method_8390(class_1297.class, box, e -> e != entity)) {
			double distance = Math.sqrt(target.method_5649(x, y, z)) / reach;
			if (distance > 1.0D) continue;
			double dx = target.method_23317() - x;
			double dy = target.method_23320() - y;
			double dz = target.method_23321() - z;
			double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
			if (length == 0.0D) continue;
			double impact = 1.0D - distance;
			target.method_5643(target.method_48923().standInExplosion(entity, entity), (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
			double knockback = impact;
			if (target instanceof class_1309 living) knockback *= 1.0D - living.method_26825(class_5134.field_23718);
			class_243 push = new class_243(dx / length * knockback, dy / length * knockback, dz / length * knockback);
			target.method_18799(target.method_18798().method_1019(push));
		}
	}
}
