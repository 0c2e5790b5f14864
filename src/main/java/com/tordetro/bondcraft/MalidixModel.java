/*
 * Gives GeckoLib the fixed bondcraft geometry, texture and animation paths for Malidix; each
 * getter ignores the entity, so all instances share one set of assets.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class MalidixModel extends GeoModel<MalidixEntity> {
    @Override
    public class_2960 getModelResource(MalidixEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_028.geo.json");
    }

    @Override
    public class_2960 getTextureResource(MalidixEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_028.png");
    }

    @Override
    public class_2960 getAnimationResource(MalidixEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_028_model.animation.json");
    }
}
