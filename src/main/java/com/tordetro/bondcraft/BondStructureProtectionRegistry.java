/*
 * Builds a fresh list of circular protected areas on every query from two saved-data sources. The
 * starting village adds radius 112, but only once it is placed and has a center; each portal
 * residue center adds radius 28. The query methods scan that list, optionally skip one structure
 * type, and test only horizontal distance, so height never matters.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

public final class BondStructureProtectionRegistry {
	private BondStructureProtectionRegistry() {
	}

	public static List<ProtectedStructure> getProtectedStructures(class_3218 world) {
		List<ProtectedStructure> structures = new ArrayList<>();

		StartingVillageSavedData startingVillage = StartingVillageSavedData.get(world);
		if (startingVillage.isPlaced() && startingVillage.getCenterPos() != null) {
			structures.add(new ProtectedStructure(
					BondStructureType.STARTING_VILLAGE,
					startingVillage.getCenterPos(),
					112
			));
		}

		for (class_2338 center : PortalResidueSavedData.get(world).getCenters()) {
			structures.add(new ProtectedStructure(
					BondStructureType.PORTAL_RESIDUE,
					center,
					28
			));
		}

		return structures;
	}

	/**
	 * Passing null as ignoredType skips nothing, since every listed structure has a non-null type.
	 */
	public static boolean isInsideProtectedArea(class_3218 world, class_2338 pos, BondStructureType ignoredType) {
		for (ProtectedStructure structure : getProtectedStructures(world)) {
			if (structure.type() == ignoredType) {
				continue;
			}

			if (isInsideRadius(pos, structure.center(), structure.radius())) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasProtectedStructure(class_3218 world, BondStructureType type) {
		for (ProtectedStructure structure : getProtectedStructures(world)) {
			if (structure.type() == type) {
				return true;
			}
		}

		return false;
	}

	/**
	 * extraRadius widens each area; for example, a portal residue with extraRadius 4 counts
	 * positions within 32 blocks. A negative value shrinks the area.
	 */
	public static boolean isNearAnyProtectedStructure(class_3218 world, class_2338 pos, int extraRadius, BondStructureType ignoredType) {
		for (ProtectedStructure structure : getProtectedStructures(world)) {
			if (structure.type() == ignoredType) {
				continue;
			}

			if (isInsideRadius(pos, structure.center(), structure.radius() + extraRadius)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares the squared X/Z distance against radius squared; the +0.5 terms cancel. For
	 * example, pos (3,4) from center (0,0) gives 9+16=25, which is inside radius 5.
	 */
	private static boolean isInsideRadius(class_2338 pos, class_2338 center, int radius) {
		double dx = pos.method_10263() + 0.5 - (center.method_10263() + 0.5);
		double dz = pos.method_10260() + 0.5 - (center.method_10260() + 0.5);
		return dx * dx + dz * dz <= radius * radius;
	}

	public record ProtectedStructure(BondStructureType type, class_2338 center, int radius) {
	}
}
