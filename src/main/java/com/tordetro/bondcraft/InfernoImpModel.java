/*
 * Maps every InfernoImpEntity, whatever its state, to the same bc_018 geometry, texture and
 * animation paths in the bondcraft namespace.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class InfernoImpModel extends GeoModel<InfernoImpEntity> {
    @Override
    public class_2960 getModelResource(InfernoImpEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_018.geo.json");
    }

    @Override
    public class_2960 getTextureResource(InfernoImpEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_018.png");
    }

    @Override
    public class_2960 getAnimationResource(InfernoImpEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_018_model.animation.json");
    }
}
