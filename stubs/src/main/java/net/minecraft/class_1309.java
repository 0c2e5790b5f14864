// Stand-in for Minecraft's LivingEntity (class_1309): only what BondCraft calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

/**
 * Comments below mark where this stub's living entity does less than the game's LivingEntity.
 */
public class class_1309 extends class_1297 {
	private final Map<class_1320, class_1324> attributes = new LinkedHashMap<>();
	private final Map<class_1291, class_1293> activeStatusEffects = new LinkedHashMap<>();
	private float health;
	private boolean dead;
	private int deathTime;
	private float lastDamageTaken;
	private class_1309 attacker;
	private int lastAttackedTime;
	private class_1309 attacking;
	private int lastAttackTime;
	private float movementSpeed;
	private boolean handSwinging;
	private float headYaw, bodyYaw;

	protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
		super(type, world);
		class_5132 defaults = type == null ? null : FabricDefaultAttributeRegistry.get(type);
		if (defaults == null) defaults = method_26827().method_26866();
		for (Map.Entry<class_1320, Double> entry : defaults.standInBaseValues().entrySet()) {
			attributes.put(entry.getKey(), new class_1324(entry.getKey(), entry.getValue()));
		}
		this.health = method_6063();
	}

	/** The attributes every living entity has (createLivingAttributes). */
	public static class_5132.class_5133 method_26827() {
		return new class_5132.class_5133()
				.method_26868(class_5134.field_23716, 20.0D)
				.method_26868(class_5134.field_23718, 0.0D)
				.method_26868(class_5134.field_23719, 0.7D)
				.method_26868(class_5134.field_23724, 0.0D);
	}

	// Attributes
	public class_1324 method_5996(class_1320 attribute) { return attributes.get(attribute); }

	public double method_26825(class_1320 attribute) {
		class_1324 instance = attributes.get(attribute);
		return instance == null ? attribute.method_6194() : instance.method_6194();
	}

	public void method_5847(float headYaw) { this.headYaw = headYaw; }
	public void method_5636(float bodyYaw) { this.bodyYaw = bodyYaw; }

	public void method_6125(float speed) { this.movementSpeed = speed; }

	// Health
	public float method_6032() { return health; }
	public void method_6033(float health) { this.health = Math.max(0.0F, Math.min(health, method_6063())); }
	public float method_6063() { return (float) method_26825(class_5134.field_23716); }
	public boolean method_29504() { return health <= 0.0F; }

	@Override
	public boolean method_5805() { return !method_31481() && health > 0.0F; }

	public void method_6025(float amount) {
		float current = method_6032();
		if (current > 0.0F) method_6033(current + amount);
	}

	// Damage and death
	@Override
	public boolean method_5643(class_1282 source, float amount) {
		if (method_5655() || method_37908() == null || method_37908().field_9236 || method_29504()) return false;
		boolean recentlyHit = field_6008 > 10;
		if (recentlyHit) {
			if (amount <= lastDamageTaken) return false;
			standInApplyDamage(amount - lastDamageTaken);
			lastDamageTaken = amount;
		} else {
			lastDamageTaken = amount;
			field_6008 = 20;
			standInApplyDamage(amount);
		}
		class_1297 attackerEntity = source.method_5529();
		if (attackerEntity instanceof class_1309 living) method_6015(living);
		if (!recentlyHit && attackerEntity != null) {
			double dx = attackerEntity.method_23317() - method_23317();
			double dz = attackerEntity.method_23321() - method_23321();
			// When the attacker stands almost exactly on this entity, no knockback is applied
			// here; the game picks a small random direction instead.
			if (dx * dx + dz * dz > 1.0E-4D) method_6005(0.4D, dx, dz);
		}
		if (method_29504()) method_6078(source);
		return true;
	}

	/** Armor reduces the damage as in the game (toughness 0), then health goes down. */
	private void standInApplyDamage(float amount) {
		float armor = (float) method_26825(class_5134.field_23724);
		// Resistance, protective enchantments and absorption do not reduce the damage here, unlike
		// the game.
		float reduced = amount * (1.0F - Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / 2.0F)) / 25.0F);
		if (reduced > 0.0F) method_6033(method_6032() - reduced);
	}

	@Override
	public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) {
		// Jump Boost does not shorten the fall here, though the game subtracts its level from the
		// distance.
		int damage = (int) Math.ceil((fallDistance - 3.0F) * damageMultiplier);
		if (damage <= 0) return false;
		method_5643(source, damage);
		return true;
	}

	public void method_6078(class_1282 source) {
		if (method_31481() || dead) return;
		dead = true;
		class_1937 world = method_37908();
		// No loot is dropped here, while the game's onDeath also drops loot.
		if (world != null && !world.field_9236) {
			class_1297 killer = source.method_5529();
			if (killer != null && world instanceof class_3218 serverWorld) killer.method_5874(serverWorld, this);
			ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
		}
	}

	/** After death the body stays 20 ticks, then is removed as KILLED (server side). */
	protected void method_6108() {
		deathTime++;
		if (deathTime >= 20 && !method_37908().field_9236 && !method_31481()) method_5650(class_1297.class_5529.field_26998);
	}

	public void method_6005(double strength, double x, double z) {
		strength *= 1.0D - method_26825(class_5134.field_23718);
		if (strength <= 0.0D) return;
		class_243 velocity = method_18798();
		class_243 push = new class_243(x, 0.0D, z).method_1029().method_1021(strength);
		method_18800(velocity.field_1352 / 2.0D - push.field_1352,
				method_24828() ? Math.min(0.4D, velocity.field_1351 / 2.0D + strength) : velocity.field_1351,
				velocity.field_1350 / 2.0D - push.field_1350);
	}

	public class_1309 method_6065() { return attacker; }
	public int method_6117() { return lastAttackedTime; }

	public void method_6015(class_1309 attacker) {
		this.attacker = attacker;
		this.lastAttackedTime = field_6012;
	}

	public class_1309 method_6052() { return attacking; }
	public int method_6083() { return lastAttackTime; }

	public void method_6114(class_1297 target) {
		if (target instanceof class_1309 living) this.attacking = living;
		this.lastAttackTime = field_6012;
	}

	public boolean method_6121(class_1297 target) {
		method_6114(target);
		return false;
	}

	public boolean method_18395(class_1309 target) {
		if (target instanceof class_1657 player && (player.method_7337() || player.method_7325())) return false;
		return target.method_5805() && !target.method_5655();
	}

	public boolean method_6057(class_1297 entity) {
		if (entity.method_37908() != method_37908()) return false;
		class_243 from = new class_243(method_23317(), method_23320(), method_23321());
		class_243 to = new class_243(entity.method_23317(), entity.method_23320(), entity.method_23321());
		return from.method_1025(to) <= 128.0D * 128.0D && standInFirstBlockOnLine(from, to) == null;
	}

	@Override
	protected float standInEyeHeight() { return method_18394(class_4050.field_18076, method_18377(class_4050.field_18076)); }

	protected float method_18394(class_4050 pose, class_4048 dimensions) { return dimensions.field_18068 * 0.85F; }

	// Status effects
	public boolean method_6092(class_1293 effect) { return method_37222(effect, null); }

	public boolean method_37222(class_1293 effect, class_1297 source) {
		if (!method_6049(effect)) return false;
		class_1293 old = activeStatusEffects.get(effect.method_5579());
		// A weaker effect of the same type is simply discarded here, where the game may keep it as
		// a hidden effect to resume later.
		if (old == null || effect.method_5578() > old.method_5578()
				|| effect.method_5578() == old.method_5578() && effect.method_5584() > old.method_5584()) {
			// Adding an effect applies none of its attribute modifiers here, unlike the game.
			activeStatusEffects.put(effect.method_5579(), effect);
			return true;
		}
		return false;
	}

	/**
	 * Always true here, while in the game undead refuse Regeneration and Poison.
	 */
	public boolean method_6049(class_1293 effect) { return true; }
	public void method_26082(class_1293 effect, class_1297 source) { activeStatusEffects.put(effect.method_5579(), effect); }
	public boolean method_6059(class_1291 effect) { return activeStatusEffects.containsKey(effect); }
	public class_1293 method_6112(class_1291 effect) { return activeStatusEffects.get(effect); }
	public boolean method_6016(class_1291 effect) { return activeStatusEffects.remove(effect) != null; }

	public boolean method_6012() {
		boolean any = !activeStatusEffects.isEmpty();
		activeStatusEffects.clear();
		return any;
	}

	public Collection<class_1293> method_6026() { return activeStatusEffects.values(); }

	// Hands, sounds and the rest
	public class_1799 method_5998(class_1268 hand) { return class_1799.field_8037; }
	/**
	 * Hands always hold the empty stack in this stub, unlike the game.
	 */
	public class_1799 method_6047() { return method_5998(class_1268.field_5808); }
	/**
	 * This only sets a flag that is cleared on the next tick; the game also starts the swing
	 * animation for watching clients.
	 */
	public void method_6104(class_1268 hand) { this.handSwinging = true; }
	public void method_6021() { }
	public boolean method_6113() { return false; }
	public void method_20236(class_1268 hand) { }
	public boolean method_6054() { return true; }
	public class_5819 method_6051() { return field_5974; }
	public class_1310 method_6046() { return class_1310.field_6290; }
	/**
	 * Hurt and death sounds are null here; the game returns generic hurt and death sounds.
	 */
	protected class_3414 method_6011(class_1282 source) { return null; }
	protected class_3414 method_6002() { return null; }

	@Override
	public boolean method_5863() { return !method_31481(); }

	@Override
	public boolean method_5810() { return method_5805() && !method_7325(); }

	// Ticking: effects count down, the attacker is forgotten after 100 ticks, AI (server), then movement.
	@Override
	public void method_5773() {
		super.method_5773();
		handSwinging = false;
		if (field_6008 > 0) field_6008--;
		if (attacker != null && (!attacker.method_5805() || field_6012 - lastAttackedTime > 100)) method_6015(null);
		if (attacking != null && !attacking.method_5805()) attacking = null;
		for (class_1293 effect : new ArrayList<>(activeStatusEffects.values())) {
			if (!effect.standInTick()) activeStatusEffects.remove(effect.method_5579(), effect);
		}
		class_1937 world = method_37908();
		if (world == null || world.field_9236) return;
		if (method_29504()) {
			method_6108();
			return;
		}
		method_6023();
		standInTravel();
	}

	/** AI step of a server tick; MobEntity runs its selectors and controls here. */
	protected void method_6023() { }

	/** Moves by the velocity, with gravity and ground friction; the ground is the world's surface height. */
	protected void standInTravel() {
		class_1937 world = method_37908();
		class_243 v = method_18798();
		double nx = method_23317() + v.field_1352, ny = method_23318() + v.field_1351, nz = method_23321() + v.field_1350;
		double vy = v.field_1351;
		boolean ground = false;
		if (!field_5960) {
			// The ground is the heightmap at the destination column, so blocks, walls and ceilings
			// do not collide as they do in the game.
			int surface = world.method_8624(class_2902.class_2903.field_13194, (int) Math.floor(nx), (int) Math.floor(nz));
			if (surface > world.method_31607()) {
				if (ny <= surface) {
					ny = surface;
					vy = 0.0D;
					ground = true;
				}
			} else {
				ny = method_23318();
				vy = 0.0D;
			}
		}
		double dy = ny - method_23318();
		method_5814(nx, ny, nz);
		method_24830(ground);
		class_2338 below = class_2338.method_49637(nx, ny - 0.2D, nz);
		method_5623(dy, ground, world.method_8320(below), below);
		if (!method_5740() && !ground) vy -= 0.08D;
		double friction = ground ? 0.546D : 0.91D;
		method_18800(v.field_1352 * friction, vy * 0.98D, v.field_1350 * friction);
	}

	// NBT: health, attributes and effects
	@Override
	public void method_5652(class_2487 nbt) {
		nbt.method_10548("Health", health);
		nbt.method_10569("DeathTime", deathTime);
		class_2499 list = new class_2499();
		// Only base values are written, without modifiers, and each is named by the string given
		// to the class_1320 constructor rather than the game's registry id.
		for (class_1324 instance : attributes.values()) {
			class_2487 tag = new class_2487();
			tag.method_10582("Name", instance.method_6198().method_26830());
			tag.method_10549("Base", instance.method_6201());
			list.add(tag);
		}
		nbt.method_10566("Attributes", list);
		if (!activeStatusEffects.isEmpty()) {
			class_2499 effects = new class_2499();
			for (class_1293 effect : activeStatusEffects.values()) {
				class_2960 id = (class_2960) class_7923.field_41174.method_10221(effect.method_5579());
				if (id == null) continue;
				class_2487 tag = new class_2487();
				tag.method_10582("Id", id.toString());
				tag.method_10569("Duration", effect.method_5584());
				tag.method_10569("Amplifier", effect.method_5578());
				tag.method_10556("Ambient", effect.method_5591());
				tag.method_10556("ShowParticles", effect.method_5581());
				tag.method_10556("ShowIcon", effect.method_5592());
				effects.add(tag);
			}
			nbt.method_10566("ActiveEffects", effects);
		}
	}

	@Override
	public void method_5749(class_2487 nbt) {
		class_2499 list = nbt.method_10554("Attributes", 10);
		for (int i = 0; i < list.size(); i++) {
			class_2487 tag = list.method_10602(i);
			for (class_1324 instance : attributes.values()) {
				if (instance.method_6198().method_26830().equals(tag.method_10558("Name"))) instance.method_6192(tag.method_10574("Base"));
			}
		}
		class_2499 effects = nbt.method_10554("ActiveEffects", 10);
		for (int i = 0; i < effects.size(); i++) {
			class_2487 tag = effects.method_10602(i);
			class_2960 id = class_2960.method_12829(tag.method_10558("Id"));
			Object type = id == null ? null : class_7923.field_41174.method_10223(id);
			if (type instanceof class_1291 effect) {
				activeStatusEffects.put(effect, new class_1293(effect, tag.method_10550("Duration"), tag.method_10550("Amplifier"),
						tag.method_10577("Ambient"), tag.method_10577("ShowParticles"), tag.method_10577("ShowIcon")));
			}
		}
		if (nbt.method_10545("Health")) method_6033(nbt.method_10583("Health"));
		deathTime = nbt.method_10550("DeathTime");
	}
}
