/*
 * Gives GeckoLib the geometry, texture and animation locations for CarvasEntity. Each one is a new
 * bondcraft-namespace identifier for the bc_024 assets, built on every call and the same for every
 * entity.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class CarvasModel extends GeoModel<CarvasEntity> {

    @Override
    public class_2960 getModelResource(CarvasEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_024.geo.json");
    }

    @Override
    public class_2960 getTextureResource(CarvasEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_024.png");
    }

    @Override
    public class_2960 getAnimationResource(CarvasEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_024_model.animation.json");
    }
}
