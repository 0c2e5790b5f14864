// Stand-in for Fabric API's FabricDefaultAttributeRegistry: default attributes per entity type.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1299;
import net.minecraft.class_5132;

public final class FabricDefaultAttributeRegistry {
	private static final Map<class_1299, class_5132> DEFAULTS = new HashMap<>();

	private FabricDefaultAttributeRegistry() {
	}

	public static void register(class_1299 type, class_5132 container) {
		DEFAULTS.put(type, container);
	}

	public static void register(class_1299 type, class_5132.class_5133 builder) {
		register(type, builder.method_26866());
	}

	/** The registered defaults of the type, or null; a living entity takes its attributes from here. */
	public static class_5132 get(class_1299 type) {
		return DEFAULTS.get(type);
	}
}
