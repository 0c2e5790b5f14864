/*
 * A SylphoraEntity variant that supplies fixed stats through its bondcraft$ overrides. The
 * attribute builder starts health at the wild value of 72, while bondcraft$getBaseMaxHealth
 * reports the bonded value of 40. The other base values match the builder. It uses a fixed 1.2 by
 * 2.0 hitbox for every pose, a single melee pattern, a heal aura of 5 within range 10 and one
 * looping animation.
 */
package com.tordetro.bondcraft;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public class SylphoraBloomEntity extends SylphoraEntity {
	private static final double BLOOM_WILD_MAX_HEALTH = 72.0D;
	private static final double BLOOM_BONDED_MAX_HEALTH = 40.0D;
	private static final double BLOOM_BASE_ATTACK_DAMAGE = 4.0D;
	private static final double BLOOM_BASE_ARMOR = 3.0D;
	private static final double BLOOM_BASE_MOVEMENT_SPEED = 0.27D;
	private static final double BLOOM_BASE_KNOCKBACK_RESISTANCE = 0.25D;
	private static final double BLOOM_HEAL_AURA_RANGE = 10.0D;
	private static final float BLOOM_HEAL_AURA_AMOUNT = 5.0F;
	static final float HITBOX_WIDTH = 1.2F;
	static final float HITBOX_HEIGHT = 2.0F;
	private static final float EYE_HEIGHT = 1.55F;
	private static final AttackPattern SYLPHORA_BLOOM_TOUCH = new AttackPattern("sylphora_bloom_touch",
			"fallback/swing",
			1.9D,
			6,
			20,
			28,
			List.of(
					new HitFrame(10, 1.0F, 0.15D, 0.03D, 0.0D)
			));

	public SylphoraBloomEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
		super(entityType, level);
	}

	/**
	 * Health here is the wild 72, not the 40 returned by bondcraft$getBaseMaxHealth; attack,
	 * speed, armor and knockback use the same constants as their base getters.
	 */
	public static class_5132.class_5133 createAttributes() {
		return class_1308.method_26828()
				.method_26868(class_5134.field_23716, BLOOM_WILD_MAX_HEALTH)
				.method_26868(class_5134.field_23721, BLOOM_BASE_ATTACK_DAMAGE)
				.method_26868(class_5134.field_23719, BLOOM_BASE_MOVEMENT_SPEED)
				.method_26868(class_5134.field_23724, BLOOM_BASE_ARMOR)
				.method_26868(class_5134.field_23718, BLOOM_BASE_KNOCKBACK_RESISTANCE)
				.method_26868(class_5134.field_23722, 0.0D);
	}

	@Override
	public class_4048 method_18377(class_4050 pose) {
		// Ignores the pose, so crouching or any other pose keeps the same box; the width and
		// height constants are package-visible so other classes in this package can read them.
		return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
	}

	@Override
	protected float method_18394(class_4050 pose, class_4048 dimensions) {
		return EYE_HEIGHT;
	}

	@Override
	protected class_1792 bondcraft$getBondCertificateItem() {
		return null;
	}

	@Override
	protected AttackPattern bondcraft$getMeleeAttackPattern() {
		return SYLPHORA_BLOOM_TOUCH;
	}

	@Override
	protected double bondcraft$getWildMaxHealth() {
		return BLOOM_WILD_MAX_HEALTH;
	}

	@Override
	protected double bondcraft$getHealAuraRange() {
		return BLOOM_HEAL_AURA_RANGE;
	}

	@Override
	protected float bondcraft$getHealAuraAmount() {
		return BLOOM_HEAL_AURA_AMOUNT;
	}

	@Override
	public float bondcraft$getHealthBarYOffset(class_1309 entity) {
		// Adds 0.8 to method_17682 of the given entity, so for a value of 2.0 the offset is 2.8.
		return entity.method_17682() + 0.8F;
	}

	@Override
	public double bondcraft$getBaseMaxHealth() {
		// Bonded base health of 40, lower than the wild 72 set in createAttributes.
		return BLOOM_BONDED_MAX_HEALTH;
	}

	@Override
	public double bondcraft$getBaseAttackDamage() {
		return BLOOM_BASE_ATTACK_DAMAGE;
	}

	@Override
	public double bondcraft$getBaseArmor() {
		return BLOOM_BASE_ARMOR;
	}

	@Override
	public double bondcraft$getBaseMovementSpeed() {
		return BLOOM_BASE_MOVEMENT_SPEED;
	}

	@Override
	public double bondcraft$getBaseKnockbackResistance() {
		return BLOOM_BASE_KNOCKBACK_RESISTANCE;
	}

	@Override
	public BondMobClass bondcraft$getMobClass() {
		return BondMobClass.UPPER;
	}

	@Override
	public Set<BondMobType> bondcraft$getMobTypes() {
		return Set.of(BondMobType.SPIRIT);
	}

	@Override
	public String bondcraft$getPassiveEffectKey() {
		return "passive.bondcraft.verdant_whisper_bloom.effect";
	}

	@Override
	public String bondcraft$getEvolutionTargetId() {
		return "";
	}

	@Override
	public String bondcraft$getEvolutionTargetNameKey() {
		return "";
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// One controller named "controller" with transition 0. It always loops BC_014_Idle&Walk
		// and returns CONTINUE whatever the state, so movement never switches the animation.
		controllers.add(new AnimationController<SylphoraBloomEntity>(this, "controller", 0, state -> {
			state.setAndContinue(RawAnimation.begin().thenLoop("BC_014_Idle&Walk"));
			return PlayState.CONTINUE;
		}));
	}
}
