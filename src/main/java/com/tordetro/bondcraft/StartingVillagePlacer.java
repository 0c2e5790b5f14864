/*
 * Chooses a surface position for the BondCraft starting village and builds it there, only for a
 * level that isOverworld accepts. placeNearBondCraftStart and placeNear each pick a center with
 * findSafeSurface. That method scans a square grid around a target, filters columns through
 * getSurfacePos, getSafetyResult and isTooCloseToVanillaVillage, and keeps the candidate nearest
 * the target. placeAtCenter then builds a fallback camp when the STRUCTURE_ID template is absent,
 * or else levels ground with prepareGround and places the template; both branches add the stall,
 * the meadow ring and the NPC. All state lives within one call, and the outcome comes back as a
 * PlacementResult.
 */
package com.tordetro.bondcraft;

import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_4076;

public final class StartingVillagePlacer {
	/**
	 * Template id looked up in placeAtCenter; when the lookup gives an empty Optional, the
	 * fallback camp builders run instead.
	 */
	public static final class_2960 STRUCTURE_ID = new class_2960("bondcraft", "starting_village");

	/**
	 * The auto target is the start spawn shifted by these offsets, so a spawn at 0 70 0 gives a
	 * target of 96 70 0, and the grid search is centered there.
	 */
	public static final int SPAWN_OFFSET_X = 96;
	public static final int SPAWN_OFFSET_Z = 0;
	/**
	 * Grid size per mode: auto scans -512 to 512 in steps of 8, which is 129 points per axis or
	 * 16641 columns; manual scans -96 to 96 in steps of 4, which is 49 per axis or 2401 columns.
	 */
	public static final int AUTO_SEARCH_RADIUS = 512;
	public static final int MANUAL_SEARCH_RADIUS = 96;
	public static final int AUTO_SEARCH_STEP = 8;
	public static final int MANUAL_SEARCH_STEP = 4;
	/**
	 * Half-width of the slope sample square, walked in fixed steps of 6 from the negative edge. A
	 * radius of 18 gives offsets -18 to 18, 7 per axis and 49 samples. A radius of 10 gives only
	 * -10, -4, 2 and 8, 16 samples that lean to the negative side.
	 */
	public static final int AUTO_SAFETY_SAMPLE_RADIUS = 18;
	public static final int MANUAL_SAFETY_SAMPLE_RADIUS = 10;
	/**
	 * Largest allowed spread between the highest and lowest sampled surface y, with the
	 * candidate's own y included.
	 */
	public static final int AUTO_MAX_SAFE_SLOPE = 18;
	public static final int MANUAL_MAX_SAFE_SLOPE = 32;
	/**
	 * Threshold for isTooCloseToVanillaVillage: a candidate is dropped when method_19498 for its
	 * section is at most this value, so in auto mode a value of 6 is rejected and 7 is kept.
	 */
	public static final int AUTO_VANILLA_VILLAGE_KEEP_OUT_SECTIONS = 6;
	public static final int MANUAL_VANILLA_VILLAGE_KEEP_OUT_SECTIONS = 4;
	/**
	 * Radius of the disk leveled by prepareGround. A column counts when dx*dx + dz*dz is at most
	 * 1156, so (34, 0) is inside and (25, 24), at 1201, is not.
	 */
	public static final int TERRAFORM_RADIUS = 34;
	/**
	 * Shift from the chosen center to the template origin. All three are zero, so the template
	 * lands on the center; changing them moves only the template and the forced chunk, while
	 * ground prep, stall, ring and NPC still use the center.
	 */
	public static final int STRUCTURE_ORIGIN_OFFSET_X = 0;
	public static final int STRUCTURE_ORIGIN_OFFSET_Y = 0;
	public static final int STRUCTURE_ORIGIN_OFFSET_Z = 0;

	private StartingVillagePlacer() {
	}

	/**
	 * Auto entry point. It aims near the StartingSpawnManager start spawn, or near method_43126 of
	 * the level when that is null. It has no fallback when the wide search finds nothing, so that
	 * case returns NO_SAFE_POSITION.
	 */
	public static PlacementResult placeNearBondCraftStart(class_3218 level, boolean force) {
		if (!isOverworld(level)) {
			return PlacementResult.notOverworld();
		}

		class_2338 startSpawn = StartingSpawnManager.getStartSpawn(level);
		if (startSpawn == null) {
			startSpawn = level.method_43126();
		}

		class_2338 target = startSpawn.method_10069(SPAWN_OFFSET_X, 0, SPAWN_OFFSET_Z);
		class_2338 center = findSafeSurface(level, target, SearchMode.AUTO);
		if (center == null) {
			return PlacementResult.noSafePosition();
		}

		return placeAtCenter(level, center, force);
	}

	/**
	 * Manual entry point with a smaller, looser search around nearPos. When that finds nothing, it
	 * uses the bare surface of the nearPos column instead. That column only has to lie inside the
	 * getSurfacePos height window and pass isFluidBlocked; the sky, head-room, slope and village
	 * checks are skipped.
	 */
	public static PlacementResult placeNear(class_3218 level, class_2338 nearPos, boolean force) {
		if (!isOverworld(level)) {
			return PlacementResult.notOverworld();
		}

		class_2338 center = findSafeSurface(level, nearPos, SearchMode.MANUAL);
		if (center == null) {
			center = getSurfacePos(level, nearPos.method_10263(), nearPos.method_10260());
			if (center == null || isFluidBlocked(level, center)) {
				return PlacementResult.noSafePosition();
			}

			BondCraft.LOGGER.warn(
					"Starting village manual placement is using force surface position {} after relaxed search found no candidate",
					formatPos(center));
		}

		return placeAtCenter(level, center, force);
	}

	/**
	 * The force flag matters only on the template branch. When template placement returns false,
	 * force still runs the stall, ring and NPC steps and reports PLACED; without force, FAILED is
	 * returned and nothing is added. The fallback branch neither forces the chunk nor calls
	 * prepareGround.
	 */
	private static PlacementResult placeAtCenter(class_3218 level, class_2338 center, boolean force) {
		Optional<class_3499> optionalTemplate = level.method_14183().method_15094(STRUCTURE_ID);
		if (optionalTemplate.isEmpty()) {
			BondCraft.LOGGER.info("Starting village structure not found. Using fallback NPC camp layout.");
			StartingVillageFallbackBuilder.build(level, center);
			StartingVillageNyanStallBuilder.build(level, center);
			StartingVillageMeadowRingBuilder.build(level, center);
			StartingVillageNpcSpawner.spawnEilIfMissing(level, center);
			return PlacementResult.fallbackPlaced(center);
		}

		class_2338 origin = center.method_10069(STRUCTURE_ORIGIN_OFFSET_X, STRUCTURE_ORIGIN_OFFSET_Y,
				STRUCTURE_ORIGIN_OFFSET_Z);
		class_1923 chunkPos = new class_1923(origin);
		// The origin chunk is loaded and held forced while ground is prepared and the template
		// placed. The finally block releases it even if placement throws, unless it was already forced.
		level.method_22350(origin);
		boolean forcedHere = level.method_17988(chunkPos.field_9181, chunkPos.field_9180, true);

		boolean placed;
		try {
			// prepareGround works around center, not origin; the two agree only while the origin
			// offsets are zero.
			prepareGround(level, center);
			class_3492 settings = new class_3492();
			placed = optionalTemplate.get().method_15172(level, origin, origin, settings, level.method_8409(), 2);
		} finally {
			if (forcedHere) {
				level.method_17988(chunkPos.field_9181, chunkPos.field_9180, false);
			}
		}

		if (!placed && !force) {
			return PlacementResult.failed(center);
		}

		// Reached after a true placement or a forced false one. The same three calls end the
		// fallback branch, so every PLACED or FALLBACK_PLACED result has had them run.
		StartingVillageNyanStallBuilder.build(level, center);
		StartingVillageMeadowRingBuilder.build(level, center);
		StartingVillageNpcSpawner.spawnEilIfMissing(level, center);
		return PlacementResult.placed(center);
	}

	private static boolean isOverworld(class_3218 level) {
		// Compares the key from method_27983 to class_1937.field_25179 with ==, so only that exact
		// instance matches.
		return level.method_27983() == class_1937.field_25179;
	}

	/**
	 * Checks run in this order: height window, getSafetyResult, then village distance, and the
	 * first failure decides which counter rises. Among survivors the smallest method_10262 value
	 * wins. Because the comparison is a strict <, ties keep the earlier point, which is the lower
	 * dx and then the lower dz. Returns null when nothing survives, after logging every counter.
	 */
	private static class_2338 findSafeSurface(class_3218 level, class_2338 target, SearchMode mode) {
		class_2338 best = null;
		double bestDistance = Double.MAX_VALUE;
		SearchStats stats = new SearchStats();

		for (int dx = -mode.radius; dx <= mode.radius; dx += mode.step) {
			for (int dz = -mode.radius; dz <= mode.radius; dz += mode.step) {
				// checked always equals the sum of all rejection counters plus the number of
				// candidates that reached the distance comparison.
				stats.checked++;
				class_2338 surface = getSurfacePos(level, target.method_10263() + dx, target.method_10260() + dz);
				if (surface == null) {
					stats.invalidHeight++;
					continue;
				}

				SafetyResult safety = getSafetyResult(level, surface, mode);
				if (!safety.safe()) {
					stats.count(safety.reason());
					continue;
				}
				if (isTooCloseToVanillaVillage(level, surface, mode)) {
					stats.nearVillage++;
					continue;
				}

				double distance = surface.method_10262(target);
				if (distance < bestDistance) {
					best = surface;
					bestDistance = distance;
				}
			}
		}

		if (best == null) {
			BondCraft.LOGGER.warn(
					"Starting village {} search failed near {}. checked={} invalidHeight={} noSky={} badGround={} fluid={} blockedHead={} steep={} sampleInvalid={} nearVillage={} radius={} step={} sampleRadius={} maxSlope={}",
					mode.logName,
					formatPos(target),
					stats.checked,
					stats.invalidHeight,
					stats.noSky,
					stats.badGround,
					stats.fluid,
					stats.blockedHead,
					stats.steep,
					stats.sampleInvalid,
					stats.nearVillage,
					mode.radius,
					mode.step,
					mode.sampleRadius,
					mode.maxSlope);
		} else {
			BondCraft.LOGGER.info("Starting village {} search selected {} near {} after checking {} candidates",
					mode.logName,
					formatPos(best),
					formatPos(target),
					stats.checked);
		}

		return best;
	}

	private static boolean isTooCloseToVanillaVillage(class_3218 level, class_2338 pos, SearchMode mode) {
		return level.method_19498(class_4076.method_18682(pos)) <= mode.villageKeepOutSections;
	}

	/**
	 * Returns the column position at the height from method_8624. It returns null when that height
	 * is at most one above method_31607 or within eight of method_31600; with a bottom of -64 and
	 * a top of 320, only y from -62 to 311 passes.
	 */
	private static class_2338 getSurfacePos(class_3218 level, int x, int z) {
		int y = level.method_8624(class_2902.class_2903.field_13194, x, z);
		if (y <= level.method_31607() + 1 || y >= level.method_31600() - 8) {
			return null;
		}

		return new class_2338(x, y, z);
	}

	/**
	 * Checks the candidate column first, then samples the area around it. The first failing check
	 * returns, so each candidate is counted under exactly one reason. A sample whose own column
	 * falls outside the height window gives SAMPLE_INVALID.
	 */
	private static SafetyResult getSafetyResult(class_3218 level, class_2338 pos, SearchMode mode) {
		if (!level.method_8311(pos)) {
			return SafetyResult.noSky();
		}

		class_2680 ground = level.method_8320(pos.method_10074());
		if (ground.method_26215() || ground.method_51176()) {
			return SafetyResult.badGround();
		}
		if (isFluidBlocked(level, pos)) {
			return SafetyResult.fluid();
		}
		if (!level.method_8320(pos).method_26215() || !level.method_8320(pos.method_10084()).method_26215()) {
			return SafetyResult.blockedHead();
		}

		// The spread starts from the candidate's own y, so the candidate counts toward the slope
		// even though offset (0, 0) is not a sample point in manual mode.
		int minY = pos.method_10264();
		int maxY = pos.method_10264();
		for (int dx = -mode.sampleRadius; dx <= mode.sampleRadius; dx += 6) {
			for (int dz = -mode.sampleRadius; dz <= mode.sampleRadius; dz += 6) {
				class_2338 sample = getSurfacePos(level, pos.method_10263() + dx, pos.method_10260() + dz);
				if (sample == null) {
					return SafetyResult.sampleInvalid();
				}

				class_2680 sampleGround = level.method_8320(sample.method_10074());
				// Empty or method_51176 ground under a sample is reported as FLUID, not
				// BAD_GROUND, so the fluid counter also covers those samples.
				if (sampleGround.method_26215() || sampleGround.method_51176()
						|| level.method_8316(sample).method_15771()) {
					return SafetyResult.fluid();
				}

				minY = Math.min(minY, sample.method_10264());
				maxY = Math.max(maxY, sample.method_10264());
			}
		}

		// Example: samples spanning y 64 to 83 give a spread of 19, which is steep in auto (18)
		// but fine in manual (32).
		if (maxY - minY > mode.maxSlope) {
			return SafetyResult.steep();
		}

		return SafetyResult.ok();
	}

	/**
	 * Shared by getSafetyResult and the forced manual path. A position is blocked when the fluid
	 * state at it or below it passes method_15771, or when the block below passes method_51176.
	 */
	private static boolean isFluidBlocked(class_3218 level, class_2338 pos) {
		return level.method_8316(pos).method_15771() || level.method_8316(pos.method_10074()).method_15771()
				|| level.method_8320(pos.method_10074()).method_51176();
	}

	/**
	 * Visits every column in the TERRAFORM_RADIUS disk at baseY, one below center. Ground that is
	 * empty or passes method_51176 becomes class_2246.field_10566. Then the five blocks from
	 * center y to center y plus four are set to class_2246.field_10124 when they are not empty and
	 * their fluid state passes method_15769.
	 */
	private static void prepareGround(class_3218 level, class_2338 center) {
		int baseY = center.method_10264() - 1;
		for (int dx = -TERRAFORM_RADIUS; dx <= TERRAFORM_RADIUS; dx++) {
			for (int dz = -TERRAFORM_RADIUS; dz <= TERRAFORM_RADIUS; dz++) {
				if (dx * dx + dz * dz > TERRAFORM_RADIUS * TERRAFORM_RADIUS) {
					continue;
				}

				class_2338 groundPos = new class_2338(center.method_10263() + dx, baseY, center.method_10260() + dz);
				class_2680 ground = level.method_8320(groundPos);
				if (ground.method_26215() || ground.method_51176()) {
					level.method_8652(groundPos, class_2246.field_10566.method_9564(), 3);
				}

				class_2338 clearPos = groundPos.method_10084();
				for (int y = 0; y < 5; y++) {
					class_2338 current = clearPos.method_10086(y);
					if (level.method_8320(current).method_26227().method_15769()
							&& !level.method_8320(current).method_26215()) {
						level.method_8652(current, class_2246.field_10124.method_9564(), 3);
					}
				}
			}
		}
	}

	public enum Status {
		PLACED,
		FALLBACK_PLACED,
		MISSING_STRUCTURE,
		NO_SAFE_POSITION,
		NOT_OVERWORLD,
		FAILED
	}

	/**
	 * Outcome of a placement call. center is null for NO_SAFE_POSITION and NOT_OVERWORLD and set
	 * by every other factory.
	 */
	public record PlacementResult(Status status, class_2338 center) {
		public static PlacementResult placed(class_2338 center) {
			return new PlacementResult(Status.PLACED, center);
		}

		public static PlacementResult missingStructure(class_2338 center) {
			return new PlacementResult(Status.MISSING_STRUCTURE, center);
		}

		public static PlacementResult fallbackPlaced(class_2338 center) {
			return new PlacementResult(Status.FALLBACK_PLACED, center);
		}

		public static PlacementResult noSafePosition() {
			return new PlacementResult(Status.NO_SAFE_POSITION, null);
		}

		public static PlacementResult notOverworld() {
			return new PlacementResult(Status.NOT_OVERWORLD, null);
		}

		public static PlacementResult failed(class_2338 center) {
			return new PlacementResult(Status.FAILED, center);
		}

		/**
		 * True only for PLACED and FALLBACK_PLACED; FAILED keeps its center but still returns
		 * false.
		 */
		public boolean shouldSavePlacement() {
			return this.status == Status.PLACED || this.status == Status.FALLBACK_PLACED;
		}
	}

	/**
	 * Space-separated x y z for log messages, for example 96 70 0.
	 */
	private static String formatPos(class_2338 pos) {
		return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
	}

	/**
	 * Bundles the search parameters so that findSafeSurface and getSafetyResult read the same set.
	 * AUTO covers a wider grid and sample area with stricter slope and village limits; MANUAL is
	 * narrower and looser.
	 */
	private enum SearchMode {
		AUTO("auto", AUTO_SEARCH_RADIUS, AUTO_SEARCH_STEP, AUTO_SAFETY_SAMPLE_RADIUS, AUTO_MAX_SAFE_SLOPE,
				AUTO_VANILLA_VILLAGE_KEEP_OUT_SECTIONS),
		MANUAL("manual", MANUAL_SEARCH_RADIUS, MANUAL_SEARCH_STEP, MANUAL_SAFETY_SAMPLE_RADIUS, MANUAL_MAX_SAFE_SLOPE,
				MANUAL_VANILLA_VILLAGE_KEEP_OUT_SECTIONS);

		private final String logName;
		private final int radius;
		private final int step;
		private final int sampleRadius;
		private final int maxSlope;
		private final int villageKeepOutSections;

		SearchMode(String logName, int radius, int step, int sampleRadius, int maxSlope, int villageKeepOutSections) {
			this.logName = logName;
			this.radius = radius;
			this.step = step;
			this.sampleRadius = sampleRadius;
			this.maxSlope = maxSlope;
			this.villageKeepOutSections = villageKeepOutSections;
		}
	}

	/**
	 * reason is null only in ok(). findSafeSurface passes it to SearchStats.count only when safe()
	 * is false, which matters because a switch on null throws NullPointerException.
	 */
	private record SafetyResult(boolean safe, SafetyFailureReason reason) {
		private static SafetyResult ok() {
			return new SafetyResult(true, null);
		}

		private static SafetyResult noSky() {
			return new SafetyResult(false, SafetyFailureReason.NO_SKY);
		}

		private static SafetyResult badGround() {
			return new SafetyResult(false, SafetyFailureReason.BAD_GROUND);
		}

		private static SafetyResult fluid() {
			return new SafetyResult(false, SafetyFailureReason.FLUID);
		}

		private static SafetyResult blockedHead() {
			return new SafetyResult(false, SafetyFailureReason.BLOCKED_HEAD);
		}

		private static SafetyResult steep() {
			return new SafetyResult(false, SafetyFailureReason.STEEP);
		}

		private static SafetyResult sampleInvalid() {
			return new SafetyResult(false, SafetyFailureReason.SAMPLE_INVALID);
		}
	}

	private enum SafetyFailureReason {
		NO_SKY,
		BAD_GROUND,
		FLUID,
		BLOCKED_HEAD,
		STEEP,
		SAMPLE_INVALID
	}

	/**
	 * Counters for a single findSafeSurface call, read only by its log lines.
	 */
	private static final class SearchStats {
		private int checked;
		private int invalidHeight;
		private int noSky;
		private int badGround;
		private int fluid;
		private int blockedHead;
		private int steep;
		private int sampleInvalid;
		private int nearVillage;

		private void count(SafetyFailureReason reason) {
			switch (reason) {
			case NO_SKY -> this.noSky++;
			case BAD_GROUND -> this.badGround++;
			case FLUID -> this.fluid++;
			case BLOCKED_HEAD -> this.blockedHead++;
			case STEEP -> this.steep++;
			case SAMPLE_INVALID -> this.sampleInvalid++;
			}
		}
	}
}
