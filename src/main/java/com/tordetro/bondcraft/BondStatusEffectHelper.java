/*
 * Sorts status effects into BondStatusCategory sets and answers category questions about them. The
 * sets live in a static map filled by the static block and by the public register methods. Every
 * register helper ends in register, which adds categories to the effect's existing EnumSet instead
 * of replacing it. isDebuff weighs an exclusion set, HEAL, buff status and the effect's own
 * category from method_18792, so an effect marked both BUFF and DEBUFF counts only as a buff.
 * copyWithDuration builds a new effect instance from an existing one with a changed duration.
 */
package com.tordetro.bondcraft;

import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_4081;

public final class BondStatusEffectHelper {
	/**
	 * Keys are compared by reference (IdentityHashMap), so two distinct effect objects never share
	 * an entry even if they would be equal.
	 */
	private static final Map<class_1291, EnumSet<BondStatusCategory>> EFFECT_CATEGORIES = new IdentityHashMap<>();
	/**
	 * isDebuff never reports an effect in this set, whatever its categories. registerDebuff
	 * removes the effect from it, so whichever of the two calls ran last decides the result.
	 */
	private static final Set<class_1291> DEBUFF_EXCLUSIONS = Collections.newSetFromMap(new IdentityHashMap<>());

	static {
		// Category sets merge, so the order of these lines only matters against DEBUFF_EXCLUSIONS,
		// and registering an effect twice adds up its categories.
		registerPoisonLike(class_1294.field_5899);
		registerPoisonLike(class_1294.field_5920);
		registerDebuff(class_1294.field_5909, BondStatusCategory.SLOW);
		registerDebuff(class_1294.field_5919, BondStatusCategory.BLIND);
		registerDebuff(class_1294.field_38092, BondStatusCategory.BLIND);
		registerDebuff(class_1294.field_5911, BondStatusCategory.WEAKNESS);
		registerDebuff(class_1294.field_5901, BondStatusCategory.WEAKNESS);
		registerDebuff(class_1294.field_5916);
		registerDebuff(class_1294.field_5903);
		registerDebuff(class_1294.field_5921);
		registerCurseLike(class_1294.field_16595);
		registerCurseLike(class_1294.field_5908);
		// HEAL registrations add neither DEBUFF nor BUFF, and isDebuff returns false for any HEAL
		// effect.
		registerHealLike(class_1294.field_5915);
		registerHealLike(class_1294.field_5924);
		registerBuff(class_1294.field_5910);
		registerBuff(class_1294.field_5907);
		registerBuff(class_1294.field_5904);
		registerBuff(class_1294.field_5898);
		registerBuff(class_1294.field_5914);
	}

	private BondStatusEffectHelper() {
	}

	/**
	 * Adds DEBUFF and any extra categories, then lifts an earlier exclusion. The effect is still
	 * not a debuff if it is also HEAL or a buff.
	 */
	public static void registerDebuff(class_1291 effect, BondStatusCategory... extraCategories) {
		register(effect, BondStatusCategory.DEBUFF);
		register(effect, extraCategories);
		DEBUFF_EXCLUSIONS.remove(effect);
	}

	public static void registerDebuffExclusion(class_1291 effect) {
		if (effect != null) {
			DEBUFF_EXCLUSIONS.add(effect);
		}
	}

	public static void registerPoisonLike(class_1291 effect) {
		registerDebuff(effect, BondStatusCategory.POISON);
	}

	public static void registerCurseLike(class_1291 effect) {
		registerDebuff(effect, BondStatusCategory.CURSE);
	}

	public static void registerBurnLike(class_1291 effect) {
		registerDebuff(effect, BondStatusCategory.BURN);
	}

	/**
	 * Adds only HEAL. Unlike the other like-helpers, it does not go through registerDebuff.
	 */
	public static void registerHealLike(class_1291 effect) {
		register(effect, BondStatusCategory.HEAL);
	}

	public static void registerBuff(class_1291 effect, BondStatusCategory... extraCategories) {
		register(effect, BondStatusCategory.BUFF);
		register(effect, extraCategories);
	}

	/**
	 * A null effect or null array does nothing, and null entries in the array are skipped. An
	 * empty array still creates an empty set for the effect.
	 */
	public static void register(class_1291 effect, BondStatusCategory... categories) {
		if (effect == null || categories == null) {
			return;
		}

		EnumSet<BondStatusCategory> set = EFFECT_CATEGORIES.computeIfAbsent(effect, ignored -> EnumSet.noneOf(BondStatusCategory.class));
		for (BondStatusCategory category : categories) {
			if (category != null) {
				set.add(category);
			}
		}
	}

	public static boolean isPoisonLike(class_1291 effect) {
		return hasCategory(effect, BondStatusCategory.POISON);
	}

	public static boolean isBurnLike(class_1291 effect) {
		return hasCategory(effect, BondStatusCategory.BURN);
	}

	public static boolean isSlowLike(class_1291 effect) {
		return hasCategory(effect, BondStatusCategory.SLOW);
	}

	public static boolean isBlindLike(class_1291 effect) {
		return hasCategory(effect, BondStatusCategory.BLIND);
	}

	public static boolean isWeaknessLike(class_1291 effect) {
		return hasCategory(effect, BondStatusCategory.WEAKNESS);
	}

	public static boolean isCurseLike(class_1291 effect) {
		return hasCategory(effect, BondStatusCategory.CURSE);
	}

	/**
	 * The checks run in order: exclusion and HEAL, then buff, then any debuff signal. For example,
	 * an effect passed to registerDebuff whose method_18792 returns class_4081.field_18271 is a
	 * buff through isBuff, so this returns false.
	 */
	public static boolean isDebuff(class_1291 effect) {
		if (effect == null || DEBUFF_EXCLUSIONS.contains(effect) || isHealLike(effect)) {
			return false;
		}
		if (isBuff(effect)) {
			return false;
		}
		return effect.method_18792() == class_4081.field_18272
			|| hasCategory(effect, BondStatusCategory.DEBUFF)
			|| isPoisonLike(effect)
			|| isBurnLike(effect)
			|| isSlowLike(effect)
			|| isBlindLike(effect)
			|| isWeaknessLike(effect)
			|| isCurseLike(effect);
	}

	/**
	 * True if either the effect's own category or a BUFF registration says so.
	 */
	public static boolean isBuff(class_1291 effect) {
		return effect != null && (effect.method_18792() == class_4081.field_18271 || hasCategory(effect, BondStatusCategory.BUFF));
	}

	public static boolean isHealLike(class_1291 effect) {
		return hasCategory(effect, BondStatusCategory.HEAL);
	}

	public static boolean hasCategory(class_1291 effect, BondStatusCategory category) {
		if (effect == null || category == null) {
			return false;
		}

		EnumSet<BondStatusCategory> categories = EFFECT_CATEGORIES.get(effect);
		return categories != null && categories.contains(category);
	}

	/**
	 * An unregistered effect gives an empty immutable Set.of(). A registered one gives a fresh
	 * EnumSet copy, so callers' changes never reach the map.
	 */
	public static Set<BondStatusCategory> getCategories(class_1291 effect) {
		EnumSet<BondStatusCategory> categories = EFFECT_CATEGORIES.get(effect);
		return categories == null ? Set.of() : EnumSet.copyOf(categories);
	}

	/**
	 * The duration is clamped to at least 1, so 0 or -5 becomes 1. Every other field is read from
	 * original through its getters.
	 */
	public static class_1293 copyWithDuration(class_1293 original, int duration) {
		return new class_1293(
			original.method_5579(),
			Math.max(1, duration),
			original.method_5578(),
			original.method_5591(),
			original.method_5581(),
			original.method_5592()
		);
	}
}
