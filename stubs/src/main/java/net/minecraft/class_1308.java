// Stand-in for Minecraft's MobEntity (class_1308): only what BondCraft calls.
package net.minecraft;

public class class_1308 extends class_1309 implements class_8152 {
	protected class_1355 field_6201;
	protected class_1355 field_6185;
	protected class_1335 field_6207;
	protected class_1333 lookControl;
	protected class_1408 navigation;
	protected int field_6194;
	private class_1309 target;
	private boolean persistent;
	private int despawnCounter;

	protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
		super(type, world);
		this.field_6201 = new class_1355();
		this.field_6185 = new class_1355();
		this.field_6207 = new class_1335(this);
		this.lookControl = new class_1333(this);
		this.navigation = method_5965(world);
		if (world != null && !world.field_9236) method_5959();
	}

	public static class_5132.class_5133 method_26828() {
		return class_1309.method_26827().method_26868(class_5134.field_23717, 16.0D).method_26868(class_5134.field_23722, 0.0D);
	}

	protected class_1408 method_5965(class_1937 world) { return new class_1408(this, world); }
	protected void method_5959() { }

	public class_1333 method_5988() { return lookControl; }
	public class_1335 method_5962() { return field_6207; }
	public class_1408 method_5942() { return navigation; }

	@Override public class_1309 method_5968() { return target; }
	public void method_5980(class_1309 target) { this.target = target; }

	// Ticking: the HEAD/TAIL mixins of method_5773 wrap the whole tick; the AI step runs inside it on the server.
	@Override
	public void method_5773() {
		super.method_5773();
	}

	@Override
	protected void method_6023() {
		despawnCounter++;
		field_6185.method_6275();
		field_6201.method_6275();
		navigation.method_6360();
		field_6207.method_6240();
		lookControl.method_6231();
	}

	/** Damages the target with mobAttack by the ATTACK_DAMAGE value and pushes it by ATTACK_KNOCKBACK. */
	@Override
	public boolean method_6121(class_1297 target) {
		// Held-weapon enchantments add nothing here; Minecraft's tryAttack also adds enchantment
		// damage, knockback levels and Fire Aspect burning.
		float damage = (float) method_26825(class_5134.field_23721);
		float knockback = (float) method_26825(class_5134.field_23722);
		boolean hurt = target.method_5643(method_48923().method_48812(this), damage);
		if (hurt) {
			if (knockback > 0.0F && target instanceof class_1309 living) {
				double rad = method_36454() * 0.017453292D;
				living.method_6005(knockback * 0.5D, Math.sin(rad), -Math.cos(rad));
				method_18799(method_18798().method_18805(0.6D, 1.0D, 0.6D));
			}
			method_6114(target);
		}
		return hurt;
	}

	public void method_5951(class_1297 entity, float maxYawChange, float maxPitchChange) {
		double dx = entity.method_23317() - method_23317();
		double dz = entity.method_23321() - method_23321();
		// Always aims at the other entity's eye height; Minecraft aims at the middle of the
		// bounding box when that entity is not living.
		double dy = entity.method_23320() - method_23320();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		float yaw = (float) (Math.atan2(dz, dx) * 57.2957763671875D) - 90.0F;
		float pitch = (float) -(Math.atan2(dy, horizontal) * 57.2957763671875D);
		method_36457(changeAngle(method_36455(), pitch, maxPitchChange));
		method_36456(changeAngle(method_36454(), yaw, maxYawChange));
	}

	private static float changeAngle(float from, float to, float max) {
		float delta = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
		return from + Math.max(-max, Math.min(max, delta));
	}

	public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData, class_2487 entityNbt) {
		return entityData;
	}

	public class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

	@Override
	public class_1269 method_5688(class_1657 player, class_1268 hand) { return method_5992(player, hand); }

	public boolean method_5947() { return persistent; }
	public void method_5971() { this.persistent = true; }
	public boolean method_5974(double distanceSquared) { return true; }
	public void method_7217(boolean baby) { }
	protected class_3414 method_5994() { return null; }

	/** Despawning as in the game: beyond 128 blocks of every player at once, beyond 32 by chance after 600 ticks. */
	public void method_5982() {
		class_1937 world = method_37908();
		// Uses fixed 128 and 32 block ranges where Minecraft takes them from the spawn group, and
		// leaves out Minecraft's removal of peaceful-disallowed mobs on peaceful difficulty.
		if (persistent || world == null) return;
		double closest = Double.MAX_VALUE;
		for (class_1657 player : world.method_18456()) {
			if (!player.method_7325()) closest = Math.min(closest, player.method_5858(this));
		}
		if (closest == Double.MAX_VALUE) return;
		if (closest > 128.0D * 128.0D && method_5974(closest)) {
			method_31472();
		} else if (despawnCounter > 600 && field_5974.method_43048(800) == 0 && closest > 32.0D * 32.0D && method_5974(closest)) {
			method_31472();
		} else if (closest < 32.0D * 32.0D) {
			despawnCounter = 0;
		}
	}

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		nbt.method_10556("PersistenceRequired", persistent);
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		persistent = nbt.method_10577("PersistenceRequired");
	}
}
