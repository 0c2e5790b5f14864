// Stand-in for Minecraft's Biome (class_1959): only what BondCraft calls.
package net.minecraft;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class class_1959 {
	private static final Map<class_5321<class_1959>, class_6880<class_1959>> ENTRIES = new ConcurrentHashMap<>();

	/** The registry entry of the biome with this key (one per key). */
	public static class_6880<class_1959> entryOf(class_5321<class_1959> key) {
		return ENTRIES.computeIfAbsent(key, k -> new Entry(k, new class_1959()));
	}

	private record Entry(class_5321<class_1959> key, class_1959 biome) implements class_6880<class_1959> {
		@Override
		public class_1959 comp_349() { return biome; }

		@Override
		public Optional<class_5321<class_1959>> method_40230() { return Optional.of(key); }

		@Override
		public boolean method_40225(class_5321<class_1959> other) { return key == other || key.equals(other); }

		@Override
		public String toString() { return "Biome{" + key.method_29177() + "}"; }
	}
}
