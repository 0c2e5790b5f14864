/*
 * Tells GeckoLib where the SmileRobotType1Entity geometry, texture and animation files sit in the
 * bondcraft namespace.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class SmileRobotType1Model extends GeoModel<SmileRobotType1Entity> {
    @Override
    public class_2960 getModelResource(SmileRobotType1Entity animatable) {
        // Geometry and animation share the bc_001_2 base name, while the texture uses its own file
        // name; the entity argument is ignored.
        return new class_2960("bondcraft", "geo/bc_001_2.geo.json");
    }

    @Override
    public class_2960 getTextureResource(SmileRobotType1Entity animatable) {
        return new class_2960("bondcraft", "textures/entity/smile_robot_type1.png");
    }

    @Override
    public class_2960 getAnimationResource(SmileRobotType1Entity animatable) {
        return new class_2960("bondcraft", "animations/bc_001_2.animation.json");
    }
}
