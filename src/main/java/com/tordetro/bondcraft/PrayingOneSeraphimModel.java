/*
 * Points GeckoLib at the geometry, texture and animation files under the "bondcraft" namespace,
 * returning the same paths for every entity instance because the argument is never read.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class PrayingOneSeraphimModel extends GeoModel<PrayingOneSeraphimEntity> {
    @Override
    public class_2960 getModelResource(PrayingOneSeraphimEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_030.geo.json");
    }

    @Override
    public class_2960 getTextureResource(PrayingOneSeraphimEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_030.png");
    }

    @Override
    public class_2960 getAnimationResource(PrayingOneSeraphimEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_030_model.animation.json");
    }
}
