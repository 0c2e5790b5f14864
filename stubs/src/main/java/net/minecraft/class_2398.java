// Stand-in for Minecraft's ParticleTypes (class_2398): only what BondCraft calls.
package net.minecraft;

public class class_2398 {
	/**
	 * These types are plain objects never added to a registry, whereas Minecraft registers each
	 * one under its id.
	 */
	public static final class_2400 field_11201 = new class_2400(new class_2960("minecraft", "heart"));
	public static final class_2400 field_11202 = new class_2400(new class_2960("minecraft", "poof"));
	public static final class_2400 field_11203 = new class_2400(new class_2960("minecraft", "explosion"));
	public static final class_2396<class_2388> field_11206 = new class_2396<>(new class_2960("minecraft", "block"));
	public static final class_2400 field_11204 = new class_2400(new class_2960("minecraft", "portal"));
	public static final class_2400 field_11205 = new class_2400(new class_2960("minecraft", "crit"));
	public static final class_2400 field_11207 = new class_2400(new class_2960("minecraft", "enchanted_hit"));
	public static final class_2400 field_11209 = new class_2400(new class_2960("minecraft", "damage_indicator"));
	public static final class_2400 field_11211 = new class_2400(new class_2960("minecraft", "happy_villager"));
	public static final class_2400 field_11213 = new class_2400(new class_2960("minecraft", "witch"));
	public static final class_2400 field_11214 = new class_2400(new class_2960("minecraft", "enchant"));
	public static final class_2400 field_11227 = new class_2400(new class_2960("minecraft", "sweep_attack"));
	public static final class_2400 field_11237 = new class_2400(new class_2960("minecraft", "large_smoke"));
	public static final class_2400 field_11240 = new class_2400(new class_2960("minecraft", "flame"));
	public static final class_2400 field_11249 = new class_2400(new class_2960("minecraft", "end_rod"));
	public static final class_2400 field_11251 = new class_2400(new class_2960("minecraft", "smoke"));
	public static final class_2400 field_18306 = new class_2400(new class_2960("minecraft", "composter"));
	public static final class_2400 field_22246 = new class_2400(new class_2960("minecraft", "soul_fire_flame"));
	public static final class_2400 field_23190 = new class_2400(new class_2960("minecraft", "reverse_portal"));
	public static final class_2400 field_29644 = new class_2400(new class_2960("minecraft", "glow"));
}
