/*
 * Maps every ScarvaEntity to the bc_011 geometry, texture and animation files in the bondcraft
 * namespace for GeckoLib.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class ScarvaModel extends GeoModel<ScarvaEntity> {
    @Override
    public class_2960 getModelResource(ScarvaEntity animatable) {
        // Each getter returns a fresh identifier and never reads the entity.
        return new class_2960("bondcraft", "geo/bc_011.geo.json");
    }

    @Override
    public class_2960 getTextureResource(ScarvaEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_011.png");
    }

    @Override
    public class_2960 getAnimationResource(ScarvaEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_011_model.animation.json");
    }
}
