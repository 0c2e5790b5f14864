package net.minecraft;

// Stand-in for Minecraft's SoundEvents (class_3417): only what BondCraft calls.
public class class_3417 {
	public static final Object field_14579 = null;
	public static final Object field_14580 = null;
	public static final Object field_14657 = null;
	public static final Object field_14658 = null;
	public static final Object field_14706 = null;
	public static final Object field_14709 = null;
	public static final Object field_14746 = null;
	public static final Object field_14763 = null;
	public static final Object field_14842 = null;
	public static final Object field_14904 = null;
	public static final Object field_14911 = null;
	public static final Object field_14959 = null;
	public static final Object field_14991 = null;
	public static final Object field_15000 = null;
	public static final Object field_15014 = null;
	public static final Object field_15026 = null;
	public static final Object field_15037 = null;
	public static final Object field_15055 = null;
	public static final Object field_15078 = null;
	public static final Object field_15107 = null;
	public static final Object field_15115 = null;
	public static final Object field_15152 = null;
	public static final Object field_15170 = null;
	public static final Object field_15209 = null;
	public static final Object field_19344 = null;
	public static final Object field_20613 = null;
	public static final Object field_21077 = null;
	public static final Object field_26979 = null;
	public static final Object field_26980 = null;
	public static final Object field_26982 = null;
	public static final Object field_38367 = null;
	public static final Object field_38369 = null;
}
