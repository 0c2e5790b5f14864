// Stand-in for Minecraft's Registry (class_2378): only what BondCraft calls. Entries are stored by id, in
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

// registration order.
public interface class_2378<T> extends Iterable<T> {
	class_5321<? extends class_2378<T>> method_30517();
	class_2960 method_10221(T value);
	T method_10223(class_2960 id);
	boolean method_10250(class_2960 id);
	Set<class_2960> method_10235();
	<V extends T> V add(class_2960 id, V value);

	default Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(method_10250(id) ? method_10223(id) : null); }

	static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) { return registry.add(id, entry); }

	class Simple<T> implements class_2378<T> {
		private final class_5321<? extends class_2378<T>> key;
		private final Map<class_2960, T> byId = new LinkedHashMap<>();
		private final Map<T, class_2960> idOf = new IdentityHashMap<>();
		private final List<T> rawIds = new ArrayList<>();

		public Simple(class_5321<? extends class_2378<T>> key) { this.key = key; }

		@Override public class_5321<? extends class_2378<T>> method_30517() { return key; }

		/**
		 * Adds at any time because the stub never freezes, while Minecraft's registries refuse new
		 * entries once frozen.
		 */
		@Override public synchronized <V extends T> V add(class_2960 id, V value) {
			if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.method_29177());
			if (idOf.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.method_29177());
			byId.put(id, value);
			idOf.put(value, id);
			rawIds.add(value);
			return value;
		}

		@Override public synchronized class_2960 method_10221(T value) { return idOf.get(value); }
		/**
		 * An unknown id always gives null, whereas Minecraft's defaulted registries, such as
		 * blocks, return their default entry.
		 */
		@Override public synchronized T method_10223(class_2960 id) { return id == null ? null : byId.get(id); }
		@Override public synchronized boolean method_10250(class_2960 id) { return byId.containsKey(id); }
		@Override public synchronized Set<class_2960> method_10235() { return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet())); }
		@Override public synchronized Iterator<T> iterator() { return new ArrayList<>(rawIds).iterator(); }
		@Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
	}
}
