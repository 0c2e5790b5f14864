/*
 * Points GeckoLib at the bc_036 geometry, texture and animation files in the bondcraft namespace.
 * Each method returns the same path whatever animatable it is given, so every
 * ArcaneArmamentGladiusEntity shares one model.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class ArcaneArmamentGladiusModel extends GeoModel<ArcaneArmamentGladiusEntity> {
    @Override
    public class_2960 getModelResource(ArcaneArmamentGladiusEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_036.geo.json");
    }

    @Override
    public class_2960 getTextureResource(ArcaneArmamentGladiusEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_036.png");
    }

    @Override
    public class_2960 getAnimationResource(ArcaneArmamentGladiusEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_036_model.animation.json");
    }
}
