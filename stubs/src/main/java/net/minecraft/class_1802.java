// Stand-in for Minecraft's Items (class_1802): only what BondCraft calls.
package net.minecraft;

// Each constant is a plain Item registered in Registries.ITEM under its vanilla id.
public class class_1802 {
	public static final class_1792 field_8279 = register("apple");
	public static final class_1792 field_8229 = register("bread");
	public static final class_1792 field_8810 = register("torch");
	public static final class_1792 field_8469 = register("glass_bottle");
	public static final class_1792 field_8276 = register("string");
	public static final class_1792 field_8317 = register("wheat_seeds");
	public static final class_1792 field_8601 = register("glowstone_dust");
	public static final class_1792 field_27063 = register("amethyst_shard");
	public static final class_1792 field_8869 = register("light_blue_stained_glass");
	public static final class_1792 field_8771 = register("orange_concrete");
	public static final class_1792 field_8739 = register("purple_stained_glass_pane");
	public static final class_1792 field_8879 = register("red_stained_glass_pane");
	public static final class_1792 field_8398 = register("skeleton_skull");

	private static class_1792 register(String id) {
		// Each item has default settings and no block, so torch, seeds, glass, concrete, pane and
		// skull place nothing and apple and bread are not food, unlike in Minecraft.
		return (class_1792) class_2378.method_10230(class_7923.field_41178, new class_2960("minecraft", id), new class_1792(new class_1792.class_1793()));
	}
}
