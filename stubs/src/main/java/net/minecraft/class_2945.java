// Stand-in for Minecraft's DataTracker (class_2945): only what BondCraft calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2945 {
	private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();
	private final class_1297 entity;
	private final Map<Integer, Object> values = new HashMap<>();

	public class_2945(class_1297 entity) {
		this.entity = entity;
	}

	/** Ids continue after the last id of the nearest registering super class, as in the game. */
	public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> entityClass, class_2941<T> handler) {
		int id;
		if (LAST_IDS.containsKey(entityClass)) {
			id = LAST_IDS.get(entityClass) + 1;
		} else {
			id = 0;
			for (Class<?> c = entityClass.getSuperclass(); c != null; c = c.getSuperclass()) {
				if (LAST_IDS.containsKey(c)) {
					id = LAST_IDS.get(c) + 1;
					break;
				}
			}
		}
		LAST_IDS.put(entityClass, id);
		return new class_2940<>(id, handler);
	}

	public <T> void method_12784(class_2940<T> key, T value) {
		if (values.containsKey(key.method_12713())) {
			throw new IllegalArgumentException("Duplicate id value for " + key.method_12713());
		}
		values.put(key.method_12713(), value);
	}

	@SuppressWarnings("unchecked")
	public <T> T method_12789(class_2940<T> key) {
		if (!values.containsKey(key.method_12713())) {
			throw new IllegalArgumentException("Tracked data " + key.method_12713() + " was never started for " + entity);
		}
		return (T) values.get(key.method_12713());
	}

	public <T> void method_12778(class_2940<T> key, T value) {
		if (!values.containsKey(key.method_12713())) {
			throw new IllegalArgumentException("Tracked data " + key.method_12713() + " was never started for " + entity);
		}
		// Stores the value without marking the entry dirty or sending it anywhere, where the
		// game's DataTracker marks changed entries for syncing to clients.
		values.put(key.method_12713(), value);
	}
}
