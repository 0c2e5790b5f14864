/*
 * Points GeckoLib at the bc_041 geometry, texture and animation files in the bondcraft namespace.
 * Each method returns the same path whatever animatable it is given, so every
 * ArcaneKnightNoelEntity shares one model.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class ArcaneKnightNoelModel extends GeoModel<ArcaneKnightNoelEntity> {
    @Override
    public class_2960 getModelResource(ArcaneKnightNoelEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_041.geo.json");
    }

    @Override
    public class_2960 getTextureResource(ArcaneKnightNoelEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_041.png");
    }

    @Override
    public class_2960 getAnimationResource(ArcaneKnightNoelEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_041_model.animation.json");
    }
}
