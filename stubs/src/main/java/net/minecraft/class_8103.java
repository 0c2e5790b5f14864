// Stand-in for Minecraft's DamageTypeTags (class_8103): only what BondCraft calls.
package net.minecraft;

/**
 * Tags are typed over Object here, not damage types.
 */
public class class_8103 {
	public static final class_6862<Object> field_42246 = of("is_drowning");
	public static final class_6862<Object> field_42247 = of("is_projectile");
	public static final class_6862<Object> field_42249 = of("is_explosion");
	public static final class_6862<Object> field_42250 = of("is_fall");

	private static class_6862<Object> of(String path) { return class_6862.method_40092(class_7924.DAMAGE_TYPE, new class_2960("minecraft", path)); }
}
