/*
 * Returns fixed bondcraft paths for the Lunaris geometry, texture and animation files; the entity
 * argument is unused, so every Lunaris uses the same assets.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class LunarisModel extends GeoModel<LunarisEntity> {
    @Override
    public class_2960 getModelResource(LunarisEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_025.geo.json");
    }

    @Override
    public class_2960 getTextureResource(LunarisEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_025.png");
    }

    @Override
    public class_2960 getAnimationResource(LunarisEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_025_model.animation.json");
    }
}
