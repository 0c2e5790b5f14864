/*
 * Maps every LithragonColossusEntity, whatever its state, to the same bc_005 geometry, texture and
 * animation paths in the bondcraft namespace.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class LithragonColossusModel extends GeoModel<LithragonColossusEntity> {
    @Override
    public class_2960 getModelResource(LithragonColossusEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_005.geo.json");
    }

    @Override
    public class_2960 getTextureResource(LithragonColossusEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_005.png");
    }

    @Override
    public class_2960 getAnimationResource(LithragonColossusEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_005_model.animation.json");
    }
}
