// Stand-in for Minecraft's DamageSources (class_8109): only what BondCraft calls.
package net.minecraft;

public class class_8109 {
	private static final class_5321 MOB_ATTACK = class_8111.of("mob_attack");
	private static final class_5321 MOB_PROJECTILE = class_8111.of("mob_projectile");
	private static final class_5321 THROWN = class_8111.of("thrown");
	private static final class_5321 FALL = class_8111.of("fall");
	private static final class_5321 EXPLOSION = class_8111.of("explosion");

	public class_1282 method_48812(class_1309 attacker) { return new class_1282(MOB_ATTACK, "mob", attacker, attacker); }

	public class_1282 method_48800(class_1297 projectile, class_1309 attacker) { return new class_1282(MOB_PROJECTILE, "mob", projectile, attacker); }

	public class_1282 method_48811(class_1297 projectile, class_1297 attacker) { return new class_1282(THROWN, "thrown", projectile, attacker); }

	public class_1282 method_48802(class_1657 attacker) { return new class_1282(class_8111.field_42320, "player", attacker, attacker); }

	public class_1282 standInFall() { return new class_1282(FALL, "fall", null, null); }

	/**
	 * This stub always uses the explosion type, while Minecraft picks the player explosion type
	 * when both entities are given.
	 */
	public class_1282 standInExplosion(class_1297 source, class_1297 attacker) { return new class_1282(EXPLOSION, "explosion", source, attacker); }
}
