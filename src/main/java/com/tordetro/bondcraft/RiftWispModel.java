/*
 * Maps the wisp to its GeckoLib geometry, texture and animation files in the bondcraft namespace,
 * and returns the same three for every instance.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class RiftWispModel extends GeoModel<RiftWispEntity> {
    @Override
    public class_2960 getModelResource(RiftWispEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_012.geo.json");
    }

    @Override
    public class_2960 getTextureResource(RiftWispEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_012.png");
    }

    @Override
    public class_2960 getAnimationResource(RiftWispEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_012_model.animation.json");
    }
}
