/*
 * Maps every LithragonEntity, whatever its state, to the same bc_003 geometry, texture and
 * animation paths in the bondcraft namespace.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class LithragonModel extends GeoModel<LithragonEntity> {
    @Override
    public class_2960 getModelResource(LithragonEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_003.geo.json");
    }

    @Override
    public class_2960 getTextureResource(LithragonEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_003.png");
    }

    @Override
    public class_2960 getAnimationResource(LithragonEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_003_model.animation.json");
    }
}
