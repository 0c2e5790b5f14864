// Stand-in for Minecraft's DirectionProperty (class_2753): only what BondCraft calls.
package net.minecraft;

import java.util.Arrays;
import java.util.function.Predicate;

public class class_2753 extends class_2754<class_2350> {
	public class_2753(String name, Predicate<class_2350> filter) {
		super(name, class_2350.class, Arrays.stream(class_2350.values()).filter(filter).toList());
	}
}
