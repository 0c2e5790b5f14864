/*
 * Tells GeckoLib to load the bc_015 geometry, texture and animation files in the bondcraft
 * namespace for SoulRiderKharonEntity.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class SoulRiderKharonModel extends GeoModel<SoulRiderKharonEntity> {
    @Override
    public class_2960 getModelResource(SoulRiderKharonEntity animatable) {
        // The argument is ignored, so every instance uses the same three files.
        return new class_2960("bondcraft", "geo/bc_015.geo.json");
    }

    @Override
    public class_2960 getTextureResource(SoulRiderKharonEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_015.png");
    }

    @Override
    public class_2960 getAnimationResource(SoulRiderKharonEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_015_model.animation.json");
    }
}
