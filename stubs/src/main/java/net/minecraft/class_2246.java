// Stand-in for Minecraft's Blocks (class_2246): only what BondCraft calls.
package net.minecraft;

public class class_2246 {
	private static final int C = class_2248.CUBE, P = class_2248.PART, R = class_2248.REPLACEABLE;

	public static final class_2248 field_10124 = register(new class_2248("air", R));
	public static final class_2248 field_10340 = register(new class_2248("stone", C));
	public static final class_2248 field_10474 = register(new class_2248("granite", C));
	public static final class_2248 field_10508 = register(new class_2248("diorite", C));
	public static final class_2248 field_10115 = register(new class_2248("andesite", C));
	public static final class_2248 field_10219 = register(new class_2248("grass_block", C));
	public static final class_2248 field_10566 = register(new class_2248("dirt", C));
	public static final class_2248 field_10253 = register(new class_2248("coarse_dirt", C));
	public static final class_2248 field_10520 = register(new class_2248("podzol", C));
	public static final class_2248 field_10445 = register(new class_2248("cobblestone", C));
	public static final class_2248 field_10161 = register(new class_2248("oak_planks", C));
	public static final class_2248 field_9975 = register(new class_2248("spruce_planks", C));
	public static final class_2248 field_10382 = register(new class_2248(new class_2960("minecraft", "water"), R, class_3610.WATER));
	public static final class_2248 field_10102 = register(new class_2248("sand", C));
	public static final class_2248 field_10534 = register(new class_2248("red_sand", C));
	public static final class_2248 field_10255 = register(new class_2248("gravel", C));
	public static final class_2248 field_10431 = register(new class_2248("oak_log", C));
	public static final class_2248 field_10033 = register(new class_2248("glass", class_2248.COLLIDE | class_2248.FULL));
	public static final class_2248 field_9979 = register(new class_2248("sandstone", C));
	public static final class_2248 field_10479 = register(new class_2261("grass", R));
	public static final class_2248 field_10112 = register(new class_2261("fern", R));
	public static final class_2248 field_10214 = register(new class_2261("tall_grass", R));
	public static final class_2248 field_10313 = register(new class_2261("large_fern", R));
	public static final class_2248 field_10477 = register(new class_2248("snow", R));
	public static final class_2248 field_10491 = register(new class_2248("snow_block", C));
	public static final class_2248 field_27879 = register(new class_2248("powder_snow", 0));
	public static final class_2248 field_10402 = register(new class_2248("mycelium", C));
	public static final class_2248 field_28685 = register(new class_2248("rooted_dirt", C));
	public static final class_2248 field_37576 = register(new class_2248("mud", C));
	public static final class_2248 field_10194 = register(new class_2248("dirt_path", P));
	public static final class_2248 field_10362 = register(new class_2248("farmland", P));
	public static final class_2248 field_10293 = register(new class_2302("wheat", 0, class_2302.field_10835));
	public static final class_2248 field_10609 = register(new class_2302("carrots", 0, class_2302.field_10835));
	public static final class_2248 field_9974 = register(new class_2261("nether_wart", 0, new class_2758("age", 0, 3)));
	public static final class_2248 field_10424 = register(new class_2248("sugar_cane", 0, new class_2758("age", 0, 15)));
	public static final class_2248 field_10211 = register(new class_2248("bamboo", P, new class_2758("age", 0, 1)));
	public static final class_2248 field_10108 = register(new class_2248("bamboo_sapling", 0));
	public static final class_2248 field_10302 = register(new class_2248("cocoa", P, new class_2758("age", 0, 2)));
	public static final class_2248 field_10597 = register(new class_2248("vine", R));
	public static final class_2248 field_28675 = register(new class_2248("cave_vines", 0, new class_2758("age", 0, 25)));
	public static final class_2248 field_28676 = register(new class_2248("cave_vines_plant", 0));
	public static final class_2248 field_28680 = register(new class_2248("twisting_vines", 0, new class_2758("age", 0, 25)));
	public static final class_2248 field_28681 = register(new class_2248("weeping_vines", 0, new class_2758("age", 0, 25)));
	public static final class_2248 field_10034 = register(new class_2248("chest", P, class_2383.field_11177));
	public static final class_2248 field_9980 = register(new class_2248("crafting_table", C));
	public static final class_2248 field_10149 = register(new class_2323("oak_door", P, class_2323.field_10938, class_2323.field_10946));
	public static final class_2248 field_10120 = register(new class_2244("red_bed", P, class_2244.field_11177, class_2244.field_9967));
	public static final class_2248 field_10563 = register(new class_2510("oak_stairs", P, class_2510.field_11571));
	public static final class_2248 field_10569 = register(new class_2510("spruce_stairs", P, class_2510.field_11571));
	public static final class_2248 field_10119 = register(new class_2248("oak_slab", P));
	public static final class_2248 field_10071 = register(new class_2248("spruce_slab", P));
	public static final class_2248 field_10620 = register(new class_2248("oak_fence", P));
	public static final class_2248 field_10625 = register(new class_2248("cobblestone_wall", P));
	public static final class_2248 field_9989 = register(new class_2248("mossy_cobblestone", C));
	public static final class_2248 field_10359 = register(new class_2248("hay_block", C));
	public static final class_2248 field_10504 = register(new class_2248("bookshelf", C));
	public static final class_2248 field_16328 = register(new class_3708("barrel", C, class_3708.field_16320));
	public static final class_2248 field_16329 = register(new class_2248("smithing_table", C));
	public static final class_2248 field_16541 = register(new class_3749("lantern", P, class_3749.field_16545));
	public static final class_2248 field_17350 = register(new class_2248("campfire", P));
	public static final class_2248 field_17563 = register(new class_2248("composter", P));
	public static final class_2248 field_10473 = register(new class_2248("white_carpet", P));
	public static final class_2248 field_10183 = register(new class_2248("cauldron", P));
	public static final class_2248 field_10354 = register(new class_2248("loom", C));
	public static final class_2248 field_10512 = register(new class_2248("flower_pot", P));
	public static final class_2248 field_10591 = register(new class_2248("anvil", P));
	public static final class_2248 field_27097 = register(new class_2248("candle", P));
	public static final class_2248 field_10137 = register(new class_2248("cake", P));
	public static final class_2248 field_10495 = register(new class_2248("torch", 0));
	public static final class_2248 field_22423 = register(new class_2248("crying_obsidian", C));
	public static final class_2248 field_10540 = register(new class_2248("obsidian", C));
	public static final class_2248 field_27159 = register(new class_2248("amethyst_block", C));
	public static final class_2248 field_27161 = register(new class_2248("amethyst_cluster", P));
	public static final class_2248 field_27163 = register(new class_2248("medium_amethyst_bud", P));
	public static final class_2248 field_27164 = register(new class_2248("small_amethyst_bud", P));
	public static final class_2248 field_10510 = register(new class_2248("netherrack", C));
	public static final class_2248 field_10399 = register(new class_2248("magma_block", C));
	public static final class_2248 OAK_LEAVES = register(new class_2397("oak_leaves", class_2248.COLLIDE | class_2248.FULL | class_2248.OPAQUE));

	/** The registered block with that id (air if none); the registry holds the blocks once this class has loaded. */
	public static class_2248 byId(class_2960 id) {
		return class_7923.BLOCK.method_10223(id);
	}

	private static class_2248 register(class_2248 block) {
		return class_2378.method_10230(class_7923.BLOCK, block.getId(), block);
	}
}
