// Stand-in for Minecraft's Stats (class_3468): only what BondCraft calls.
package net.minecraft;

public class class_3468 {
	public static final class_3448<class_2960> field_15419 = new class_3448<>("minecraft:custom");
	public static final class_2960 field_15417 = new class_2960("minecraft", "play_time");
}
