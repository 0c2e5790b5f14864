/*
 * Immutable bundle of one mob's natural-spawn settings. It holds the id and entity type, a target
 * biome or an all-biomes switch, weight and group sizes, player-distance and local-crowding
 * limits, despawn and enable switches, a time or rain condition, and spawn-egg options. Three
 * shorter constructors fill the trailing fields with defaults and delegate to the canonical
 * constructor. Its compact body replaces a null time condition with ANY.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

/**
 * Small data holder for a mob's spawn settings.
 *
 * This is not a mob. It is just a package for the numbers the mob needs.
 */
public record BondCraftSpawnData(
	class_2960 mobId,
	class_1299<? extends class_1308> entityType,
	class_5321<class_1959> biome,
	int spawnWeight,
	int minGroupSize,
	int maxGroupSize,
	double minPlayerDistance,
	int maxLocalCount,
	double localCountRadius,
	boolean canDespawnNaturally,
	boolean spawnEnabled,
	TimeCondition timeCondition,
	boolean allBiomes,
	boolean spawnEggEnabled,
	int spawnEggPrimaryColor,
	int spawnEggSecondaryColor
) {
	/**
	 * BondCraft spawns support any, day, night, and rain conditions.
	 */
	public enum TimeCondition {
		/**
		 * ANY is the condition every shorter constructor supplies and the one a null condition is
		 * turned into.
		 */
		ANY,
		DAY,
		NIGHT,
		RAIN
	}

	/**
	 * Eleven-argument form: condition ANY, allBiomes false, spawn egg disabled, primary egg colour
	 * 16777215 and secondary 0.
	 */
	public BondCraftSpawnData(
		class_2960 mobId,
		class_1299<? extends class_1308> entityType,
		class_5321<class_1959> biome,
		int spawnWeight,
		int minGroupSize,
		int maxGroupSize,
		double minPlayerDistance,
		int maxLocalCount,
		double localCountRadius,
		boolean canDespawnNaturally,
		boolean spawnEnabled
	) {
		this(
			mobId,
			entityType,
			biome,
			spawnWeight,
			minGroupSize,
			maxGroupSize,
			minPlayerDistance,
			maxLocalCount,
			localCountRadius,
			canDespawnNaturally,
			spawnEnabled,
			TimeCondition.ANY,
			false,
			false,
			16777215,
			0
		);
	}

	/**
	 * Adds the time condition. A null passed here still ends up as ANY through the compact
	 * constructor.
	 */
	public BondCraftSpawnData(
		class_2960 mobId,
		class_1299<? extends class_1308> entityType,
		class_5321<class_1959> biome,
		int spawnWeight,
		int minGroupSize,
		int maxGroupSize,
		double minPlayerDistance,
		int maxLocalCount,
		double localCountRadius,
		boolean canDespawnNaturally,
		boolean spawnEnabled,
		TimeCondition timeCondition
	) {
		this(
			mobId,
			entityType,
			biome,
			spawnWeight,
			minGroupSize,
			maxGroupSize,
			minPlayerDistance,
			maxLocalCount,
			localCountRadius,
			canDespawnNaturally,
			spawnEnabled,
			timeCondition,
			false,
			false,
			16777215,
			0
		);
	}

	/**
	 * Adds allBiomes, leaving only the four spawn-egg fields at their defaults. Enabling an egg
	 * therefore needs the full sixteen-argument canonical constructor.
	 */
	public BondCraftSpawnData(
		class_2960 mobId,
		class_1299<? extends class_1308> entityType,
		class_5321<class_1959> biome,
		int spawnWeight,
		int minGroupSize,
		int maxGroupSize,
		double minPlayerDistance,
		int maxLocalCount,
		double localCountRadius,
		boolean canDespawnNaturally,
		boolean spawnEnabled,
		TimeCondition timeCondition,
		boolean allBiomes
	) {
		this(
			mobId,
			entityType,
			biome,
			spawnWeight,
			minGroupSize,
			maxGroupSize,
			minPlayerDistance,
			maxLocalCount,
			localCountRadius,
			canDespawnNaturally,
			spawnEnabled,
			timeCondition,
			allBiomes,
			false,
			16777215,
			0
		);
	}

	/**
	 * Runs for every instance, including those built through the shorter constructors, so
	 * timeCondition() never returns null. No other field is checked: a null biome, a minGroupSize
	 * above maxGroupSize or a negative weight passes through unchanged.
	 */
	public BondCraftSpawnData {
		if (timeCondition == null) {
			timeCondition = TimeCondition.ANY;
		}
	}
}
