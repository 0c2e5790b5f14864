/*
 * Maps SmileRobotTypeCEntity to the bc_037 geometry, texture and animation files under the
 * bondcraft namespace for GeckoLib.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class SmileRobotTypeCModel extends GeoModel<SmileRobotTypeCEntity> {
    @Override
    public class_2960 getModelResource(SmileRobotTypeCEntity animatable) {
        // The entity is never read, so every instance resolves to these same three locations.
        return new class_2960("bondcraft", "geo/bc_037.geo.json");
    }

    @Override
    public class_2960 getTextureResource(SmileRobotTypeCEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_037.png");
    }

    @Override
    public class_2960 getAnimationResource(SmileRobotTypeCEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_037_model.animation.json");
    }
}
