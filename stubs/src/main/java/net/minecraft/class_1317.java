// Stand-in for Minecraft's SpawnRestriction (class_1317): only what BondCraft calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1317 {
	private record Entry(class_1319 location, class_2902.class_2903 heightmapType, class_4306<?> predicate) { }

	private static final Map<class_1299<?>, Entry> RESTRICTIONS = new HashMap<>();

	public static <T extends class_1308> void method_20637(class_1299<T> type, class_1317.class_1319 location, class_2902.class_2903 heightmapType, class_1317.class_4306<T> predicate) {
		if (RESTRICTIONS.put(type, new Entry(location, heightmapType, predicate)) != null) {
			throw new IllegalStateException("Restriction already registered for " + type);
		}
	}

	/** Asks the registered predicate; a type without one may spawn. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T extends class_1297> boolean method_20638(class_1299<T> type, class_5425 world, class_3730 reason, class_2338 pos, class_5819 random) {
		Entry entry = RESTRICTIONS.get(type);
		return entry == null || ((class_4306) entry.predicate()).test(type, world, reason, pos, random);
	}

	public static class_2902.class_2903 method_24520(class_1299<?> type) {
		Entry entry = RESTRICTIONS.get(type);
		return entry == null ? class_2902.class_2903.field_13203 : entry.heightmapType();
	}

	/**
	 * Only one placement constant exists here; the game's enum has others as well.
	 */
	public static enum class_1319 {
		field_6317;
	}

	@FunctionalInterface
	public static interface class_4306<T extends class_1297> {
		boolean test(class_1299<T> type, class_5425 world, class_3730 reason, class_2338 pos, class_5819 random);
	}
}
