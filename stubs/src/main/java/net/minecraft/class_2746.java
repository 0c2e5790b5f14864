// Stand-in for Minecraft's BooleanProperty (class_2746): only what BondCraft calls.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public class class_2746 extends class_2769<Boolean> {
	public class_2746(String name) {
		super(name, Boolean.class);
	}

	@Override
	public Collection<Boolean> method_11898() { return List.of(true, false); }
}
