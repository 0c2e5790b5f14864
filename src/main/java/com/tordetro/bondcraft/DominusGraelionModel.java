/*
 * Gives GeckoLib the geometry, texture and animation locations for DominusGraelionEntity. Each one
 * is a new bondcraft-namespace identifier for the bc_021 assets, built on every call and the same
 * for every entity.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class DominusGraelionModel extends GeoModel<DominusGraelionEntity> {

    @Override
    public class_2960 getModelResource(DominusGraelionEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_021.geo.json");
    }

    @Override
    public class_2960 getTextureResource(DominusGraelionEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_021.png");
    }

    @Override
    public class_2960 getAnimationResource(DominusGraelionEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_021_model.animation.json");
    }
}
