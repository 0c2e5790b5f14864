// Stand-in for Minecraft's Entity (class_1297): only what BondCraft calls.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 implements class_1275, class_5568, class_2165 {
	private static final AtomicInteger NEXT_ID = new AtomicInteger();
	private static final class_8109 DAMAGE_SOURCES = new class_8109();
	private final class_1299<?> type;
	private class_1937 world;
	private int id = NEXT_ID.incrementAndGet();
	private UUID uuid = UUID.randomUUID();
	private double x, y, z;
	public double field_6014, field_6036, field_5969;
	private class_243 velocity = class_243.field_1353;
	private float yaw, pitch;
	private boolean onGround;
	private class_4048 dimensions;
	private class_4050 pose = class_4050.field_18076;
	private class_238 boundingBox;
	private class_2561 customName;
	private boolean customNameVisible, invulnerable, noGravity;
	private int fireTicks;
	private int air = 300;
	private final Set<String> commandTags = new LinkedHashSet<>();
	private class_5529 removalReason;
	public int field_6012;
	public int field_6008;
	public float field_6017;
	public boolean field_5960;
	public final class_5819 field_5974 = class_5819.method_43047();
	protected final class_2945 field_6011;

	public class_1297(class_1299<?> type, class_1937 world) {
		this.type = type;
		this.world = world;
		this.dimensions = type != null ? type.method_18386() : class_4048.method_18384(0.6F, 1.8F);
		this.field_6011 = new class_2945(this);
		this.method_5693();
		this.method_5814(0.0D, 0.0D, 0.0D);
	}

	protected void method_5693() { }

	public class_2945 method_5841() { return field_6011; }

	public class_1299<?> method_5864() { return type; }
	public class_1937 method_37908() { return world; }
	public void setWorld(class_1937 world) { this.world = world; }
	@Override public int method_5628() { return id; }
	@Override public UUID method_5667() { return uuid; }
	public void method_5826(UUID uuid) { this.uuid = uuid; }

	// Position, rotation, velocity, size
	public double method_23317() { return x; }
	public double method_23318() { return y; }
	public double method_23321() { return z; }
	public class_243 method_19538() { return new class_243(x, y, z); }
	@Override public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

	public void method_5814(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.boundingBox = dimensions.method_30231(x, y, z);
	}

	public void method_23311() { method_5814(x, y, z); }

	public void method_5808(double x, double y, double z, float yaw, float pitch) {
		this.field_6014 = x;
		this.field_6036 = y;
		this.field_5969 = z;
		this.yaw = yaw % 360.0F;
		this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
		method_5814(x, y, z);
	}

	public void method_5859(double x, double y, double z) { method_5808(x, y, z, yaw, pitch); }

	public float method_36454() { return yaw; }
	public float method_36455() { return pitch; }
	public void method_36456(float yaw) { this.yaw = yaw; }
	public void method_36457(float pitch) { this.pitch = pitch; }

	public class_243 method_18798() { return velocity; }
	public void method_18799(class_243 velocity) { this.velocity = velocity; }
	public void method_18800(double x, double y, double z) { method_18799(new class_243(x, y, z)); }
	public void method_5762(double x, double y, double z) { method_18799(velocity.method_1031(x, y, z)); }

	public boolean method_24828() { return onGround; }
	public void method_24830(boolean onGround) { this.onGround = onGround; }
	public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
	public boolean method_5740() { return noGravity; }

	public class_4048 method_18377(class_4050 pose) { return type != null ? type.method_18386() : class_4048.method_18384(0.6F, 1.8F); }

	public void method_18380(class_4050 pose) {
		if (this.pose != pose) {
			this.pose = pose;
			method_18382();
		}
	}


	public void method_18382() {
		this.dimensions = method_18377(pose);
		this.boundingBox = dimensions.method_30231(x, y, z);
	}

	@Override public class_238 method_5829() { return boundingBox; }
	public void method_5857(class_238 box) { this.boundingBox = box; }
	public float method_17681() { return dimensions.field_18067; }
	public float method_17682() { return dimensions.field_18068; }

	protected float standInEyeHeight() { return dimensions.field_18068 * 0.85F; }
	public double method_23320() { return y + standInEyeHeight(); }
	public class_243 method_33571() { return new class_243(x, method_23320(), z); }

	public class_243 method_5836(float tickDelta) {
		double px = field_6014 + (x - field_6014) * tickDelta;
		double py = field_6036 + (y - field_6036) * tickDelta + standInEyeHeight();
		double pz = field_5969 + (z - field_5969) * tickDelta;
		return new class_243(px, py, pz);
	}

	/**
	 * tickDelta is ignored and the current pitch and yaw are used; Minecraft blends the previous
	 * and current rotation by it.
	 */
	public class_243 method_5828(float tickDelta) {
		double f = pitch * 0.017453292F;
		double g = -yaw * 0.017453292F;
		return new class_243(Math.sin(g) * Math.cos(f), -Math.sin(f), Math.cos(g) * Math.cos(f));
	}

	public class_243 method_5720() { return method_5828(1.0F); }

	public float method_51152() { return method_17682() + 0.5F; }

	public double method_5649(double x, double y, double z) {
		double dx = this.x - x, dy = this.y - y, dz = this.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); }

	/** First non-air block on the straight line from `from` to `to` (0.1 block steps), or null. */
	protected class_243 standInFirstBlockOnLine(class_243 from, class_243 to) {
		if (world == null) return null;
		double dist = Math.sqrt(from.method_1025(to));
		int steps = (int) Math.ceil(dist / 0.1D);
		for (int i = 0; i <= steps; i++) {
			double t = steps == 0 ? 0 : (double) i / steps;
			class_243 p = new class_243(from.field_1352 + (to.field_1352 - from.field_1352) * t, from.field_1351 + (to.field_1351 - from.field_1351) * t, from.field_1350 + (to.field_1350 - from.field_1350) * t);
			class_2680 state = world.method_8320(class_2338.method_49638(p));
			if (state != null && !state.method_26215()) return p;
		}
		return null;
	}

	public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
		// includeFluids is ignored and the hit is the first 0.1-block sample inside a non-air
		// block; Minecraft traces block outline shapes, so partial blocks and fluids can hit
		// differently.
		class_243 start = method_5836(tickDelta);
		class_243 end = start.method_1019(method_5828(tickDelta).method_1021(maxDistance));
		class_243 hit = standInFirstBlockOnLine(start, end);
		return hit != null ? new class_239(hit, class_239.class_240.field_1332) : new class_239(end, class_239.class_240.field_1333);
	}

	// Ticking
	public void method_5773() {
		field_6014 = x;
		field_6036 = y;
		field_5969 = z;
		field_6012++;
		// Burning only counts down here; Minecraft's Entity.baseTick also hurts a burning entity
		// every 20 ticks and puts the fire out in water.
		if (fireTicks > 0) fireTicks--;
	}

	// Interaction and combat
	public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }
	public class_8109 method_48923() { return DAMAGE_SOURCES; }
	public boolean method_5643(class_1282 source, float amount) { return false; }
	public boolean method_5874(class_3218 world, class_1309 killed) { return true; }
	public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) { return false; }
	/** Adds up the fall distance; on landing hands it to method_5747 handleFallDamage and resets it. */
	protected void method_5623(double heightDifference, boolean onGround, class_2680 state, class_2338 landedPosition) {
		if (onGround) {
			// Calls method_5747 directly with multiplier 1; Minecraft goes through the landed
			// block's onLandedUpon, so hay bales or slime blocks change the damage there but not
			// here.
			if (field_6017 > 0.0F) method_5747(field_6017, 1.0F, method_48923().standInFall());
			field_6017 = 0.0F;
		} else if (heightDifference < 0.0D) {
			field_6017 -= (float) heightDifference;
		}
	}
	protected void method_5712(class_2338 pos, class_2680 state) { }
	public boolean method_5863() { return false; }
	public boolean method_5810() { return false; }
	public boolean method_5722(class_1297 other) { return false; }
	public boolean method_5753() { return false; }
	public boolean method_5757() { return false; }
	private boolean sneaking;
	public boolean method_5715() { return sneaking; }
	public void method_5660(boolean sneaking) { this.sneaking = sneaking; }
	public boolean method_7325() { return false; }
	public boolean method_5655() { return invulnerable; }
	public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }

	public void method_5783(class_3414 sound, float volume, float pitch) {
		// No silent check, unlike Minecraft's Entity.playSound, which plays nothing for a silent
		// entity.
		if (sound != null && world != null) world.method_43128(null, x, y, z, sound, class_3419.field_15254, volume, pitch);
	}

	// Fire and air
	public boolean method_5809() { return fireTicks > 0 && !method_5753(); }
	public void method_5639(int seconds) { if (!method_5753()) fireTicks = Math.max(fireTicks, seconds * 20); }
	public int method_5669() { return air; }
	public void method_5855(int air) { this.air = air; }
	public int method_5748() { return 300; }

	// Names and tags
	@Override public class_2561 method_5797() { return customName; }
	public void method_5665(class_2561 name) { this.customName = name; }
	public void method_5880(boolean visible) { this.customNameVisible = visible; }
	public Set<String> method_5752() { return commandTags; }
	public boolean method_5780(String tag) { return commandTags.size() < 1024 && commandTags.add(tag); }
	public boolean method_5738(String tag) { return commandTags.remove(tag); }
	@Override public void method_43496(class_2561 message) { }

	// Removal
	public boolean method_5805() { return removalReason == null; }
	public boolean method_31481() { return removalReason != null; }
	/**
	 * Only records the reason; Minecraft's remove also tells the world's entity change listener so
	 * the entity leaves the world.
	 */
	public void method_5650(class_1297.class_5529 reason) { if (removalReason == null) removalReason = reason; }
	public void method_31472() { method_5650(class_5529.field_26999); }

	// NBT
	public boolean method_5662(class_2487 nbt) {
		// Any removal reason blocks saving here; Minecraft still saves an entity removed by
		// unloading and only refuses reasons that do not keep it.
		if (removalReason != null || type == null) return false;
		class_2960 typeId = class_1299.method_5890(type);
		if (typeId == null) return false;
		nbt.method_10582("id", typeId.toString());
		method_5647(nbt);
		return true;
	}

	public class_2487 method_5647(class_2487 nbt) {
		// Fire and Air go in as ints and FallDistance is not written; Minecraft stores both as
		// shorts and saves the fall distance, which is lost on reload here.
		nbt.method_10566("Pos", doubles(x, y, z));
		nbt.method_10566("Motion", doubles(velocity.field_1352, velocity.field_1351, velocity.field_1350));
		class_2499 rotation = new class_2499();
		rotation.add(class_2494.method_23244(yaw));
		rotation.add(class_2494.method_23244(pitch));
		nbt.method_10566("Rotation", rotation);
		nbt.method_10556("OnGround", onGround);
		nbt.method_10569("Fire", fireTicks);
		nbt.method_10569("Air", air);
		nbt.method_10556("Invulnerable", invulnerable);
		nbt.method_25927("UUID", uuid);
		if (customName != null) nbt.method_10582("CustomName", class_2561.class_2562.method_10867(customName));
		if (customNameVisible) nbt.method_10556("CustomNameVisible", true);
		if (noGravity) nbt.method_10556("NoGravity", true);
		if (!commandTags.isEmpty()) {
			class_2499 tags = new class_2499();
			for (String tag : commandTags) tags.add(class_2519.method_23256(tag));
			nbt.method_10566("Tags", tags);
		}
		method_5652(nbt);
		return nbt;
	}

	public void method_5651(class_2487 nbt) {
		class_2499 pos = nbt.method_10554("Pos", 6);
		if (pos.size() == 3) {
			method_5808(pos.method_10611(0), pos.method_10611(1), pos.method_10611(2), yaw, pitch);
		}
		class_2499 motion = nbt.method_10554("Motion", 6);
		// Motion is taken as stored; Minecraft zeroes any component larger than 10.
		if (motion.size() == 3) method_18800(motion.method_10611(0), motion.method_10611(1), motion.method_10611(2));
		class_2499 rotation = nbt.method_10554("Rotation", 5);
		if (rotation.size() == 2) {
			yaw = rotation.method_10604(0);
			pitch = rotation.method_10604(1);
		}
		onGround = nbt.method_10577("OnGround");
		fireTicks = nbt.method_10550("Fire");
		if (nbt.method_10545("Air")) air = nbt.method_10550("Air");
		invulnerable = nbt.method_10577("Invulnerable");
		if (nbt.method_25928("UUID")) uuid = nbt.method_25926("UUID");
		customName = nbt.method_10545("CustomName") ? class_2561.class_2562.method_10877(nbt.method_10558("CustomName")) : null;
		customNameVisible = nbt.method_10577("CustomNameVisible");
		noGravity = nbt.method_10577("NoGravity");
		commandTags.clear();
		class_2499 tags = nbt.method_10554("Tags", 8);
		for (int i = 0; i < tags.size(); i++) commandTags.add(tags.method_10608(i));
		method_5749(nbt);
	}

	private static class_2499 doubles(double... values) {
		class_2499 list = new class_2499();
		for (double value : values) list.add(class_2489.method_23241(value));
		return list;
	}

	public void method_5652(class_2487 nbt) { }

	public void method_5749(class_2487 nbt) { }

	@Override
	public String toString() {
		String typeName = type == null ? getClass().getSimpleName() : String.valueOf(class_1299.method_5890(type));
		return typeName + "[id=" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
	}

	public static enum class_5529 {
		field_26998, field_26999, field_27000, field_27001, field_27002;
	}
}
