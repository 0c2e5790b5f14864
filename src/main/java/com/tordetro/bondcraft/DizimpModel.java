/*
 * Gives GeckoLib the geometry, texture and animation locations for DizimpEntity. Each one is a new
 * bondcraft-namespace identifier for the bc_016 assets, built on every call and the same for every
 * entity.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class DizimpModel extends GeoModel<DizimpEntity> {

    @Override
    public class_2960 getModelResource(DizimpEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_016.geo.json");
    }

    @Override
    public class_2960 getTextureResource(DizimpEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_016.png");
    }

    @Override
    public class_2960 getAnimationResource(DizimpEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_016_model.animation.json");
    }
}
