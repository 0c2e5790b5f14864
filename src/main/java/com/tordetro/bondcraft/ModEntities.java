/*
 * Creates the mod's entity types under the "bondcraft" namespace and registers them, keeping one
 * public static final constant per type. Each initializer builds a type from a constructor
 * reference and a spawn group. It then sets the hitbox size and, for the projectiles and one
 * oversized creature, network tracking settings, and registers the type in the entity type
 * registry. All of this runs during static initialization of the class, in declaration order, so
 * registration happens on the first access to the class, which registerModEntities exists to
 * trigger. The only state involved is the game's registry itself.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * The class holds no instance state. Every field is a static constant, so other code can reach a
 * registered entity type through a field instead of looking it up by identifier.
 */
public class ModEntities {
    /**
     * method_10230 returns the value it registered, so each field holds the very instance stored
     * in the registry. The identifier is namespace "bondcraft" plus a path, and the string given
     * to method_5905 repeats the same pair, so both must change together. Here method_17687 gives
     * width 7 and height 13.5 in blocks. method_27299 sets a tracking range of 16 chunks, which is
     * 16 × 16 = 256 blocks.
     */
    public static final class_1299<DominusVoldisEntity> DOMINUS_VOLDIS = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "dominus_voldis"),
            class_1299.class_1300.method_5903(DominusVoldisEntity::new, class_1311.field_6294)
                    .method_17687(7f, 13.5f)
                    .method_27299(16)
                    .method_5905("bondcraft:dominus_voldis")
    );

    /**
     * Each projectile uses spawn group field_17715, while each creature here uses field_6294. The
     * explicit type argument fixes the builder's type parameter instead of leaving it to inference
     * from the constructor reference. A tracking range of 8 chunks is 128 blocks. An update
     * interval of 1 sends position updates every tick, 20 per second, against every 10 ticks for
     * the projectiles further down.
     */
    public static final class_1299<VoldisCurseProjectile> VOLDIS_CURSE_PROJECTILE = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "voldis_curse_projectile"),
            class_1299.class_1300.<VoldisCurseProjectile>method_5903(VoldisCurseProjectile::new, class_1311.field_17715)
                    .method_17687(0.6f, 0.6f)
                    .method_27299(8)
                    .method_27300(1)
                    .method_5905("bondcraft:voldis_curse_projectile")
    );

    /**
     * No tracking calls are made, so this type and every other creature except DOMINUS_VOLDIS keep
     * the builder's default tracking range and interval.
     */
    public static final class_1299<SmileRobotType1Entity> SMILE_ROBOT_TYPE1 = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "smile_robot_type1"),
            class_1299.class_1300.method_5903(SmileRobotType1Entity::new, class_1311.field_6294)
                    .method_17687(0.52f, 1.4f)
                    .method_5905("bondcraft:smile_robot_type1")
    );

    /**
     * Width applies to both horizontal axes, so the footprint is 0.70 × 0.70. A height of 2.25
     * needs three stacked air blocks to stand, since two give only 2.0.
     */
    public static final class_1299<SmileRobotTypeGEntity> SMILE_ROBOT_TYPE_G = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "smile_robot_type_g"),
            class_1299.class_1300.method_5903(SmileRobotTypeGEntity::new, class_1311.field_6294)
                    .method_17687(0.70f, 2.25f)
                    .method_5905("bondcraft:smile_robot_type_g")
    );

    /**
     * At 1.10 wide the box is wider than one block, so it cannot pass a one-block-wide doorway,
     * though its 1.4 height fits a two-high gap.
     */
    public static final class_1299<SmileRobotTypeCEntity> SMILE_ROBOT_TYPE_C = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "smile_robot_type_c"),
            class_1299.class_1300.method_5903(SmileRobotTypeCEntity::new, class_1311.field_6294)
                    .method_17687(1.10f, 1.4f)
                    .method_5905("bondcraft:smile_robot_type_c")
    );
    /**
     * 0.6 × 1.8 is the vanilla player's size, so this type fits anywhere a player can walk,
     * including one-wide, two-high passages.
     */
    public static final class_1299<LostBoyNoelEntity> LOST_BOY_NOEL = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "lost_boy_noel"),
            class_1299.class_1300.method_5903(LostBoyNoelEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.8f)
                    .method_5905("bondcraft:lost_boy_noel")
    );

    /**
     * Both dimensions stay below 1.0 (0.90 × 0.95), so the type fits through a one-by-one tunnel.
     */
    public static final class_1299<LithragonEntity> LITHRAGON = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "lithragon"),
            class_1299.class_1300.method_5903(LithragonEntity::new, class_1311.field_6294)
                    .method_17687(0.90f, 0.95f)
                    .method_5905("bondcraft:lithragon")
    );

    /**
     * One block tall and 0.90 wide. This is slightly taller than LITHRAGON above, which matters
     * for its larger variants near the end.
     */
    public static final class_1299<MoldyEntity> MOLDY = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "moldy"),
            class_1299.class_1300.method_5903(MoldyEntity::new, class_1311.field_6294)
                    .method_17687(0.90f, 1.00f)
                    .method_5905("bondcraft:moldy")
    );

    /**
     * A width of 1.60 spans at least two block columns on each axis, so the type needs a
     * two-by-two opening to move.
     */
    public static final class_1299<MolgalEntity> MOLGAL = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "molgal"),
            class_1299.class_1300.method_5903(MolgalEntity::new, class_1311.field_6294)
                    .method_17687(1.60f, 1.80f)
                    .method_5905("bondcraft:molgal")
    );

    public static final class_1299<VoodolEntity> VOODOL = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "voodol"),
            class_1299.class_1300.method_5903(VoodolEntity::new, class_1311.field_6294)
                    .method_17687(1.40f, 1.50f)
                    .method_5905("bondcraft:voodol")
    );

    /**
     * Wider (1.20) than tall (1.00), like SMILE_ROBOT_TYPE_S further down. The footprint rules out
     * one-wide corridors even though the height is low.
     */
    public static final class_1299<ScarvaEntity> SCARVA = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "scarva"),
            class_1299.class_1300.method_5903(ScarvaEntity::new, class_1311.field_6294)
                    .method_17687(1.20f, 1.00f)
                    .method_5905("bondcraft:scarva")
    );

    /**
     * 0.70 × 0.90 keeps this type within a single block in every direction.
     */
    public static final class_1299<RiftWispEntity> RIFT_WISP = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "rift_wisp"),
            class_1299.class_1300.method_5903(RiftWispEntity::new, class_1311.field_6294)
                    .method_17687(0.70f, 0.90f)
                    .method_5905("bondcraft:rift_wisp")
    );

    public static final class_1299<RiftRemnantEntity> RIFT_REMNANT = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "rift_remnant"),
            class_1299.class_1300.method_5903(RiftRemnantEntity::new, class_1311.field_6294)
                    .method_17687(1.30f, 1.80f)
                    .method_5905("bondcraft:rift_remnant")
    );

    /**
     * Its 0.50 width is the narrowest of all the non-projectile types in this class.
     */
    public static final class_1299<NyanEntity> NYAN = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "nyan"),
            class_1299.class_1300.method_5903(NyanEntity::new, class_1311.field_6294)
                    .method_17687(0.50f, 1.55f)
                    .method_5905("bondcraft:nyan")
    );

    public static final class_1299<EilEntity> EIL = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "eil"),
            class_1299.class_1300.method_5903(EilEntity::new, class_1311.field_6294)
                    .method_17687(0.60f, 1.95f)
                    .method_5905("bondcraft:eil")
    );

    public static final class_1299<NagiEntity> NAGI = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "nagi"),
            class_1299.class_1300.method_5903(NagiEntity::new, class_1311.field_6294)
                    .method_17687(0.60f, 1.85f)
                    .method_5905("bondcraft:nagi")
    );

    public static final class_1299<RoanEntity> ROAN = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "roan"),
            class_1299.class_1300.method_5903(RoanEntity::new, class_1311.field_6294)
                    .method_17687(0.60f, 1.92f)
                    .method_5905("bondcraft:roan")
    );

    public static final class_1299<SylphoraEntity> SYLPHORA = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "sylphora"),
            class_1299.class_1300.method_5903(SylphoraEntity::new, class_1311.field_6294)
                    .method_17687(0.80f, 1.40f)
                    .method_5905("bondcraft:sylphora")
    );

    /**
     * Registered as a separate type with its own identifier from SYLPHORA. Dimensions are fixed
     * per type at build time, so this entry's 1.20 × 2.00 box is independent of the 0.80 × 1.40
     * one above.
     */
    public static final class_1299<SylphoraBloomEntity> SYLPHORA_BLOOM = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "sylphora_bloom"),
            class_1299.class_1300.method_5903(SylphoraBloomEntity::new, class_1311.field_6294)
                    .method_17687(1.20f, 2.00f)
                    .method_5905("bondcraft:sylphora_bloom")
    );

    /**
     * A height of 2.80 needs three blocks of headroom. The 1.30 width spans two columns.
     */
    public static final class_1299<GrailArbiterEntity> GRAIL_ARBITER = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "grail_arbiter"),
            class_1299.class_1300.method_5903(GrailArbiterEntity::new, class_1311.field_6294)
                    .method_17687(1.30f, 2.80f)
                    .method_5905("bondcraft:grail_arbiter")
    );

    /**
     * A 1.80-wide box can straddle three block columns. Centred at x = 0.5 it covers −0.4 to 1.4,
     * which touches blocks −1, 0 and 1.
     */
    public static final class_1299<SoulRiderKharonEntity> SOUL_RIDER_KHARON = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "soul_rider_kharon"),
            class_1299.class_1300.method_5903(SoulRiderKharonEntity::new, class_1311.field_6294)
                    .method_17687(1.80f, 2.80f)
                    .method_5905("bondcraft:soul_rider_kharon")
    );

    public static final class_1299<DizimpEntity> DIZIMP = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "dizimp"),
            class_1299.class_1300.method_5903(DizimpEntity::new, class_1311.field_6294)
                    .method_17687(0.80f, 1.20f)
                    .method_5905("bondcraft:dizimp")
    );

    public static final class_1299<SpindraEntity> SPINDRA = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "spindra"),
            class_1299.class_1300.method_5903(SpindraEntity::new, class_1311.field_6294)
                    .method_17687(1.80f, 1.60f)
                    .method_5905("bondcraft:spindra")
    );

    public static final class_1299<InfernoImpEntity> INFERNO_IMP = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "inferno_imp"),
            class_1299.class_1300.method_5903(InfernoImpEntity::new, class_1311.field_6294)
                    .method_17687(0.90f, 1.60f)
                    .method_5905("bondcraft:inferno_imp")
    );

    public static final class_1299<StoneBastionEntity> STONE_BASTION = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "stone_bastion"),
            class_1299.class_1300.method_5903(StoneBastionEntity::new, class_1311.field_6294)
                    .method_17687(1.40f, 2.40f)
                    .method_5905("bondcraft:stone_bastion")
    );

    public static final class_1299<IronCrusherEntity> IRON_CRUSHER = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "iron_crusher"),
            class_1299.class_1300.method_5903(IronCrusherEntity::new, class_1311.field_6294)
                    .method_17687(1.80f, 2.10f)
                    .method_5905("bondcraft:iron_crusher")
    );

    /**
     * 4.20 tall means five blocks of vertical clearance, since four give only 4.0. The 2.60 width
     * covers up to four columns per axis depending on position.
     */
    public static final class_1299<DominusGraelionEntity> DOMINUS_GRAELION = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "dominus_graelion"),
            class_1299.class_1300.method_5903(DominusGraelionEntity::new, class_1311.field_6294)
                    .method_17687(2.60f, 4.20f)
                    .method_5905("bondcraft:dominus_graelion")
    );
    /**
     * 0.90 tall, so unlike its sibling robot types it fits under a single-block overhang. Its 1.10
     * width still blocks one-wide gaps.
     */
    public static final class_1299<SmileRobotTypeSEntity> SMILE_ROBOT_TYPE_S = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "smile_robot_type_s"),
            class_1299.class_1300.method_5903(SmileRobotTypeSEntity::new, class_1311.field_6294)
                    .method_17687(1.10f, 0.90f)
                    .method_5905("bondcraft:smile_robot_type_s")
    );

    public static final class_1299<CreeaterEntity> CREEATER = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "creeater"),
            class_1299.class_1300.method_5903(CreeaterEntity::new, class_1311.field_6294)
                    .method_17687(1.80f, 2.10f)
                    .method_5905("bondcraft:creeater")
    );

    public static final class_1299<CarvasEntity> CARVAS = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "carvas"),
            class_1299.class_1300.method_5903(CarvasEntity::new, class_1311.field_6294)
                    .method_17687(2.20f, 2.60f)
                    .method_5905("bondcraft:carvas")
    );

    /**
     * A 3.00 × 4.00 box. The width is an exact whole number of blocks, so even centred on a block
     * it reaches into the neighbouring columns by half a block on each side.
     */
    public static final class_1299<LunarisEntity> LUNARIS = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "lunaris"),
            class_1299.class_1300.method_5903(LunarisEntity::new, class_1311.field_6294)
                    .method_17687(3.00f, 4.00f)
                    .method_5905("bondcraft:lunaris")
    );

    public static final class_1299<StardustEntity> STARDUST = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "stardust"),
            class_1299.class_1300.method_5903(StardustEntity::new, class_1311.field_6294)
                    .method_17687(0.80f, 0.80f)
                    .method_5905("bondcraft:stardust")
    );

    public static final class_1299<RaizEntity> RAIZ = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "raiz"),
            class_1299.class_1300.method_5903(RaizEntity::new, class_1311.field_6294)
                    .method_17687(0.80f, 1.00f)
                    .method_5905("bondcraft:raiz")
    );

    /**
     * At 3.20 it is the widest type here after DOMINUS_VOLDIS, yet at 2.20 it is shorter than it
     * is wide.
     */
    public static final class_1299<BreakGearEntity> BREAK_GEAR = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "break_gear"),
            class_1299.class_1300.method_5903(BreakGearEntity::new, class_1311.field_6294)
                    .method_17687(3.20f, 2.20f)
                    .method_5905("bondcraft:break_gear")
    );

    public static final class_1299<MalidixEntity> MALIDIX = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "malidix"),
            class_1299.class_1300.method_5903(MalidixEntity::new, class_1311.field_6294)
                    .method_17687(1.00f, 1.60f)
                    .method_5905("bondcraft:malidix")
    );

    public static final class_1299<RainGolemEntity> RAIN_GOLEM = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "rain_golem"),
            class_1299.class_1300.method_5903(RainGolemEntity::new, class_1311.field_6294)
                    .method_17687(1.60f, 3.20f)
                    .method_5905("bondcraft:rain_golem")
    );

    /**
     * Its 4.50 height is the tallest after DOMINUS_VOLDIS's 13.5, but it keeps the default
     * tracking range, unlike that entry.
     */
    public static final class_1299<PrayingOneSeraphimEntity> PRAYING_ONE_SERAPHIM = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "praying_one_seraphim"),
            class_1299.class_1300.method_5903(PrayingOneSeraphimEntity::new, class_1311.field_6294)
                    .method_17687(2.40f, 4.50f)
                    .method_5905("bondcraft:praying_one_seraphim")
    );
    /**
     * Shares the 0.60 × 1.80 player-sized box with LOST_BOY_NOEL.
     */
    public static final class_1299<BanditMaleEntity> BANDIT_MALE = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "bandit_male"),
            class_1299.class_1300.method_5903(BanditMaleEntity::new, class_1311.field_6294)
                    .method_17687(0.60f, 1.80f)
                    .method_5905("bondcraft:bandit_male")
    );

    /**
     * The three sand slime entries are distinct registered types with growing boxes: 0.90 × 0.90,
     * then 1.00 × 2.00, then 1.90 × 2.60.
     */
    public static final class_1299<SandSlimeEntity> SAND_SLIME = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "sand_slime"),
            class_1299.class_1300.method_5903(SandSlimeEntity::new, class_1311.field_6294)
                    .method_17687(0.90f, 0.90f)
                    .method_5905("bondcraft:sand_slime")
    );

    public static final class_1299<SandSlimeDuneEntity> SAND_SLIME_DUNE = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "sand_slime_dune"),
            class_1299.class_1300.method_5903(SandSlimeDuneEntity::new, class_1311.field_6294)
                    .method_17687(1.00f, 2.00f)
                    .method_5905("bondcraft:sand_slime_dune")
    );

    /**
     * The largest sand slime variant, at 1.90 × 2.60. It needs three blocks of headroom and a
     * footprint spanning at least two columns.
     */
    public static final class_1299<SandSlimeOasisEntity> SAND_SLIME_OASIS = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "sand_slime_oasis"),
            class_1299.class_1300.method_5903(SandSlimeOasisEntity::new, class_1311.field_6294)
                    .method_17687(1.90f, 2.60f)
                    .method_5905("bondcraft:sand_slime_oasis")
    );

    public static final class_1299<ArcaneArmamentAegisEntity> ARCANE_ARMAMENT_AEGIS = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "arcane_armament_aegis"),
            class_1299.class_1300.method_5903(ArcaneArmamentAegisEntity::new, class_1311.field_6294)
                    .method_17687(1.00f, 2.00f)
                    .method_5905("bondcraft:arcane_armament_aegis")
    );

    public static final class_1299<ArcaneArmamentGladiusEntity> ARCANE_ARMAMENT_GLADIUS = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "arcane_armament_gladius"),
            class_1299.class_1300.method_5903(ArcaneArmamentGladiusEntity::new, class_1311.field_6294)
                    .method_17687(1.20f, 2.30f)
                    .method_5905("bondcraft:arcane_armament_gladius")
    );
    /**
     * Square in profile, 1.90 wide and 1.90 tall.
     */
    public static final class_1299<NightgrizzEntity> NIGHTGRIZZ = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "nightgrizz"),
            class_1299.class_1300.method_5903(NightgrizzEntity::new, class_1311.field_6294)
                    .method_17687(1.90f, 1.90f)
                    .method_5905("bondcraft:nightgrizz")
    );

    public static final class_1299<ArcaneKnightNoelEntity> ARCANE_KNIGHT_NOEL = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "arcane_knight_noel"),
            class_1299.class_1300.method_5903(ArcaneKnightNoelEntity::new, class_1311.field_6294)
                    .method_17687(0.95f, 1.95f)
                    .method_5905("bondcraft:arcane_knight_noel")
    );

    /**
     * A tracking range of 4 chunks is 64 blocks, half that of VOLDIS_CURSE_PROJECTILE. An interval
     * of 10 ticks gives two position updates per second at 20 ticks per second.
     */
    public static final class_1299<VoodolSkullProjectile> VOODOL_SKULL_PROJECTILE = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "voodol_skull_projectile"),
            class_1299.class_1300.<VoodolSkullProjectile>method_5903(VoodolSkullProjectile::new, class_1311.field_17715)
                    .method_17687(0.35f, 0.35f)
                    .method_27299(4)
                    .method_27300(10)
                    .method_5905("bondcraft:voodol_skull_projectile")
    );

    /**
     * Uses the same 4-chunk range and 10-tick interval as the other projectiles after
     * VOODOL_SKULL_PROJECTILE, differing only in its 0.40 box and identifier.
     */
    public static final class_1299<InfernalCoreProjectile> INFERNAL_CORE_PROJECTILE = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "infernal_core_projectile"),
            class_1299.class_1300.<InfernalCoreProjectile>method_5903(InfernalCoreProjectile::new, class_1311.field_17715)
                    .method_17687(0.40f, 0.40f)
                    .method_27299(4)
                    .method_27300(10)
                    .method_5905("bondcraft:infernal_core_projectile")
    );

    public static final class_1299<RaizSparkProjectile> RAIZ_SPARK_PROJECTILE = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "raiz_spark_projectile"),
            class_1299.class_1300.<RaizSparkProjectile>method_5903(RaizSparkProjectile::new, class_1311.field_17715)
                    .method_17687(0.30f, 0.30f)
                    .method_27299(4)
                    .method_27300(10)
                    .method_5905("bondcraft:raiz_spark_projectile")
    );

    /**
     * At 0.28 this is the smallest hitbox of any type in the class.
     */
    public static final class_1299<RiftBoltProjectile> RIFT_BOLT_PROJECTILE = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "rift_bolt_projectile"),
            class_1299.class_1300.<RiftBoltProjectile>method_5903(RiftBoltProjectile::new, class_1311.field_17715)
                    .method_17687(0.28f, 0.28f)
                    .method_27299(4)
                    .method_27300(10)
                    .method_5905("bondcraft:rift_bolt_projectile")
    );

    /**
     * 0.55 across, which is close to VOLDIS_CURSE_PROJECTILE's 0.6 but with its much lower update
     * rate of every 10 ticks instead of every tick.
     */
    public static final class_1299<HolyOrbProjectile> HOLY_ORB_PROJECTILE = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "holy_orb_projectile"),
            class_1299.class_1300.<HolyOrbProjectile>method_5903(HolyOrbProjectile::new, class_1311.field_17715)
                    .method_17687(0.55f, 0.55f)
                    .method_27299(4)
                    .method_27300(10)
                    .method_5905("bondcraft:holy_orb_projectile")
    );

    /**
     * Width and height are equal, giving a 0.45 cube, since method_17687 has no separate depth and
     * width covers both X and Z.
     */
    public static final class_1299<AncientSlashProjectile> ANCIENT_SLASH_PROJECTILE = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "ancient_slash_projectile"),
            class_1299.class_1300.<AncientSlashProjectile>method_5903(AncientSlashProjectile::new, class_1311.field_17715)
                    .method_17687(0.45f, 0.45f)
                    .method_27299(4)
                    .method_27300(10)
                    .method_5905("bondcraft:ancient_slash_projectile")
    );
    /**
     * The lithragon entries grow in steps from the base 0.90 × 0.95. This one is 1.15 × 1.20, just
     * over a block each way, so it no longer fits a one-by-one tunnel.
     */
    public static final class_1299<LithragonPrimeEntity> LITHRAGON_PRIME = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "lithragon_prime"),
            class_1299.class_1300.method_5903(LithragonPrimeEntity::new, class_1311.field_6294)
                    .method_17687(1.15f, 1.20f)
                    .method_5905("bondcraft:lithragon_prime")
    );

    /**
     * 2.00 × 2.30, roughly double the prime form's width. It needs three blocks of headroom.
     */
    public static final class_1299<LithragonColossusEntity> LITHRAGON_COLOSSUS = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "lithragon_colossus"),
            class_1299.class_1300.method_5903(LithragonColossusEntity::new, class_1311.field_6294)
                    .method_17687(2.00f, 2.30f)
                    .method_5905("bondcraft:lithragon_colossus")
    );

    /**
     * The largest lithragon at 2.80 × 3.50, needing four blocks of headroom.
     */
    public static final class_1299<LithragonTyrantEntity> LITHRAGON_TYRANT = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("bondcraft", "lithragon_tyrant"),
            class_1299.class_1300.method_5903(LithragonTyrantEntity::new, class_1311.field_6294)
                    .method_17687(2.80f, 3.50f)
                    .method_5905("bondcraft:lithragon_tyrant")
    );

    /**
     * The body only logs, but calling a static method forces the class to initialize, which runs
     * every field initializer above, and so every registration, before the log line. If nothing
     * calls this or otherwise touches the class, none of these types are registered. A second call
     * does not register again, because class initialization happens once; it only logs again.
     */
    public static void registerModEntities() {
        // This message prints after the registrations have already run, since initialization
        // completes before the method body starts.
        BondCraft.LOGGER.info("Registering Mod Entities for bondcraft");
    }
}
