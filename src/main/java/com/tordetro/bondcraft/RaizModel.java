/*
 * GeckoLib model for RaizEntity that returns fixed bondcraft resource paths for geometry, texture
 * and animation, ignoring the entity passed in, so every Raiz uses the same asset set.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class RaizModel extends GeoModel<RaizEntity> {

    @Override
    public class_2960 getModelResource(RaizEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_026.geo.json");
    }

    @Override
    public class_2960 getTextureResource(RaizEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_026.png");
    }

    @Override
    public class_2960 getAnimationResource(RaizEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_026_model.animation.json");
    }
}
