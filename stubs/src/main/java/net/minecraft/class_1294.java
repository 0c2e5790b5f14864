// Stand-in for Minecraft's StatusEffects (class_1294): only what BondCraft calls.
package net.minecraft;

public class class_1294 {
	/**
	 * Each effect is a bare class_1291 keeping only its category and dropping the color; in
	 * Minecraft speed, strength, health_boost and others modify attributes and poison, wither and
	 * regeneration act each tick, none of which happens here.
	 */
	public static final class_1291 field_16595 = register("bad_omen", class_4081.field_18272, 0x0B6138);
	public static final class_1291 field_38092 = register("darkness", class_4081.field_18272, 0x292721);
	public static final class_1291 field_5898 = register("absorption", class_4081.field_18271, 0x2552A5);
	public static final class_1291 field_5899 = register("poison", class_4081.field_18272, 0x4E9331);
	public static final class_1291 field_5901 = register("mining_fatigue", class_4081.field_18272, 0x4A4217);
	public static final class_1291 field_5903 = register("hunger", class_4081.field_18272, 0x587653);
	public static final class_1291 field_5904 = register("speed", class_4081.field_18271, 0x7CAFC6);
	public static final class_1291 field_5907 = register("resistance", class_4081.field_18271, 0x99453A);
	public static final class_1291 field_5908 = register("unluck", class_4081.field_18272, 0xC0A44D);
	public static final class_1291 field_5909 = register("slowness", class_4081.field_18272, 0x5A6C81);
	public static final class_1291 field_5910 = register("strength", class_4081.field_18271, 0x932423);
	public static final class_1291 field_5911 = register("weakness", class_4081.field_18272, 0x484D48);
	public static final class_1291 field_5914 = register("health_boost", class_4081.field_18271, 0xF87D23);
	public static final class_1291 field_5915 = register("instant_health", class_4081.field_18271, 0xF82423);
	public static final class_1291 field_5916 = register("nausea", class_4081.field_18272, 0x551D4A);
	public static final class_1291 field_5918 = register("fire_resistance", class_4081.field_18271, 0xE49A3A);
	public static final class_1291 field_5919 = register("blindness", class_4081.field_18272, 0x1F1F23);
	public static final class_1291 field_5920 = register("wither", class_4081.field_18272, 0x352A27);
	public static final class_1291 field_5921 = register("instant_damage", class_4081.field_18272, 0x430A09);
	public static final class_1291 field_5924 = register("regeneration", class_4081.field_18271, 0xCD5CAB);
	public static final class_1291 field_5925 = register("night_vision", class_4081.field_18271, 0x1F1FA1);

	private static class_1291 register(String path, class_4081 category, int color) {
		return (class_1291) class_2378.method_10230(class_7923.field_41174, new class_2960("minecraft", path), new class_1291(category, color));
	}
}
