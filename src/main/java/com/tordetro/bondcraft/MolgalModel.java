/*
 * Points the GeckoLib model for MolgalEntity at its geometry, texture and animation files under
 * the bondcraft namespace. Every instance gets the same three resources whatever its state.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class MolgalModel extends GeoModel<MolgalEntity> {

    @Override
    public class_2960 getModelResource(MolgalEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_008.geo.json");
    }

    @Override
    public class_2960 getTextureResource(MolgalEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_008.png");
    }

    @Override
    public class_2960 getAnimationResource(MolgalEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_008_model.animation.json");
    }
}
