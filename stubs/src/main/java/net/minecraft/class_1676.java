// Stand-in for Minecraft's ProjectileEntity (class_1676): only what BondCraft calls.
package net.minecraft;

import java.util.UUID;

public abstract class class_1676 extends class_1297 implements class_8046 {
	private UUID ownerUuid;
	private class_1297 owner;

	protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
		super(type, world);
	}

	public void method_7432(class_1297 entity) {
		this.owner = entity;
		this.ownerUuid = entity == null ? null : entity.method_5667();
	}

	@Override
	public class_1297 method_24921() {
		if (owner != null && !owner.method_31481()) return owner;
		if (ownerUuid != null && method_37908() instanceof class_3218 world) {
			owner = world.method_14190(ownerUuid);
			return owner;
		}
		return null;
	}

	/** Aims along (x, y, z) at the given speed, spread by up to divergence degrees-ish. */
	public void method_7485(double x, double y, double z, float speed, float divergence) {
		double length = Math.sqrt(x * x + y * y + z * z);
		if (length < 1.0E-7D) {
			method_18800(0.0D, 0.0D, 0.0D);
			return;
		}
		double spread = 0.0172275D * divergence;
		class_5819 random = field_5974;
		// Vanilla draws each jitter from a triangular distribution centred on zero. Here each
		// jitter is uniform within ±spread.
		double jx = random == null ? 0.0D : (random.method_43058() - 0.5D) * 2.0D * spread;
		double jy = random == null ? 0.0D : (random.method_43058() - 0.5D) * 2.0D * spread;
		double jz = random == null ? 0.0D : (random.method_43058() - 0.5D) * 2.0D * spread;
		double vx = (x / length + jx) * speed;
		double vy = (y / length + jy) * speed;
		double vz = (z / length + jz) * speed;
		method_18800(vx, vy, vz);
		double horizontal = Math.sqrt(vx * vx + vz * vz);
		method_36456((float) Math.toDegrees(Math.atan2(vx, vz)));
		method_36457((float) Math.toDegrees(Math.atan2(vy, horizontal)));
	}

	protected boolean method_26958(class_1297 entity) {
		// Vanilla lets a projectile hit its owner once it has left the owner. This stub never
		// does.
		return entity != null && entity != this && entity.method_5805() && !entity.method_7325() && entity.method_5863() && entity != method_24921();
	}

	protected void method_7488(class_239 hitResult) {
		// Vanilla also routes block hits to a block handler. Here they do nothing.
		if (hitResult.method_17783() == class_239.class_240.field_1331 && hitResult instanceof class_3966 entityHit) {
			method_7454(entityHit);
		}
	}

	protected void method_7454(class_3966 entityHitResult) {  }

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		if (ownerUuid != null) nbt.method_25927("Owner", ownerUuid);
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		if (nbt.method_25928("Owner")) {
			ownerUuid = nbt.method_25926("Owner");
			owner = null;
		}
	}
}
