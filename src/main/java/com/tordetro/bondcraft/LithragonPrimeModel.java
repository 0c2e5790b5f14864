/*
 * Maps every LithragonPrimeEntity, whatever its state, to the same bc_004 geometry, texture and
 * animation paths in the bondcraft namespace.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class LithragonPrimeModel extends GeoModel<LithragonPrimeEntity> {
    @Override
    public class_2960 getModelResource(LithragonPrimeEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_004.geo.json");
    }

    @Override
    public class_2960 getTextureResource(LithragonPrimeEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_004.png");
    }

    @Override
    public class_2960 getAnimationResource(LithragonPrimeEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_004_model.animation.json");
    }
}
