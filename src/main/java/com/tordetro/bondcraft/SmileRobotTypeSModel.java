/*
 * Points GeckoLib at the bc_022 geometry, texture and animation files in the bondcraft namespace
 * for every SmileRobotTypeSEntity.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class SmileRobotTypeSModel extends GeoModel<SmileRobotTypeSEntity> {
    @Override
    public class_2960 getModelResource(SmileRobotTypeSEntity animatable) {
        // Each call returns a new identifier, and none of the getters reads the entity argument.
        return new class_2960("bondcraft", "geo/bc_022.geo.json");
    }

    @Override
    public class_2960 getTextureResource(SmileRobotTypeSEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_022.png");
    }

    @Override
    public class_2960 getAnimationResource(SmileRobotTypeSEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_022_model.animation.json");
    }
}
