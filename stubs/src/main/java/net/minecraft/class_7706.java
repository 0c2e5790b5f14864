// Stand-in for Minecraft's ItemGroups (class_7706): only what BondCraft calls.
package net.minecraft;

public class class_7706 {
	public static final class_5321<class_1761> field_41062 = class_5321.method_29179(class_7924.field_44688, new class_2960("minecraft", "ingredients"));
	public static final class_5321<class_1761> field_40205 = class_5321.method_29179(class_7924.field_44688, new class_2960("minecraft", "spawn_eggs"));
}
