/*
 * Defines a summoned creature bound to a LunarisEntity owner by UUID, with a ground or floating
 * mode and an optional lifetime in ticks. setSummonOwner fills in the owner, mode and lifetime and
 * adjusts movement speed, and the tag methods save and restore the same state. Each tick on the
 * non-client side, it counts down the lifetime, removes itself when the owner is missing, dead or
 * downed, and otherwise takes over the owner's target. While the owner resolves, the target and
 * ally checks keep summons from attacking the owner, its allies or any StardustEntity. A GeckoLib
 * controller picks a looping animation from the airborne flag and whether the entity is moving.
 */
package com.tordetro.bondcraft;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1314;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class StardustEntity extends class_1314 implements GeoEntity {

	private static final double BASE_MAX_HEALTH = 20.0D;
	private static final double BASE_ATTACK_DAMAGE = 4.0D;
	private static final double BASE_ARMOR = 2.0D;
	private static final double GROUND_SPEED = 0.30D;
	private static final double AIR_SPEED = 0.40D;
	private static final double BASE_KNOCKBACK_RESISTANCE = 0.50D;
	static final float HITBOX_WIDTH = 0.8F;
	static final float HITBOX_HEIGHT = 0.8F;

	/**
	 * The owner and the airborne flag live in tracker entries rather than plain fields. Both get
	 * their defaults in method_5693, and the animation controller also reads AIRBORNE.
	 */
	private static final class_2940<Optional<UUID>> OWNER_UUID =
			class_2945.method_12791(StardustEntity.class, class_2943.field_13313);
	private static final class_2940<Boolean> AIRBORNE =
			class_2945.method_12791(StardustEntity.class, class_2943.field_13323);

	/**
	 * Remaining ticks before self-removal. -1, or any value of 0 or below, means no limit, because
	 * the countdown only runs while the value is positive.
	 */
	private int lifetimeTicks = -1;

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public StardustEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
		super(entityType, level);
	}

	@Override
	protected void method_5693() {
		super.method_5693();
		field_6011.method_12784(OWNER_UUID, Optional.empty());
		field_6011.method_12784(AIRBORNE, false);
	}

	@Override
	protected void method_5959() {
		// Two goals share priority 8, and field_6185 holds one class_1399 goal at priority 1,
		// separate from the field_6201 list.
		field_6201.method_6277(0, new class_1347(this));
		field_6201.method_6277(2, new class_1366(this, 1.0D, false));
		field_6201.method_6277(6, new class_1394(this, 0.8D));
		field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
		field_6201.method_6277(8, new class_1376(this));
		field_6185.method_6277(1, new class_1399(this));
	}

	/**
	 * Movement speed starts at GROUND_SPEED here, and updateMovementSpeed later replaces it with
	 * AIR_SPEED for airborne summons.
	 */
	public static class_5132.class_5133 createAttributes() {
		return class_1308.method_26828()
				.method_26868(class_5134.field_23716, BASE_MAX_HEALTH)
				.method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
				.method_26868(class_5134.field_23719, GROUND_SPEED)
				.method_26868(class_5134.field_23724, BASE_ARMOR)
				.method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
				.method_26868(class_5134.field_23722, 0.0D);
	}

	@Override
	public class_1310 method_6046() {
		return class_1310.field_6290;
	}

	@Override
	public boolean method_5974(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public class_4048 method_18377(class_4050 pose) {
		// Returns the same 0.8 by 0.8 size for every pose.
		return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
	}

	@Override
	public boolean method_6054() {
		return false;
	}

	@Override
	public void method_5652(class_2487 tag) {
		super.method_5652(tag);
		// The owner key is written only when an owner is present, and method_5749 treats a missing
		// key as no owner.
		field_6011.method_12789(OWNER_UUID).ifPresent(uuid -> tag.method_25927("LunarisOwner", uuid));
		tag.method_10556("AirborneStardust", field_6011.method_12789(AIRBORNE));
		tag.method_10569("LifetimeTicks", lifetimeTicks);
	}

	@Override
	public void method_5749(class_2487 tag) {
		super.method_5749(tag);
		field_6011.method_12778(OWNER_UUID, tag.method_25928("LunarisOwner") ? Optional.of(tag.method_25926("LunarisOwner")) : Optional.empty());
		field_6011.method_12778(AIRBORNE, tag.method_10577("AirborneStardust"));
		// A missing key restores -1, meaning no lifetime limit. Speed is recomputed afterwards
		// because restoring the airborne flag does not by itself change the attribute.
		lifetimeTicks = tag.method_10545("LifetimeTicks") ? tag.method_10550("LifetimeTicks") : -1;
		updateMovementSpeed();
	}

	/**
	 * Must be called after spawning to bind the summon. Without it the owner stays empty and the
	 * first non-client tick removes the entity. For example, lifetimeTicks 200 removes it on the
	 * 200th such tick.
	 */
	void setSummonOwner(LunarisEntity owner, boolean airborne, int lifetimeTicks) {
		field_6011.method_12778(OWNER_UUID, Optional.of(owner.method_5667()));
		field_6011.method_12778(AIRBORNE, airborne);
		this.lifetimeTicks = lifetimeTicks;
		updateMovementSpeed();
	}

	/**
	 * Returns false when no owner is stored, so an unowned summon never passes the same-owner ally
	 * check.
	 */
	boolean isOwnedBy(LunarisEntity owner) {
		UUID ownerUuid = field_6011.method_12789(OWNER_UUID).orElse(null);
		return ownerUuid != null && ownerUuid.equals(owner.method_5667());
	}

	private void updateMovementSpeed() {
		// Only the base value changes. The null guard covers an entity that lacks the attribute.
		class_1324 movementSpeed = method_5996(class_5134.field_23719);
		if (movementSpeed != null) {
			movementSpeed.method_6192(field_6011.method_12789(AIRBORNE) ? AIR_SPEED : GROUND_SPEED);
		}
	}

	@Override
	public void method_5773() {
		super.method_5773();
		// Passes the airborne flag to method_5875 every tick, on the client and server alike,
		// before the bobbing step.
		method_5875(field_6011.method_12789(AIRBORNE));
		// The sine term adds at most ±0.004 to vertical velocity. Its argument advances 0.12 per
		// unit of field_6012, giving a period of about 52 units, and entities with different
		// method_5628 values bob out of step.
		if (field_6011.method_12789(AIRBORNE)) {
			// slight vertical bobbing while floating
			method_18799(method_18798().method_1031(0.0D, Math.sin((field_6012 + method_5628()) * 0.12D) * 0.004D, 0.0D));
		}
		// Everything below runs only when field_9236 is false. The client side only applies the
		// flag and the bobbing above.
		if (method_37908().field_9236) {
			return;
		}
		// Pre-decrement: a positive count that reaches 0 removes the entity on that tick, and
		// counts at or below 0 skip this check for good.
		if (lifetimeTicks > 0 && --lifetimeTicks <= 0) {
			method_31472();
			return;
		}
		// The owner check comes after the lifetime check, so an expired summon is removed without
		// an owner lookup.
		if (!hasValidOwner()) {
			method_31472();
			return;
		}
		updateTargetFromOwner();
	}

	/**
	 * Requires a stored UUID, a class_3218 level, a LunarisEntity found by that UUID, method_5805
	 * true, and an owner that is not downed. Any failure leads to removal in method_5773.
	 */
	private boolean hasValidOwner() {
		UUID ownerUuid = field_6011.method_12789(OWNER_UUID).orElse(null);
		if (ownerUuid == null || !(method_37908() instanceof class_3218 serverLevel)) {
			return false;
		}
		class_1297 entity = serverLevel.method_14190(ownerUuid);
		return entity instanceof LunarisEntity owner && owner.method_5805() && !owner.bondcraft$isDowned();
	}

	/**
	 * Uses the same lookup as hasValidOwner but skips the alive and downed checks. Returns null on
	 * the client side, or when the UUID is missing or resolves to another type.
	 */
	private LunarisEntity getOwnerEntity() {
		UUID ownerUuid = field_6011.method_12789(OWNER_UUID).orElse(null);
		if (ownerUuid == null || !(method_37908() instanceof class_3218 serverLevel)) {
			return null;
		}
		class_1297 entity = serverLevel.method_14190(ownerUuid);
		return entity instanceof LunarisEntity owner ? owner : null;
	}

	/**
	 * Keeps a live, still attackable target. Otherwise it adopts the owner's target if that passes
	 * the same checks. When neither holds, method_5980 is not called and the current target stays
	 * as it is.
	 */
	private void updateTargetFromOwner() {
		if (method_5968() != null && method_5968().method_5805() && method_18395(method_5968())) {
			return;
		}
		LunarisEntity owner = getOwnerEntity();
		class_1309 ownerTarget = owner == null ? null : owner.method_5968();
		if (ownerTarget != null && ownerTarget.method_5805() && method_18395(ownerTarget)) {
			method_5980(ownerTarget);
		}
	}

	@Override
	public boolean method_18395(class_1309 target) {
		// Refuses the owner, anything the owner counts as an ally, every StardustEntity whoever
		// owns it, and downed targets. With no resolvable owner, only the superclass rule applies.
		LunarisEntity owner = getOwnerEntity();
		if (owner != null && (target == owner || owner.method_5722(target)
				|| target instanceof StardustEntity || BondDownedTargeting.isDownedTarget(target))) {
			return false;
		}
		return super.method_18395(target);
	}

	@Override
	public boolean method_5722(class_1297 entity) {
		// The owner and its allies count as allies. Another StardustEntity counts only if it
		// shares this owner, and one with a different owner returns false without reaching the
		// superclass.
		LunarisEntity owner = getOwnerEntity();
		if (owner != null && (entity == owner || owner.method_5722(entity))) {
			return true;
		}
		if (owner != null && entity instanceof StardustEntity other) {
			return other.isOwnedBy(owner);
		}
		return super.method_5722(entity);
	}

	@Override
	protected class_3414 method_6011(class_1282 damageSource) {
		return class_3417.field_26982;
	}

	@Override
	protected class_3414 method_6002() {
		return class_3417.field_26979;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Airborne and moving plays the Fry loop, moving on the ground plays Walk, and anything
		// not moving, airborne or not, plays Idle. The transition length is 0.
		controllers.add(new AnimationController<>(this, "controller", 0, state -> {
			if (field_6011.method_12789(AIRBORNE) && state.isMoving()) {
				state.setAndContinue(RawAnimation.begin().thenLoop("BC_025-1_Fry"));
			} else if (state.isMoving()) {
				state.setAndContinue(RawAnimation.begin().thenLoop("BC_025-1_Walk"));
			} else {
				state.setAndContinue(RawAnimation.begin().thenLoop("BC_025-1_Idle"));
			}
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
