/*
 * Gives GeckoLib the geometry, texture and animation locations for SandSlimeDuneEntity, all in the
 * bondcraft namespace and built on the bc_035 base name.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class SandSlimeDuneModel extends GeoModel<SandSlimeDuneEntity> {
    @Override
    public class_2960 getModelResource(SandSlimeDuneEntity animatable) {
        // Builds a new identifier on each call, and every entity gets the same one because the
        // argument is not read.
        return new class_2960("bondcraft", "geo/bc_035.geo.json");
    }

    @Override
    public class_2960 getTextureResource(SandSlimeDuneEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_035.png");
    }

    @Override
    public class_2960 getAnimationResource(SandSlimeDuneEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_035_model.animation.json");
    }
}
