// Stand-in for Minecraft's IntProperty (class_2758): only what BondCraft calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class class_2758 extends class_2769<Integer> {
	private final List<Integer> values;

	/**
	 * Any range is accepted here, while Minecraft rejects a min below 0 or a max not above min.
	 */
	public class_2758(String name, int min, int max) {
		super(name, Integer.class);
		List<Integer> list = new ArrayList<>();
		for (int i = min; i <= max; i++) list.add(i);
		this.values = Collections.unmodifiableList(list);
	}

	@Override
	public Collection<Integer> method_11898() { return values; }
}
