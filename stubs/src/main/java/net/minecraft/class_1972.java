// Stand-in for Minecraft's BiomeKeys (class_1972): only what BondCraft calls.
package net.minecraft;

public class class_1972 {
	private static final class_5321<class_2378<class_1959>> BIOME_REGISTRY = class_5321.method_29180(new class_2960("minecraft", "worldgen/biome"));
	public static final class_5321<class_1959> field_9451 = of("plains");
	public static final class_5321<class_1959> field_9455 = of("sunflower_plains");
	public static final class_5321<class_1959> field_34470 = of("meadow");
	public static final class_5321<class_1959> field_9424 = of("desert");

	public static class_5321<class_1959> of(String path) {
		return class_5321.method_29179(BIOME_REGISTRY, new class_2960("minecraft", path));
	}
}
