// Stand-in for Minecraft's Block (class_2248): only what BondCraft calls.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2248 extends class_4970 implements class_1935 {
	/** Flags: COLLIDE has a (full-cube) collision box and blocks motion, FULL is a full solid cube, OPAQUE blocks sky light, REPLACEABLE can be built into. */
	public static final int COLLIDE = 1, FULL = 2, OPAQUE = 4, REPLACEABLE = 8;
	public static final int CUBE = COLLIDE | FULL | OPAQUE, PART = COLLIDE;

	private final class_2960 id;
	private final int flags;
	private final class_3610 fluid;
	private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();
	private final class_2680 defaultState;

	public class_2248(class_2960 id, int flags, class_3610 fluid, class_2769<?>... properties) {
		this.id = id;
		this.flags = flags;
		this.fluid = fluid == null ? class_3610.EMPTY : fluid;
		Map<class_2769<?>, Comparable<?>> defaults = new LinkedHashMap<>();
		for (class_2769<?> property : properties) defaults.put(property, property.method_11898().iterator().next());
		// Default state takes each property's first value; Minecraft blocks can set their own
		// default instead.
		this.defaultState = getState(defaults);
	}

	public class_2248(String path, int flags, class_2769<?>... properties) {
		this(new class_2960("minecraft", path), flags, null, properties);
	}

	public class_2680 method_9564() { return defaultState; }

	private class_1792 item;

	@Override
	public class_1792 method_8389() {
		// Makes an unregistered item on first use, where Minecraft returns the block's registered
		// item or air.
		if (item == null) item = new class_1792(new class_1792.class_1793());
		return item;
	}

	class_2680 getState(Map<class_2769<?>, Comparable<?>> entries) {
		return states.computeIfAbsent(new LinkedHashMap<>(entries), e -> new class_2680(this, e));
	}

	public class_2960 getId() { return id; }
	public class_3610 getFluidState() { return fluid; }
	public boolean isAirBlock() { return id.method_12832().equals("air") && id.method_12836().equals("minecraft"); }
	public boolean hasCollision() { return (flags & COLLIDE) != 0; }
	public boolean isFullCube() { return (flags & FULL) != 0; }
	public boolean isOpaque() { return (flags & OPAQUE) != 0; }
	public boolean isReplaceableBlock() { return (flags & REPLACEABLE) != 0; }

	@Override
	public String toString() { return "Block{" + id + "}"; }
}
