/*
 * Points GeckoLib at the bc_033 geometry, texture and animation files in the bondcraft namespace.
 * Each method returns the same path whatever animatable it is given, so every
 * ArcaneArmamentAegisEntity shares one model.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class ArcaneArmamentAegisModel extends GeoModel<ArcaneArmamentAegisEntity> {
    @Override
    public class_2960 getModelResource(ArcaneArmamentAegisEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_033.geo.json");
    }

    @Override
    public class_2960 getTextureResource(ArcaneArmamentAegisEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_033.png");
    }

    @Override
    public class_2960 getAnimationResource(ArcaneArmamentAegisEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_033_model.animation.json");
    }
}
