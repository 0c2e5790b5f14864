// Stand-in for Minecraft's Registries (class_7923): only what BondCraft calls, plus the registries the other
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

// stand-ins register into.
public class class_7923 {
	private static final Map<class_5321<?>, class_2378<?>> BY_KEY = new LinkedHashMap<>();

	public static final class_7922<class_1299<?>> field_41177 = add(new class_7922.Defaulted<>("minecraft:pig", class_7924.field_41266));
	public static final class_7922<class_1792> field_41178 = add(new class_7922.Defaulted<>("minecraft:air", class_7924.ITEM));
	public static final class_2378<class_1291> field_41174 = add(new class_2378.Simple<>(class_7924.STATUS_EFFECT));
	public static final class_7922<class_2248> BLOCK = add(new class_7922.Defaulted<>("minecraft:air", class_7924.BLOCK));
	/**
	 * Fluids and particle types are plain Object entries here, not typed values.
	 */
	public static final class_7922<Object> FLUID = add(new class_7922.Defaulted<>("minecraft:empty", class_7924.FLUID));
	public static final class_2378<class_3414> SOUND_EVENT = add(new class_2378.Simple<>(class_7924.SOUND_EVENT));
	public static final class_2378<Object> PARTICLE_TYPE = add(new class_2378.Simple<>(class_7924.PARTICLE_TYPE));

	private static <R extends class_2378<?>> R add(R registry) {
		BY_KEY.put(registry.method_30517(), registry);
		return registry;
	}

	public static class_2378<?> get(class_5321<?> registryKey) { return BY_KEY.get(registryKey); }
}
