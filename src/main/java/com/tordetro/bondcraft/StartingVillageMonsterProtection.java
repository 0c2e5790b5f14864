/*
 * Keeps hostile mobs out of the placed starting village in the world whose key is
 * class_1937.field_25179. Entities are checked when they load, and on every 100th end-of-tick of
 * that world a sweep removes mobs already inside the village. Both paths use the same removal
 * rule, which reads the village center from StartingVillageSavedData on each call.
 */
package com.tordetro.bondcraft;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

public final class StartingVillageMonsterProtection {

    private static final int PROTECTION_RADIUS = 48;
    private static final int CLEANUP_INTERVAL_TICKS = 100;

    /**
     * A single static counter shared by every registered tick callback; it counts ticks only of
     * the field_25179 world.
     */
    private static int cleanupTickCounter;

    private StartingVillageMonsterProtection() {
    }

    public static void register() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // On load the check uses only the entity's XZ distance, so there is no height limit
            // here.
            if (shouldRemoveFromStartingVillage(world, entity)) {
                entity.method_31472();
            }
        });

        ServerTickEvents.END_WORLD_TICK.register(level -> {
            if (level.method_27983() != class_1937.field_25179) {
                return;
            }

            cleanupTickCounter++;
            if (cleanupTickCounter < CLEANUP_INTERVAL_TICKS) {
                return;
            }

            cleanupTickCounter = 0;
            removeUnsafeMobsInsideVillage(level);
        });
    }

    public static void removeUnsafeMobsInsideVillage(class_3218 level) {
        StartingVillageSavedData data = StartingVillageSavedData.get(level);
        if (!data.isPlaced() || data.getCenterPos() == null) {
            return;
        }

        class_2338 center = data.getCenterPos();
        // The box reaches 48 blocks in every direction, so the sweep covers only mobs within 48
        // blocks vertically, and shouldRemoveFromStartingVillage then trims the box's corners down
        // to the horizontal circle.
        class_238 area = new class_238(center).method_1009(PROTECTION_RADIUS, PROTECTION_RADIUS, PROTECTION_RADIUS);
        for (class_1308 mob : level.method_8390(class_1308.class, area, candidate -> {
            return shouldRemoveFromStartingVillage(level, candidate);
        })) {
            mob.method_31472();
        }
    }

    /**
     * Vanilla monsters are removed unless they are a class_1308 for which method_5947 returns
     * true. Other entities are removed only if they are wild Bondcraft spawns.
     */
    private static boolean shouldRemoveFromStartingVillage(class_3218 level, class_1297 entity) {
        if (level.method_27983() != class_1937.field_25179 || !isInsideStartingVillage(level, entity.method_24515())) {
            return false;
        }

        if (isVanillaMonster(entity)) {
            return !(entity instanceof class_1308 mob) || !mob.method_5947();
        }

        return isWildBondSpawnMob(entity);
    }

    private static boolean isVanillaMonster(class_1297 entity) {
        class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
        return "minecraft".equals(id.method_12836())
                && entity.method_5864().method_5891() == class_1311.field_6302;
    }

    /**
     * A mob counts as a wild spawn only if BondCraftSpawnRules has spawn data for its type, it is
     * not a starting-village ambient robot, and it is not tamed.
     */
    private static boolean isWildBondSpawnMob(class_1297 entity) {
        if (!(entity instanceof class_1308)) {
            return false;
        }

        if (BondCraftSpawnRules.getSpawnData(entity.method_5864()) == null) {
            return false;
        }

        if (entity instanceof SmileRobotType1Entity robot && robot.isStartingVillageAmbientMob()) {
            return false;
        }

        if (entity instanceof BondTameable tameable && tameable.bondcraft$isTamed()) {
            return false;
        }

        return true;
    }

    private static boolean isInsideStartingVillage(class_3218 level, class_2338 pos) {
        StartingVillageSavedData data = StartingVillageSavedData.get(level);
        if (!data.isPlaced() || data.getCenterPos() == null) {
            return false;
        }

        class_2338 center = data.getCenterPos();
        // The two +0.5 terms cancel, so this is a plain squared block distance in XZ, compared
        // against 48² = 2304.
        double dx = pos.method_10263() + 0.5 - (center.method_10263() + 0.5);
        double dz = pos.method_10260() + 0.5 - (center.method_10260() + 0.5);
        return dx * dx + dz * dz <= PROTECTION_RADIUS * PROTECTION_RADIUS;
    }
}
