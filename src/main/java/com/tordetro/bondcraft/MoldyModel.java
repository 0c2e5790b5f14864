/*
 * Points the GeckoLib model for MoldyEntity at its geometry, texture and animation files under the
 * bondcraft namespace. Every instance gets the same three resources whatever its state.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class MoldyModel extends GeoModel<MoldyEntity> {

    @Override
    public class_2960 getModelResource(MoldyEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_007.geo.json");
    }

    @Override
    public class_2960 getTextureResource(MoldyEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_007.png");
    }

    @Override
    public class_2960 getAnimationResource(MoldyEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_007_model.animation.json");
    }
}
