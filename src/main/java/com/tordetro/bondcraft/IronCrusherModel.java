/*
 * Maps every IronCrusherEntity, whatever its state, to the same bc_020 geometry, texture and
 * animation paths in the bondcraft namespace.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class IronCrusherModel extends GeoModel<IronCrusherEntity> {
    @Override
    public class_2960 getModelResource(IronCrusherEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_020.geo.json");
    }

    @Override
    public class_2960 getTextureResource(IronCrusherEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_020.png");
    }

    @Override
    public class_2960 getAnimationResource(IronCrusherEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_020_model.animation.json");
    }
}
