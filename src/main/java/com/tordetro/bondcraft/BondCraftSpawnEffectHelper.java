/*
 * Plays a particle burst around an untamed, ownerless bond mob when it appears in the wild.
 * playWildNaturalSpawnEffect filters by spawn type and forwards to playWildSpawnEffect. That
 * method checks eligibility, resolves the mob class, and derives particle counts and a radius from
 * the class before running two particle loops on the given level. The class lookups are exhaustive
 * switch expressions, so adding a BondMobClass constant stops compilation until each of the three
 * lookups gets a case.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1309;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5819;

public final class BondCraftSpawnEffectHelper {
    private BondCraftSpawnEffectHelper() {
    }

    /**
     * Eligibility is checked first, so tamed or owned mobs and entity types without spawn data get
     * no effect whatever class is passed.
     */
    public static void playWildSpawnEffect(class_3218 level, class_1309 entity, BondMobClass className) {
        if (!isEligibleWildBondMob(entity)) {
            return;
        }

        BondMobClass resolvedClassName = className;

        // A null class argument falls back to the entity's own BondMobInfo class; with neither, no
        // particles are drawn.
        if (resolvedClassName == null
                && entity instanceof BondMobInfo bondMobInfo) {
            resolvedClassName = bondMobInfo.bondcraft$getMobClass();
        }

        if (resolvedClassName == null) {
            return;
        }

        // AWAKENED and RAID give zero for both counts, so both loops are skipped and those classes
        // show nothing.
        int portalCount = getPortalParticleCount(resolvedClassName);
        int witchCount = getWitchParticleCount(resolvedClassName);
        double radius = getEffectRadius(resolvedClassName, entity);
        // Height has a 0.7 floor so very short mobs still get a visible vertical spread.
        double height = Math.max(0.7D, entity.method_17682());
        class_5819 random = entity.method_6051();

        for (int i = 0; i < portalCount; i++) {
            double angle = random.method_43058() * Math.PI * 2.0D;
            // Distance is radius times 0.25 plus 0.75 of a random factor, keeping points off the
            // center; e.g. factor 0.5 on radius 1.5 gives 1.5 × 0.625 = 0.9375.
            double distance = radius * (0.25D + random.method_43058() * 0.75D);
            double x = entity.method_23317() + Math.cos(angle) * distance;
            double y = entity.method_23318() + random.method_43058() * height;
            double z = entity.method_23321() + Math.sin(angle) * distance;

            // Horizontal velocity is 8% of the offset back toward the entity's coordinates, so
            // particles drift inward; an offset of 1.0 gives 0.08.
            double velocityX = (entity.method_23317() - x) * 0.08D;
            double velocityY = 0.01D + random.method_43058() * 0.03D;
            double velocityZ = (entity.method_23321() - z) * 0.08D;

            level.method_14199(
                    class_2398.field_23190,
                    x,
                    y,
                    z,
                    0,
                    velocityX,
                    velocityY,
                    velocityZ,
                    1.0D
            );
        }

        for (int i = 0; i < witchCount; i++) {
            // X and Z are offset by (random − 0.5) × radius, a square of side radius centered on
            // the entity, and Y sits in a band starting at 35% of height.
            double x = entity.method_23317() + (random.method_43058() - 0.5D) * radius;
            double y = entity.method_23318() + height * (0.35D + random.method_43058() * 0.45D);
            double z = entity.method_23321() + (random.method_43058() - 0.5D) * radius;

            level.method_14199(
                    class_2398.field_11249,
                    x,
                    y,
                    z,
                    0,
                    0.0D,
                    0.015D,
                    0.0D,
                    1.0D
            );
        }
    }

    /**
     * Requires spawn data for the entity's method_5864 type and a BondTameable that is neither
     * tamed nor owned; any other entity is ineligible.
     */
    private static boolean isEligibleWildBondMob(class_1309 entity) {
        if (BondCraftSpawnRules.getSpawnData(entity.method_5864()) == null) {
            return false;
        }

        if (entity instanceof BondTameable bondTameable) {
            return !bondTameable.bondcraft$isTamed()
                    && bondTameable.bondcraft$getOwnerUuid() == null;
        }

        return false;
    }

    /**
     * Only the two spawn-type constants accepted by isNaturalSpawnType trigger the effect, and
     * only for BondMobInfo entities.
     */
    public static void playWildNaturalSpawnEffect(class_3218 level, class_1309 entity, class_3730 spawnType) {
        if (!isNaturalSpawnType(spawnType)) {
            return;
        }

        if (entity instanceof BondMobInfo bondMobInfo) {
            playWildSpawnEffect(level, entity, bondMobInfo.bondcraft$getMobClass());
        }
    }

    private static boolean isNaturalSpawnType(class_3730 spawnType) {
        return spawnType == class_3730.field_16459
                || spawnType == class_3730.field_16472;
    }

    private static int getPortalParticleCount(BondMobClass className) {
        return switch (className) {
            case LOWER -> 10;
            case MEDIUM -> 16;
            case UPPER -> 16;
            case MEDIUM_BOSS -> 30;
            case LARGE_BOSS -> 52;
            case AWAKENED -> 0;
            case RAID -> 0;
        };
    }

    private static int getWitchParticleCount(BondMobClass className) {
        return switch (className) {
            case LOWER -> 1;
            case MEDIUM -> 2;
            case UPPER -> 2;
            case MEDIUM_BOSS -> 4;
            case LARGE_BOSS -> 6;
            case AWAKENED -> 0;
            case RAID -> 0;
        };
    }

    private static double getEffectRadius(BondMobClass className, class_1309 entity) {
        // Base radius is method_17681() × 0.75 with a 0.6 floor, then widened by class; e.g. 2.0
        // gives 1.5, which LARGE_BOSS makes 2.15, while 0.6 gives 0.45, raised to 0.6.
        double baseRadius = Math.max(0.6D, entity.method_17681() * 0.75D);

        return switch (className) {
            case LOWER -> baseRadius;
            case MEDIUM -> baseRadius + 0.15D;
            case UPPER -> baseRadius + 0.15D;
            case MEDIUM_BOSS -> baseRadius + 0.35D;
            case LARGE_BOSS -> baseRadius + 0.65D;
            case AWAKENED -> baseRadius;
            case RAID -> baseRadius;
        };
    }
}
