// Stand-in for Minecraft's TagKey (class_6862): only what BondCraft calls. Members are read once from
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// data/<ns>/tags/<type>/<path>.json on the class path ("#ns:tag" entries are expanded).
public final class class_6862<T> {
	private static final Map<String, class_6862<?>> INSTANCES = new ConcurrentHashMap<>();
	private static final Map<String, Set<class_2960>> MEMBERS = new ConcurrentHashMap<>();

	private final class_5321<? extends class_2378<T>> registry;
	private final class_2960 id;

	private class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id) {
		this.registry = registry;
		this.id = id;
	}

	@SuppressWarnings("unchecked")
	public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
		return (class_6862<T>) INSTANCES.computeIfAbsent(registry.method_29177() + "/" + id, k -> new class_6862<>(registry, id));
	}

	public class_2960 id() { return id; }

	public boolean contains(class_2960 memberId) { return memberId != null && members().contains(memberId); }

	/**
	 * Members come from the class path and are cached for good in this stub, while Minecraft fills
	 * tags from the loaded data packs and refreshes them on reload.
	 */
	public Set<class_2960> members() {
		String dir = tagDirectory(registry.method_29177());
		return Collections.unmodifiableSet(load(dir, id, new HashSet<>()));
	}

	static String tagDirectory(class_2960 registryId) {
		String path = registryId.method_12832();
		return switch (path) {
			case "block", "item", "entity_type", "fluid", "game_event" -> path + "s";
			default -> path;
		};
	}

	private static Set<class_2960> load(String dir, class_2960 tag, Set<class_2960> visiting) {
		String key = dir + "|" + tag;
		Set<class_2960> cached = MEMBERS.get(key);
		if (cached != null) return cached;
		if (!visiting.add(tag)) return Set.of();
		Set<class_2960> result = new LinkedHashSet<>();
		String resource = "data/" + tag.method_12836() + "/tags/" + dir + "/" + tag.method_12832() + ".json";
		Set<String> seen = new HashSet<>();
		for (ClassLoader loader : new ClassLoader[] {class_6862.class.getClassLoader(), Thread.currentThread().getContextClassLoader()}) {
			if (loader == null) continue;
			try {
				for (URL url : Collections.list(loader.getResources(resource))) {
					if (!seen.add(url.toString())) continue;
					try (InputStream in = url.openStream()) {
						JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
						if (root.has("replace") && root.get("replace").getAsBoolean()) result.clear();
						if (!root.has("values")) continue;
						for (JsonElement v : root.getAsJsonArray("values")) {
							// Entries are added without checking that the id exists, where
							// Minecraft drops missing optional entries and fails on missing
							// required ones.
							String entry = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
							if (entry.startsWith("#")) result.addAll(load(dir, new class_2960(entry.substring(1)), visiting));
							else result.add(new class_2960(entry));
						}
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("Couldn't read tag " + tag + " (" + resource + ")", e);
			}
		}
		visiting.remove(tag);
		MEMBERS.put(key, result);
		return result;
	}

	@Override public boolean equals(Object o) { return o instanceof class_6862<?> t && t.registry.equals(registry) && t.id.equals(id); }
	@Override public int hashCode() { return 31 * registry.hashCode() + id.hashCode(); }
	@Override public String toString() { return "TagKey[" + registry.method_29177() + " / " + id + "]"; }
}
