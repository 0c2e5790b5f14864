/*
 * Points GeckoLib at the bc_032 geometry, texture and animation files in the bondcraft namespace
 * for every SandSlimeEntity.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class SandSlimeModel extends GeoModel<SandSlimeEntity> {
    @Override
    public class_2960 getModelResource(SandSlimeEntity animatable) {
        // Each of the three getters ignores the entity, so all sand slimes share these files.
        return new class_2960("bondcraft", "geo/bc_032.geo.json");
    }

    @Override
    public class_2960 getTextureResource(SandSlimeEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_032.png");
    }

    @Override
    public class_2960 getAnimationResource(SandSlimeEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_032_model.animation.json");
    }
}
