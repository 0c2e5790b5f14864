// Stand-in for Minecraft's EnumProperty (class_2754): only what BondCraft calls.
package net.minecraft;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
	private final List<T> values;

	/**
	 * Unlike Minecraft, this stub does not reject an empty value list.
	 */
	public class_2754(String name, Class<T> type, Collection<T> values) {
		super(name, type);
		this.values = List.copyOf(values);
	}

	public class_2754(String name, Class<T> type) {
		this(name, type, Arrays.asList(type.getEnumConstants()));
	}

	@Override
	public Collection<T> method_11898() { return Collections.unmodifiableList(values); }
}
