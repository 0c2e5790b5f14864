// Stand-in for Minecraft's RegistryKeys (class_7924): only what BondCraft calls.
package net.minecraft;

public class class_7924 {
	public static final class_5321<class_2378<class_1299<?>>> field_41266 = of("entity_type");
	public static final class_5321<class_2378<class_1792>> ITEM = of("item");
	public static final class_5321<class_2378<class_2248>> BLOCK = of("block");
	/**
	 * Typed with Object here, where Minecraft's keys name the fluid, particle and damage types.
	 */
	public static final class_5321<class_2378<Object>> FLUID = of("fluid");
	public static final class_5321<class_2378<class_1291>> STATUS_EFFECT = of("mob_effect");
	public static final class_5321<class_2378<class_3414>> SOUND_EVENT = of("sound_event");
	public static final class_5321<class_2378<Object>> PARTICLE_TYPE = of("particle_type");
	public static final class_5321<class_2378<Object>> DAMAGE_TYPE = of("damage_type");
	public static final class_5321<class_2378<class_1761>> field_44688 = of("item_group");
	public static final class_5321<class_2378<class_1959>> BIOME = of("worldgen/biome");

	private static <T> class_5321<class_2378<T>> of(String id) { return class_5321.method_29180(new class_2960("minecraft", id)); }
}
