/*
 * Gives GeckoLib the geometry, texture and animation locations for DominusVoldisEntity. Each one
 * is a new bondcraft-namespace identifier for the bc_042 assets, built on every call and the same
 * for every entity.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class DominusVoldisModel extends GeoModel<DominusVoldisEntity> {
    @Override
    public class_2960 getModelResource(DominusVoldisEntity entity) {
        return new class_2960("bondcraft", "geo/bc_042.geo.json");
    }

    @Override
    public class_2960 getTextureResource(DominusVoldisEntity entity) {
        return new class_2960("bondcraft", "textures/entity/bc_042.png");
    }

    @Override
    public class_2960 getAnimationResource(DominusVoldisEntity entity) {
        return new class_2960("bondcraft", "animations/bc_042_model.animation.json");
    }
}
