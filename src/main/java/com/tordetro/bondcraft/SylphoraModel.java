/*
 * Points GeckoLib at the geometry, texture and animation files for the Sylphora entity, all in the
 * bondcraft namespace. Each getter ignores its argument, so every Sylphora instance shares one
 * look.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class SylphoraModel extends GeoModel<SylphoraEntity> {
    @Override
    public class_2960 getModelResource(SylphoraEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_013.geo.json");
    }

    @Override
    public class_2960 getTextureResource(SylphoraEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_013.png");
    }

    @Override
    public class_2960 getAnimationResource(SylphoraEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_013_model.animation.json");
    }
}
