package net.minecraft;

// Stand-in for Minecraft's ParticleTypes (class_2398): only what BondCraft calls.
public class class_2398 {
	public static final Object field_11201 = null;
	public static final Object field_11202 = null;
	public static final Object field_11203 = null;
	public static final Object field_11204 = null;
	public static final Object field_11205 = null;
	public static final Object field_11206 = null;
	public static final Object field_11207 = null;
	public static final Object field_11209 = null;
	public static final Object field_11211 = null;
	public static final Object field_11213 = null;
	public static final Object field_11214 = null;
	public static final Object field_11227 = null;
	public static final Object field_11237 = null;
	public static final Object field_11240 = null;
	public static final Object field_11249 = null;
	public static final Object field_11251 = null;
	public static final Object field_18306 = null;
	public static final Object field_22246 = null;
	public static final Object field_23190 = null;
	public static final Object field_29644 = null;
}
