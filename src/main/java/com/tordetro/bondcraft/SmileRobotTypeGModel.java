/*
 * Gives GeckoLib the SmileRobotTypeGEntity geometry, texture and animation locations in the
 * bondcraft namespace.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class SmileRobotTypeGModel extends GeoModel<SmileRobotTypeGEntity> {
    public class_2960 getModelResource(SmileRobotTypeGEntity animatable) {
        // Geometry and animation use the bc_002 base name, but the texture has its own name; no
        // getter reads the entity.
        return new class_2960("bondcraft", "geo/bc_002.geo.json");
    }

    public class_2960 getTextureResource(SmileRobotTypeGEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/smile_robot_type_g.png");
    }

    public class_2960 getAnimationResource(SmileRobotTypeGEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_002_model.animation.json");
    }
}
