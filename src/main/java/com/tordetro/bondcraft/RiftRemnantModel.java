/*
 * Gives GeckoLib fixed bondcraft geometry, texture and animation paths, the same for every
 * instance. The animation file must hold the BC_034 animations the entity's controller requests by
 * name.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class RiftRemnantModel extends GeoModel<RiftRemnantEntity> {

    @Override
    public class_2960 getModelResource(RiftRemnantEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_034.geo.json");
    }

    @Override
    public class_2960 getTextureResource(RiftRemnantEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_034.png");
    }

    @Override
    public class_2960 getAnimationResource(RiftRemnantEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_034_model.animation.json");
    }
}
