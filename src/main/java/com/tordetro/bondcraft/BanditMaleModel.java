/*
 * Points GeckoLib at the bc_031 geometry, texture and animation files in the bondcraft namespace.
 * Each method returns the same path whatever animatable it is given, so every BanditMaleEntity
 * shares one model.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class BanditMaleModel extends GeoModel<BanditMaleEntity> {
    @Override
    public class_2960 getModelResource(BanditMaleEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_031.geo.json");
    }

    @Override
    public class_2960 getTextureResource(BanditMaleEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_031.png");
    }

    @Override
    public class_2960 getAnimationResource(BanditMaleEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_031_model.animation.json");
    }
}
