// Stand-in for Minecraft's SoundEvents (class_3417): only what BondCraft calls.
package net.minecraft;

/**
 * Each sound here is a plain object built from its id and never registered, whereas Minecraft
 * registers every SoundEvents entry in the sound event registry.
 */
public class class_3417 {
	public static final class_3414 field_14579 = new class_3414(new class_2960("minecraft", "entity.iron_golem.death"));
	public static final class_3414 field_14580 = new class_3414(new class_2960("minecraft", "entity.blaze.death"));
	public static final class_3414 field_14657 = new class_3414(new class_2960("minecraft", "entity.iron_golem.hurt"));
	public static final class_3414 field_14658 = new class_3414(new class_2960("minecraft", "entity.blaze.hurt"));
	public static final class_3414 field_14706 = new class_3414(new class_2960("minecraft", "entity.player.levelup"));
	public static final class_3414 field_14709 = new class_3414(new class_2960("minecraft", "entity.experience_orb.pickup"));
	public static final class_3414 field_14746 = new class_3414(new class_2960("minecraft", "entity.phantom.hurt"));
	public static final class_3414 field_14763 = new class_3414(new class_2960("minecraft", "entity.skeleton.death"));
	public static final class_3414 field_14842 = new class_3414(new class_2960("minecraft", "entity.spider.hurt"));
	public static final class_3414 field_14904 = new class_3414(new class_2960("minecraft", "entity.generic.death"));
	public static final class_3414 field_14911 = new class_3414(new class_2960("minecraft", "entity.phantom.death"));
	public static final class_3414 field_14959 = new class_3414(new class_2960("minecraft", "entity.slime.hurt"));
	public static final class_3414 field_14991 = new class_3414(new class_2960("minecraft", "entity.blaze.ambient"));
	public static final class_3414 field_15000 = new class_3414(new class_2960("minecraft", "entity.evoker.cast_spell"));
	public static final class_3414 field_15014 = new class_3414(new class_2960("minecraft", "entity.zombie.hurt"));
	public static final class_3414 field_15026 = new class_3414(new class_2960("minecraft", "entity.spider.death"));
	public static final class_3414 field_15037 = new class_3414(new class_2960("minecraft", "entity.wither.hurt"));
	public static final class_3414 field_15055 = new class_3414(new class_2960("minecraft", "entity.slime.death"));
	public static final class_3414 field_15078 = new class_3414(new class_2960("minecraft", "entity.spider.ambient"));
	public static final class_3414 field_15107 = new class_3414(new class_2960("minecraft", "entity.cat.ambient"));
	public static final class_3414 field_15115 = new class_3414(new class_2960("minecraft", "entity.generic.hurt"));
	public static final class_3414 field_15152 = new class_3414(new class_2960("minecraft", "entity.generic.explode"));
	public static final class_3414 field_15170 = new class_3414(new class_2960("minecraft", "entity.iron_golem.step"));
	public static final class_3414 field_15209 = new class_3414(new class_2960("minecraft", "entity.cat.hurt"));
	public static final class_3414 field_19344 = new class_3414(new class_2960("minecraft", "entity.wither.death"));
	public static final class_3414 field_20613 = new class_3414(new class_2960("minecraft", "entity.illusioner.cast_spell"));
	public static final class_3414 field_21077 = new class_3414(new class_2960("minecraft", "entity.zombie.ambient"));
	public static final class_3414 field_26979 = new class_3414(new class_2960("minecraft", "block.amethyst_block.break"));
	public static final class_3414 field_26980 = new class_3414(new class_2960("minecraft", "block.amethyst_block.chime"));
	public static final class_3414 field_26982 = new class_3414(new class_2960("minecraft", "block.amethyst_block.hit"));
	public static final class_3414 field_38367 = new class_3414(new class_2960("minecraft", "entity.allay.death"));
	public static final class_3414 field_38369 = new class_3414(new class_2960("minecraft", "entity.allay.hurt"));
}
