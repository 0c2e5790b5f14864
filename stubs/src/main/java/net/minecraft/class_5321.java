// Stand-in for Minecraft's RegistryKey (class_5321): only what BondCraft calls. Keys are interned, so equal keys are
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// the same object.
public final class class_5321<T> {
	private static final class_2960 ROOT = new class_2960("minecraft", "root");
	/**
	 * Interned keys are held strongly here and never dropped; Minecraft's intern map holds them
	 * weakly.
	 */
	private static final Map<String, class_5321<?>> INSTANCES = new ConcurrentHashMap<>();

	private final class_2960 registry;
	private final class_2960 value;

	private class_5321(class_2960 registry, class_2960 value) {
		this.registry = registry;
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	private static <T> class_5321<T> intern(class_2960 registry, class_2960 value) {
		return (class_5321<T>) INSTANCES.computeIfAbsent(registry + "/" + value, k -> new class_5321<>(registry, value));
	}

	public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
		return intern(registry.value, value);
	}

	public static <T> class_5321<class_2378<T>> method_29180(class_2960 registry) {
		return intern(ROOT, registry);
	}

	public class_2960 method_29177() { return value; }

	@Override public boolean equals(Object o) { return o instanceof class_5321<?> k && k.registry.equals(registry) && k.value.equals(value); }
	@Override public int hashCode() { return 31 * registry.hashCode() + value.hashCode(); }
	@Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
