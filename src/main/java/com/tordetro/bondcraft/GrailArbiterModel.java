/*
 * Gives GeckoLib the geometry, texture and animation locations for GrailArbiterEntity. Each one is
 * a new bondcraft-namespace identifier for the bc_010 assets, built on every call and the same for
 * every entity.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class GrailArbiterModel extends GeoModel<GrailArbiterEntity> {

    @Override
    public class_2960 getModelResource(GrailArbiterEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_010.geo.json");
    }

    @Override
    public class_2960 getTextureResource(GrailArbiterEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_010.png");
    }

    @Override
    public class_2960 getAnimationResource(GrailArbiterEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_010_model.animation.json");
    }
}
