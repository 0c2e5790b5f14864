// Stand-in for Minecraft's State (class_2688): only what BondCraft calls.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_2688<O, S> {
	protected final O owner;
	private final Map<class_2769<?>, Comparable<?>> entries;

	protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
		this.owner = owner;
		this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
	}

	public Map<class_2769<?>, Comparable<?>> getEntries() { return entries; }

	public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
		Comparable<?> value = entries.get(property);
		if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
		return property.getType().cast(value);
	}

	public Collection<class_2769<?>> method_28501() { return entries.keySet(); }

	public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
		if (!entries.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
		if (!property.method_11898().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
		Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(entries);
		changed.put(property, value);
		return withEntries(changed);
	}

	protected abstract S withEntries(Map<class_2769<?>, Comparable<?>> entries);

	@Override
	public String toString() {
		// Prints the entries as a Java map in braces, such as {name=value, name2=value2}, where
		// Minecraft prints [name=value,name2=value2].
		return owner + (entries.isEmpty() ? "" : entries.toString());
	}
}
