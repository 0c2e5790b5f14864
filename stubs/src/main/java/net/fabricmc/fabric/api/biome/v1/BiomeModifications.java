// Stand-in for Fabric API's BiomeModifications: records the spawn entries added to selected biomes.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_5321;

public final class BiomeModifications {
	private static final List<SpawnEntry> SPAWNS = new ArrayList<>();

	private BiomeModifications() {
	}

	public static void addSpawn(Predicate<BiomeSelectionContext> selector, class_1311 group, class_1299 type, int weight, int minGroupSize, int maxGroupSize) {
		// Only records it; Fabric API applies it to matching biomes' spawns.
		SPAWNS.add(new SpawnEntry(selector, group, type, weight, minGroupSize, maxGroupSize));
	}

	public static List<SpawnEntry> spawns() {
		return Collections.unmodifiableList(SPAWNS);
	}

	/** The entries of the given group that apply to the biome. */
	public static List<SpawnEntry> spawns(class_5321 biomeKey, class_1311 group) {
		// Fabric's context also offers the biome, its tags and features.
		BiomeSelectionContext context = () -> biomeKey;
		List<SpawnEntry> result = new ArrayList<>();
		for (SpawnEntry entry : SPAWNS) {
			if (entry.group() == group && entry.selector().test(context)) {
				result.add(entry);
			}
		}
		return result;
	}

	public record SpawnEntry(Predicate<BiomeSelectionContext> selector, class_1311 group, class_1299 type, int weight, int minGroupSize, int maxGroupSize) {
	}
}
