/*
 * Gives GeckoLib the geometry, texture and animation locations for CreeaterEntity. Each one is a
 * new bondcraft-namespace identifier for the bc_023 assets, built on every call and the same for
 * every entity.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class CreeaterModel extends GeoModel<CreeaterEntity> {

    @Override
    public class_2960 getModelResource(CreeaterEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_023.geo.json");
    }

    @Override
    public class_2960 getTextureResource(CreeaterEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_023.png");
    }

    @Override
    public class_2960 getAnimationResource(CreeaterEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_023_model.animation.json");
    }
}
