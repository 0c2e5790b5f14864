// Stand-in for Minecraft's DamageTypes (class_8111): only what BondCraft calls.
package net.minecraft;

public class class_8111 {
	public static final class_5321 field_42320 = of("player_attack");
	public static final class_5321 field_42350 = of("wither");

	static class_5321 of(String path) {
		return class_5321.method_29179(class_5321.method_29180(new class_2960("minecraft", "damage_type")), new class_2960("minecraft", path));
	}
}
