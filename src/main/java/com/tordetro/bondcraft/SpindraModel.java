/*
 * Maps every SpindraEntity to the bc_017 geometry, texture and animation files under the bondcraft
 * namespace for GeckoLib.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class SpindraModel extends GeoModel<SpindraEntity> {
    @Override
    public class_2960 getModelResource(SpindraEntity animatable) {
        // A fresh identifier is built on each call, and the entity argument is never read.
        return new class_2960("bondcraft", "geo/bc_017.geo.json");
    }

    @Override
    public class_2960 getTextureResource(SpindraEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_017.png");
    }

    @Override
    public class_2960 getAnimationResource(SpindraEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_017_model.animation.json");
    }
}
