/*
 * Builds a fixed starting village into a server level around a given centre by writing block
 * states one position at a time. build runs a fixed sequence of builders that share baseY, one
 * below the centre's y, as the ground layer, and most of them place things at baseY + 1. Where two
 * steps touch the same position the later write wins, so the order in build decides the final
 * layout. Houses are drawn in a local frame made from a door direction and a second direction
 * derived from it, through local, fillLocal and the roof helpers, so one layout can face any of
 * the directions passed in. Every write goes through set.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2302;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3708;

public final class StartingVillageFallbackBuilder {
    /**
     * Offsets from the village centre to each house's middle; they are public, so other code can
     * find a house from the same centre that build used.
     */
    public static final class_2338 EIL_HOUSE_OFFSET = new class_2338(12, 0, -12);
    public static final class_2338 NAGI_HOUSE_OFFSET = new class_2338(-18, 0, 10);
    public static final class_2338 ROAN_HOUSE_OFFSET = new class_2338(16, 0, 13);

    /**
     * Radius of the flattened disc; a column counts as inside when dx*dx + dz*dz <= 1024, edge
     * included.
     */
    private static final int RADIUS = 32;
    /**
     * Number of layers above baseY that prepareVillageGround empties in each disc column.
     */
    private static final int CLEAR_HEIGHT = 8;

    private StartingVillageFallbackBuilder() {}

    /**
     * The centre's y picks the height of the whole village: with a centre at y 70, baseY is 69,
     * the ground layer is 69 and most structures stand from 70 up.
     */
    public static void build(class_3218 level, class_2338 center) {
        int baseY = center.method_10264() - 1;

        // Ground preparation must run first, because it empties everything up to baseY + 8 and
        // would erase any structure placed before it.
        prepareVillageGround(level, center, baseY);
        buildPaths(level, center, baseY);
        buildCampfireSquare(level, center, baseY);
        buildWell(level, center.method_10069(-8, 0, -6), baseY);

        // Houses come after the paths and the square, so each house's clearing box and floor
        // replace any path cells under and around it.
        buildHouse(level, center.method_10081(EIL_HOUSE_OFFSET), baseY, class_2350.field_11035, 3, 3, class_2246.field_10569.method_9564(), HouseResident.EIL);
        buildHouse(level, center.method_10081(NAGI_HOUSE_OFFSET), baseY, class_2350.field_11034, 3, 3, class_2246.field_10563.method_9564(), HouseResident.NAGI);
        buildHouse(level, center.method_10081(ROAN_HOUSE_OFFSET), baseY, class_2350.field_11039, 4, 3, class_2246.field_10569.method_9564(), HouseResident.ROAN);

        buildFarm(level, center.method_10069(-14, 0, -18), baseY);
        buildMobShed(level, center.method_10069(-4, 0, 18), baseY);
        buildPortalRemnant(level, center.method_10069(0, 0, -24), baseY);
        // Fences go last and sit at baseY + 1, so they cover whatever earlier steps left at those
        // spots without touching the path surface below.
        buildFences(level, center, baseY);
    }

    private static void prepareVillageGround(class_3218 level, class_2338 center, int baseY) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // Skips the corners of the square loop so that only a disc is flattened; the point
                // (32, 0) is kept, but (23, 23) is skipped because 1058 > 1024.
                if (dx * dx + dz * dz > RADIUS * RADIUS) {
                    continue;
                }

                // groundPos lies at center.y - 1, which is baseY, the same height the next write
                // uses, so that second write decides the surface block.
                class_2338 groundPos = center.method_10069(dx, -1, dz);
                set(level, groundPos, class_2246.field_10566.method_9564());
                set(level, new class_2338(groundPos.method_10263(), baseY, groundPos.method_10260()), class_2246.field_10219.method_9564());
                // Empties CLEAR_HEIGHT layers above the surface so that later structures start
                // from open space.
                for (int y = 1; y <= CLEAR_HEIGHT; y++) {
                    set(level, new class_2338(groundPos.method_10263(), baseY + y, groundPos.method_10260()), class_2246.field_10124.method_9564());
                }
            }
        }

        // i takes nine values, -28 through 28 in steps of 7, and marks one row along z - 30 and
        // one column along x - 29; the row's ends, such as (28, -30), fall outside the flattened
        // disc because 1684 > 1024.
        for (int i = -28; i <= 28; i += 7) {
            set(level, new class_2338(center.method_10263() + i, baseY + 1, center.method_10260() - 30), class_2246.field_10479.method_9564());
            set(level, new class_2338(center.method_10263() - 29, baseY + 1, center.method_10260() + i), class_2246.field_10112.method_9564());
        }
    }

    /**
     * Picks which interior decorateHouse lays out; the shell of every house comes from the same
     * buildHouse code.
     */
    private enum HouseResident {
        EIL,
        NAGI,
        ROAN
    }

    /**
     * Two polylines through the centre; the first runs mostly along x and the second mostly along
     * z, and both pass the point (0, 0), so they cross at the square.
     */
    private static void buildPaths(class_3218 level, class_2338 center, int baseY) {
        drawPath(level, center, baseY, new int[][]{
                {-24, 0}, {-16, -1}, {-8, 1}, {0, 0}, {8, -1}, {16, 0}, {24, 2}
        });
        drawPath(level, center, baseY, new int[][]{
                {0, -26}, {-1, -18}, {1, -10}, {0, 0}, {-2, 10}, {-1, 18}, {1, 24}
        });

        // A 9 by 9 surface patch at baseY (the centre is at baseY + 1, so -1 reaches the ground)
        // around the campfire square.
        fill(level, center.method_10069(-4, -1, -4), center.method_10069(4, -1, 4), class_2246.field_10194.method_9564());
        // These two patches share their centres with the farm and the portal remnant, whose
        // builders run later and overwrite the parts they cover.
        addGroundPatch(level, center.method_10069(-14, 0, -18), baseY, 7, class_2246.field_10253.method_9564());
        addGroundPatch(level, center.method_10069(0, 0, -24), baseY, 5, class_2246.field_10253.method_9564());
    }

    private static void buildCampfireSquare(class_3218 level, class_2338 center, int baseY) {
        // fire is centre level, baseY + 1; the block under it is set at baseY, and the four facing
        // blocks use center offsets whose y is also baseY + 1, so they sit level with the fire.
        class_2338 fire = new class_2338(center.method_10263(), baseY + 1, center.method_10260());
        set(level, fire.method_10074(), class_2246.field_10445.method_9564());
        set(level, fire, class_2246.field_17350.method_9564());
        set(level, center.method_10069(2, 0, 0), class_2246.field_10563.method_9564().method_11657(class_2510.field_11571, class_2350.field_11039));
        set(level, center.method_10069(-2, 0, 0), class_2246.field_10563.method_9564().method_11657(class_2510.field_11571, class_2350.field_11034));
        set(level, center.method_10069(0, 0, 2), class_2246.field_10563.method_9564().method_11657(class_2510.field_11571, class_2350.field_11043));
        set(level, center.method_10069(0, 0, -2), class_2246.field_10563.method_9564().method_11657(class_2510.field_11571, class_2350.field_11035));
        set(level, center.method_10069(4, 0, 3), class_2246.field_10359.method_9564());
        set(level, center.method_10069(5, 0, 3), class_2246.field_10512.method_9564());
    }

    /**
     * Lays a small well about atBase(origin): a ground patch at baseY, a rim at baseY + 1, two
     * diagonal posts of two blocks each and a cap three layers up.
     */
    private static void buildWell(class_3218 level, class_2338 origin, int baseY) {
        class_2338 c = atBase(origin, baseY);
        // The surface rectangle spans x -2 to 1 and z -1 to 2, eight by four cells in all; the
        // next writes replace single cells inside it.
        fill(level, c.method_10069(-2, -1, -1), c.method_10069(1, -1, 2), class_2246.field_10253.method_9564());
        set(level, c.method_10069(-1, -1, 0), class_2246.field_10445.method_9564());
        set(level, c.method_10069(0, -1, 0), class_2246.field_10445.method_9564());
        set(level, c.method_10069(0, -1, 0), class_2246.field_10382.method_9564());
        set(level, c.method_10069(-1, 0, -1), class_2246.field_10445.method_9564());
        set(level, c.method_10069(0, 0, -1), class_2246.field_10625.method_9564());
        set(level, c.method_10069(1, 0, 0), class_2246.field_10445.method_9564());
        set(level, c.method_10069(0, 0, 1), class_2246.field_10625.method_9564());
        set(level, c.method_10069(-1, 0, 1), class_2246.field_9989.method_9564());
        set(level, c.method_10069(-2, 0, 0), class_2246.field_10625.method_9564());
        set(level, c.method_10069(-1, 1, -1), class_2246.field_10620.method_9564());
        set(level, c.method_10069(1, 1, 1), class_2246.field_10620.method_9564());
        set(level, c.method_10069(-1, 2, -1), class_2246.field_10620.method_9564());
        set(level, c.method_10069(1, 2, 1), class_2246.field_10620.method_9564());
        // The cap covers a 5 by 3 area at y + 3, resting on the two posts whose tops are at y + 2.
        fill(level, c.method_10069(-2, 3, -1), c.method_10069(2, 3, 1), class_2246.field_10119.method_9564());
        set(level, c.method_10069(2, 0, -1), class_2246.field_16328.method_9564().method_11657(class_3708.field_16320, class_2350.field_11036));
        set(level, c.method_10069(-2, 0, 2), class_2246.field_37576.method_9564());
    }

    /**
     * Local x runs along right, local z along doorFacing with the door wall at z = halfDepth, and
     * local y is height above baseY + 1; with halfWidth 3 and halfDepth 3 the footprint is 7 by 7.
     */
    private static void buildHouse(class_3218 level, class_2338 origin, int baseY, class_2350 doorFacing, int halfWidth, int halfDepth, class_2680 roofState, HouseResident resident) {
        class_2338 c = atBase(origin, baseY);
        class_2350 right = doorFacing.method_10170();

        // Empties a box two cells wider than the footprint on every side and eight layers tall
        // before the walls go up; for a 7 by 7 house that box is 11 by 11.
        clearBox(level, local(c, right, doorFacing, -halfWidth - 2, 0, -halfDepth - 2), local(c, right, doorFacing, halfWidth + 2, 7, halfDepth + 2));
        // The floor sits at local y -1, which is the baseY ground layer, and covers the whole
        // footprint including the wall line.
        fillLocal(level, c, right, doorFacing, -halfWidth, -1, -halfDepth, halfWidth, -1, halfDepth, class_2246.field_10161.method_9564());

        for (int x = -halfWidth; x <= halfWidth; x++) {
            for (int z = -halfDepth; z <= halfDepth; z++) {
                // Only the outer ring of the footprint gets walls; a 7 by 7 footprint has 24 ring
                // cells, and the inner 5 by 5 stays open.
                boolean edge = Math.abs(x) == halfWidth || Math.abs(z) == halfDepth;
                if (!edge) {
                    continue;
                }
                for (int y = 0; y <= 2; y++) {
                    // The four corner columns take a different block from the rest of the wall,
                    // three layers high.
                    boolean corner = Math.abs(x) == halfWidth && Math.abs(z) == halfDepth;
                    var block = corner ? class_2246.field_10431 : class_2246.field_10161;
                    set(level, local(c, right, doorFacing, x, y, z), block.method_9564());
                }
            }
        }

        // The door goes in the middle of the front wall and replaces the two wall blocks there;
        // the three windows replace the centre of each other wall at height 1.
        placeDoor(level, local(c, right, doorFacing, 0, 0, halfDepth), doorFacing);
        set(level, local(c, right, doorFacing, -halfWidth, 1, 0), class_2246.field_10033.method_9564());
        set(level, local(c, right, doorFacing, halfWidth, 1, 0), class_2246.field_10033.method_9564());
        set(level, local(c, right, doorFacing, 0, 1, -halfDepth), class_2246.field_10033.method_9564());

        // Order matters: the roof lays a ring of supports at y 3, the ceiling fills the inside of
        // that ring, and the gables then write over the front and back rows of that same layer.
        buildPeakedRoof(level, c, right, doorFacing, halfWidth, halfDepth, roofState);
        buildCeiling(level, c, right, doorFacing, halfWidth, halfDepth);
        buildGables(level, c, right, doorFacing, halfWidth, halfDepth);
        decorateHouse(level, c, right, doorFacing, halfWidth, halfDepth, resident);
    }

    /**
     * Each resident's case places its own interior, but all three put the bed foot at the inner
     * back-left cell (-halfWidth + 1, -halfDepth + 1) with its head toward the front.
     */
    private static void decorateHouse(class_3218 level, class_2338 c, class_2350 right, class_2350 front, int halfWidth, int halfDepth, HouseResident resident) {
        switch (resident) {
            // With halfWidth 3 and halfDepth 3, the items at halfWidth - 1 land in local x 2, the
            // last cell inside the right wall at x 3.
            case EIL -> {
                placeBed(level, local(c, right, front, -halfWidth + 1, 0, -halfDepth + 1), front);
                set(level, local(c, right, front, halfWidth - 1, 0, -halfDepth + 1), class_2246.field_10504.method_9564());
                set(level, local(c, right, front, halfWidth - 1, 1, -halfDepth + 1), class_2246.field_10504.method_9564());
                set(level, local(c, right, front, -halfWidth + 1, 0, 1), class_2246.field_16328.method_9564().method_11657(class_3708.field_16320, front));
                set(level, local(c, right, front, halfWidth - 1, 0, 1), class_2246.field_16541.method_9564());
                set(level, local(c, right, front, 1, 0, -1), class_2246.field_10473.method_9564());
            }
            // Uses the row z = 0 for the items beside the walls, the middle row of a 7-deep house.
            case NAGI -> {
                placeBed(level, local(c, right, front, -halfWidth + 1, 0, -halfDepth + 1), front);
                set(level, local(c, right, front, halfWidth - 1, 0, -halfDepth + 1), class_2246.field_16328.method_9564().method_11657(class_3708.field_16320, front));
                set(level, local(c, right, front, halfWidth - 1, 0, 0), class_2246.field_10183.method_9564());
                set(level, local(c, right, front, -halfWidth + 1, 0, 0), class_2246.field_10354.method_9564());
                set(level, local(c, right, front, 1, 0, 1), class_2246.field_9980.method_9564());
                set(level, local(c, right, front, -1, 0, 1), class_2246.field_10512.method_9564());
            }
            // Roan's house is built with halfWidth 4, so halfWidth - 2 is local x 2 and the
            // interior spans x -3 to 3.
            case ROAN -> {
                placeBed(level, local(c, right, front, -halfWidth + 1, 0, -halfDepth + 1), front);
                set(level, local(c, right, front, halfWidth - 1, 0, -halfDepth + 1), class_2246.field_16328.method_9564().method_11657(class_3708.field_16320, front));
                set(level, local(c, right, front, halfWidth - 1, 0, 0), class_2246.field_10034.method_9564().method_11657(class_2383.field_11177, front.method_10153()));
                set(level, local(c, right, front, -halfWidth + 1, 0, 1), class_2246.field_16329.method_9564());
                set(level, local(c, right, front, halfWidth - 2, 0, 1), class_2246.field_16541.method_9564());
                set(level, local(c, right, front, 0, 0, -halfDepth + 1), class_2246.field_10591.method_9564());
            }
        }

        // Writes the four outside corner posts again after the interior; the block after it sits
        // just outside the right wall, level with the front wall.
        reinforceHouseRoofSupports(level, c, right, front, halfWidth, halfDepth);
        set(level, local(c, right, front, halfWidth + 1, 0, halfDepth), class_2246.field_16541.method_9564());
    }

    /**
     * The farm is an 11 by 9 plot at baseY; the following fill then replaces the centre column x =
     * 0 along its full length.
     */
    private static void buildFarm(class_3218 level, class_2338 origin, int baseY) {
        class_2338 c = atBase(origin, baseY);
        fill(level, c.method_10069(-5, -1, -4), c.method_10069(5, -1, 4), class_2246.field_10362.method_9564());
        // Crops are skipped over this column (the x == 0 check below), so it stays open; 10 by 9,
        // or 90, cells carry crops.
        fill(level, c.method_10069(0, -1, -4), c.method_10069(0, -1, 4), class_2246.field_10382.method_9564());
        for (int x = -5; x <= 5; x++) {
            for (int z = -4; z <= 4; z++) {
                if (x == 0) {
                    continue;
                }
                // Picks one of two crops by a diagonal pattern: x 1, z 2 gives |3| % 3 == 0 and
                // the first state, while x 1, z 0 gives the second state with its integer property
                // set to 4.
                class_2680 crop = (Math.abs(x + z) % 3 == 0)
                        ? class_2246.field_10609.method_9564()
                        : class_2246.field_10293.method_9564().method_11657(class_2302.field_10835, 4);
                set(level, c.method_10069(x, 0, z), crop);
            }
        }
        set(level, c.method_10069(-6, 0, -5), class_2246.field_17563.method_9564());
        set(level, c.method_10069(6, 0, 5), class_2246.field_10359.method_9564());
    }

    /**
     * Lays a small open shelter: three layered ground fills, eight posts, a flat roof at y 2 and a
     * few items, then clears the entrance last.
     */
    private static void buildMobShed(class_3218 level, class_2338 origin, int baseY) {
        class_2338 c = atBase(origin, baseY);
        // Fills stack from the widest down: 9 by 7, then 7 by 5 inside it, then a 3 by 3 strip at
        // the front, z -4 to -2, with each later fill replacing part of the one before.
        fill(level, c.method_10069(-4, -1, -3), c.method_10069(4, -1, 3), class_2246.field_10219.method_9564());
        fill(level, c.method_10069(-3, -1, -2), c.method_10069(3, -1, 2), class_2246.field_10253.method_9564());
        fill(level, c.method_10069(-1, -1, -4), c.method_10069(1, -1, -2), class_2246.field_10194.method_9564());

        set(level, c.method_10069(-4, 0, -2), class_2246.field_10620.method_9564());
        set(level, c.method_10069(-4, 0, 2), class_2246.field_10620.method_9564());
        set(level, c.method_10069(4, 0, 2), class_2246.field_10620.method_9564());
        set(level, c.method_10069(4, 0, -2), class_2246.field_10620.method_9564());
        set(level, c.method_10069(-3, 0, -2), class_2246.field_10431.method_9564());
        set(level, c.method_10069(3, 0, -2), class_2246.field_10431.method_9564());
        set(level, c.method_10069(-3, 0, 2), class_2246.field_10431.method_9564());
        set(level, c.method_10069(3, 0, 2), class_2246.field_10431.method_9564());
        set(level, c.method_10069(-3, 1, -2), class_2246.field_10431.method_9564());
        set(level, c.method_10069(3, 1, -2), class_2246.field_10431.method_9564());
        set(level, c.method_10069(-3, 1, 2), class_2246.field_10431.method_9564());
        set(level, c.method_10069(3, 1, 2), class_2246.field_10431.method_9564());

        // The roof is 9 by 7 at height 2; the second fill adds a 7-wide strip at z -4 that covers
        // the front ground strip.
        fill(level, c.method_10069(-4, 2, -3), c.method_10069(4, 2, 3), class_2246.field_10071.method_9564());
        fill(level, c.method_10069(-3, 2, -4), c.method_10069(3, 2, -4), class_2246.field_10071.method_9564());

        set(level, c.method_10069(-2, 0, 0), class_2246.field_10473.method_9564());
        set(level, c.method_10069(-1, 0, 0), class_2246.field_10473.method_9564());
        set(level, c.method_10069(1, 0, 1), class_2246.field_10591.method_9564());
        set(level, c.method_10069(2, 0, 1), class_2246.field_10591.method_9564());
        set(level, c.method_10069(-3, 0, 1), class_2246.field_10359.method_9564());
        set(level, c.method_10069(3, 0, 0), class_2246.field_16328.method_9564().method_11657(class_3708.field_16320, class_2350.field_11036));
        set(level, c.method_10069(2, 0, -1), class_2246.field_10034.method_9564().method_11657(class_2383.field_11177, class_2350.field_11043));
        set(level, c.method_10069(0, 0, 2), class_2246.field_27097.method_9564());
        set(level, c.method_10069(-3, 1, 1), class_2246.field_16541.method_9564());
        // Must run after the items, since it empties a 5 by 4 area (x -2 to 2, z -4 to -1) at
        // heights 0 and 1 and would take away anything placed there earlier.
        clearRestStopEntrance(level, c);
    }

    /**
     * Lays a round ground patch, then a five-block row at baseY along z 0 and a few items one
     * layer up.
     */
    private static void buildPortalRemnant(class_3218 level, class_2338 origin, int baseY) {
        class_2338 c = atBase(origin, baseY);
        // c has the same x and z as origin, and addGroundPatch uses only those two plus baseY, so
        // the patch is centred on the remnant.
        addGroundPatch(level, c, baseY, 5, class_2246.field_28685.method_9564());
        set(level, c.method_10069(-3, -1, 0), class_2246.field_37576.method_9564());
        set(level, c.method_10069(-2, -1, -1), class_2246.field_10253.method_9564());
        set(level, c.method_10069(2, -1, 1), class_2246.field_10253.method_9564());
        set(level, c.method_10069(3, -1, 0), class_2246.field_28685.method_9564());

        set(level, c.method_10069(-2, -1, 0), class_2246.field_22423.method_9564());
        set(level, c.method_10069(-1, -1, 0), class_2246.field_10540.method_9564());
        set(level, c.method_10069(0, -1, 0), class_2246.field_27159.method_9564());
        set(level, c.method_10069(1, -1, 0), class_2246.field_22423.method_9564());
        set(level, c.method_10069(2, -1, 0), class_2246.field_10540.method_9564());

        set(level, c.method_10069(-1, 0, 0), class_2246.field_10510.method_9564());
        set(level, c.method_10069(0, 0, -1), class_2246.field_10510.method_9564());
        set(level, c.method_10069(1, 0, 1), class_2246.field_10510.method_9564());
        set(level, c.method_10069(0, 0, 0), class_2246.field_10399.method_9564());
        set(level, c.method_10069(-3, 0, -1), class_2246.field_9989.method_9564());
        set(level, c.method_10069(3, 0, 1), class_2246.field_10445.method_9564());
    }

    /**
     * Fences stand at baseY + 1, one layer above the path surface.
     */
    private static void buildFences(class_3218 level, class_2338 center, int baseY) {
        class_2338 c = atBase(center, baseY);
        for (int x = -24; x <= 24; x++) {
            // Leaves a 7-cell gap, x -3 to 3, in the row at z -28 so that the north path, which
            // ends near x 0, passes through it; the row keeps 42 posts.
            if (Math.abs(x) > 3) {
                set(level, c.method_10069(x, 0, -28), class_2246.field_10620.method_9564());
            }
        }
        // A 17-post line at x 25 spanning z -8 to 8, just past the east path's last point at (24,
        // 2).
        for (int z = -8; z <= 8; z++) {
            set(level, c.method_10069(25, 0, z), class_2246.field_10620.method_9564());
        }
    }

    /**
     * Points are (x, z) offsets from center; each pair of neighbours is joined by a straight line
     * and stamped with a brush at baseY, so an array of n points draws n - 1 segments and fewer
     * than two points draws nothing.
     */
    private static void drawPath(class_3218 level, class_2338 center, int baseY, int[][] points) {
        for (int i = 0; i < points.length - 1; i++) {
            int x0 = points[i][0];
            int z0 = points[i][1];
            int x1 = points[i + 1][0];
            int z1 = points[i + 1][1];
            // Uses the larger axis distance as the step count so that no cell is skipped along the
            // longer axis; from (-24, 0) to (-16, -1) that is 8 steps.
            int steps = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
            for (int step = 0; step <= steps; step++) {
                // Step 4 of that segment gives x = -20 and z = Math.round(-0.5f) = 0; two equal
                // neighbouring points make steps 0, and the 0 / 0f NaN rounds to 0, so one brush
                // is stamped at the point.
                int x = x0 + Math.round((x1 - x0) * step / (float) steps);
                int z = z0 + Math.round((z1 - z0) * step / (float) steps);
                for (int ox = -2; ox <= 2; ox++) {
                    for (int oz = -2; oz <= 2; oz++) {
                        // The 5 by 5 brush drops only its four corners, where |ox| + |oz| = 4, and
                        // keeps 21 cells.
                        if (Math.abs(ox) + Math.abs(oz) <= 3) {
                            // Mixes in a second surface where |11x + 7z| is a multiple of 19,
                            // counted on the absolute offsets from center, so the pattern stays
                            // the same where brushes overlap.
                            class_2680 path = Math.abs((x + ox) * 11 + (z + oz) * 7) % 19 == 0
                                    ? class_2246.field_10253.method_9564()
                                    : class_2246.field_10194.method_9564();
                            set(level, new class_2338(center.method_10263() + x + ox, baseY, center.method_10260() + z + oz), path);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses only center's x and z and writes at baseY, so the y of center does not matter.
     */
    private static void addGroundPatch(class_3218 level, class_2338 center, int baseY, int radius, class_2680 state) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Keeps cells inside the disc, edge included, but skips those where |13dx + 5dz|
                // is a multiple of 4; the middle (0, 0) and (1, -1), where 13 - 5 = 8, are both
                // skipped.
                if (dx * dx + dz * dz <= radius * radius && Math.abs(dx * 13 + dz * 5) % 4 != 0) {
                    set(level, new class_2338(center.method_10263() + dx, baseY, center.method_10260() + dz), state);
                }
            }
        }
    }

    /**
     * Resets the ground under the entrance and empties two layers above it, so the way in stays
     * open whatever earlier steps placed there.
     */
    private static void clearRestStopEntrance(class_3218 level, class_2338 c) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -4; z <= -1; z++) {
                set(level, c.method_10069(x, -1, z), class_2246.field_10194.method_9564());
                for (int y = 0; y <= 1; y++) {
                    set(level, c.method_10069(x, y, z), class_2246.field_10124.method_9564());
                }
            }
        }
    }

    /**
     * Writes both halves of the door with the same facing; they differ only in their half
     * property, with the upper one placed one block above lowerPos.
     */
    private static void placeDoor(class_3218 level, class_2338 lowerPos, class_2350 facing) {
        class_2680 lower = class_2246.field_10149.method_9564().method_11657(class_2323.field_10938, facing).method_11657(class_2323.field_10946, class_2756.field_12607);
        class_2680 upper = class_2246.field_10149.method_9564().method_11657(class_2323.field_10938, facing).method_11657(class_2323.field_10946, class_2756.field_12609);
        set(level, lowerPos, lower);
        set(level, lowerPos.method_10084(), upper);
    }

    /**
     * The head goes one cell from the foot toward facing, so the bed needs two free cells in that
     * direction.
     */
    private static void placeBed(class_3218 level, class_2338 footPos, class_2350 facing) {
        class_2338 headPos = footPos.method_10093(facing);
        set(level, footPos, class_2246.field_10124.method_9564());
        set(level, headPos, class_2246.field_10124.method_9564());
        set(level, footPos.method_10074(), class_2246.field_10161.method_9564());
        set(level, headPos.method_10074(), class_2246.field_10161.method_9564());
        // Foot and head differ only in their part property; both cells are emptied and floored
        // beforehand, then these two states are written.
        class_2680 foot = class_2246.field_10120.method_9564().method_11657(class_2244.field_11177, facing).method_11657(class_2244.field_9967, class_2742.field_12557);
        class_2680 head = class_2246.field_10120.method_9564().method_11657(class_2244.field_11177, facing).method_11657(class_2244.field_9967, class_2742.field_12560);
        set(level, footPos, foot);
        set(level, headPos, head);
    }

    /**
     * Each layer moves both roof slopes one cell inward and one cell up from an overhang at
     * ±(halfWidth + 1) and y 3; when they meet at x 0, a single ridge block is laid.
     */
    private static void buildPeakedRoof(class_3218 level, class_2338 center, class_2350 right, class_2350 front, int halfWidth, int halfDepth, class_2680 roofState) {
        addRoofSupports(level, center, right, front, halfWidth, halfDepth);
        // With halfWidth 3, layers 0 to 4 give slopes at x ±4, ±3, ±2, ±1 and heights 3 to 6, then
        // the ridge at x 0, y 7; halfWidth 4 tops out at y 8.
        for (int layer = 0; layer <= halfWidth + 1; layer++) {
            int leftX = -halfWidth - 1 + layer;
            int rightX = halfWidth + 1 - layer;
            int y = 3 + layer;
            // The roof runs one cell past the front and back walls on each end.
            for (int z = -halfDepth - 1; z <= halfDepth + 1; z++) {
                if (leftX < rightX) {
                    set(level, local(center, right, front, leftX, y, z), roofState.method_11657(class_2510.field_11571, right));
                    set(level, local(center, right, front, rightX, y, z), roofState.method_11657(class_2510.field_11571, right.method_10153()));
                } else {
                    set(level, local(center, right, front, 0, y, z), class_2246.field_10071.method_9564());
                }
            }
        }
        set(level, local(center, right, front, -halfWidth - 1, 2, -halfDepth - 1), class_2246.field_10620.method_9564());
        set(level, local(center, right, front, halfWidth + 1, 2, halfDepth + 1), class_2246.field_10620.method_9564());
    }

    private static void buildCeiling(class_3218 level, class_2338 center, class_2350 right, class_2350 front, int halfWidth, int halfDepth) {
        fillLocal(level, center, right, front, -halfWidth + 1, 3, -halfDepth + 1, halfWidth - 1, 3, halfDepth - 1, class_2246.field_10161.method_9564());
    }

    /**
     * Fills the triangle under the roof on the front and back wall planes; each row up is one cell
     * narrower on each side, so at halfWidth 3 the rows span 7, 5, 3 and 1 cells, one cell inside
     * the roof slope above them.
     */
    private static void buildGables(class_3218 level, class_2338 center, class_2350 right, class_2350 front, int halfWidth, int halfDepth) {
        for (int z : new int[]{-halfDepth, halfDepth}) {
            for (int y = 3; y <= halfWidth + 3; y++) {
                int inset = y - 3;
                int minX = -halfWidth + inset;
                int maxX = halfWidth - inset;
                for (int x = minX; x <= maxX; x++) {
                    var block = x == minX || x == maxX ? class_2246.field_10431 : class_2246.field_10161;
                    set(level, local(center, right, front, x, y, z), block.method_9564());
                }
            }
        }
    }

    /**
     * The ring at y 3 sits right over the walls; the four posts stand one cell outside each
     * corner, three layers high, under the roof's overhang.
     */
    private static void addRoofSupports(class_3218 level, class_2338 center, class_2350 right, class_2350 front, int halfWidth, int halfDepth) {
        for (int x = -halfWidth; x <= halfWidth; x++) {
            set(level, local(center, right, front, x, 3, -halfDepth), class_2246.field_10431.method_9564());
            set(level, local(center, right, front, x, 3, halfDepth), class_2246.field_10431.method_9564());
        }
        for (int z = -halfDepth; z <= halfDepth; z++) {
            set(level, local(center, right, front, -halfWidth, 3, z), class_2246.field_10431.method_9564());
            set(level, local(center, right, front, halfWidth, 3, z), class_2246.field_10431.method_9564());
        }

        int[][] supportCorners = {
                {-halfWidth - 1, -halfDepth - 1},
                {halfWidth + 1, -halfDepth - 1},
                {-halfWidth - 1, halfDepth + 1},
                {halfWidth + 1, halfDepth + 1}
        };
        for (int[] corner : supportCorners) {
            for (int y = 0; y <= 2; y++) {
                set(level, local(center, right, front, corner[0], y, corner[1]), class_2246.field_10620.method_9564());
            }
        }
    }

    private static void reinforceHouseRoofSupports(class_3218 level, class_2338 center, class_2350 right, class_2350 front, int halfWidth, int halfDepth) {
        int[][] supportCorners = {
                {-halfWidth - 1, -halfDepth - 1},
                {halfWidth + 1, -halfDepth - 1},
                {-halfWidth - 1, halfDepth + 1},
                {halfWidth + 1, halfDepth + 1}
        };
        for (int[] corner : supportCorners) {
            for (int y = 0; y <= 2; y++) {
                set(level, local(center, right, front, corner[0], y, corner[1]), class_2246.field_10620.method_9564());
            }
        }
    }

    /**
     * Ranges are inclusive and, unlike fill, are not swapped, so a min greater than its max places
     * nothing, for instance a ceiling with halfWidth 0.
     */
    private static void fillLocal(class_3218 level, class_2338 center, class_2350 right, class_2350 front, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, class_2680 state) {
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    set(level, local(center, right, front, x, y, z), state);
                }
            }
        }
    }

    /**
     * Moves rightOffset along right and forward along front, then up. Passing the same numbers with a
     * different front gives the rotated position.
     */
    private static class_2338 local(class_2338 center, class_2350 right, class_2350 front, int rightOffset, int up, int forward) {
        // Negative offsets move against right or front; because the moves add up, their order
        // makes no difference to the result.
        return center.method_10079(right, rightOffset).method_10079(front, forward).method_10086(up);
    }

    private static class_2338 atBase(class_2338 pos, int baseY) {
        // Drops pos's own y and uses the layer just above the ground, so builders can pass offsets
        // with y 0.
        return new class_2338(pos.method_10263(), baseY + 1, pos.method_10260());
    }

    private static void clearBox(class_3218 level, class_2338 from, class_2338 to) {
        // Empties with the same state that prepareVillageGround uses to open up the columns above
        // the ground.
        fill(level, from, to, class_2246.field_10124.method_9564());
    }

    private static void fill(class_3218 level, class_2338 from, class_2338 to, class_2680 state) {
        // Sorts each axis so that the two corners can come in any order; the box is inclusive, and
        // two equal corners fill one cell.
        int minX = Math.min(from.method_10263(), to.method_10263());
        int minY = Math.min(from.method_10264(), to.method_10264());
        int minZ = Math.min(from.method_10260(), to.method_10260());
        int maxX = Math.max(from.method_10263(), to.method_10263());
        int maxY = Math.max(from.method_10264(), to.method_10264());
        int maxZ = Math.max(from.method_10260(), to.method_10260());
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    set(level, new class_2338(x, y, z), state);
                }
            }
        }
    }

    private static void set(class_3218 level, class_2338 pos, class_2680 state) {
        // Every placement in this class passes the same flag value, so a change here affects all
        // structures at once.
        level.method_8652(pos, state, 3);
    }
}
