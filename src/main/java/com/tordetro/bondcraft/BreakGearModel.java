/*
 * Points GeckoLib at fixed geometry, texture and animation files in the bondcraft namespace for
 * drawing BreakGearEntity. Every instance gets the same three resources.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class BreakGearModel extends GeoModel<BreakGearEntity> {

    @Override
    public class_2960 getModelResource(BreakGearEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_027.geo.json");
    }

    @Override
    public class_2960 getTextureResource(BreakGearEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_027.png");
    }

    @Override
    public class_2960 getAnimationResource(BreakGearEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_027_model.animation.json");
    }
}
