/*
 * Supplies GeckoLib with the bc_038 geometry, texture and animation locations under the bondcraft
 * namespace for SandSlimeOasisEntity.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class SandSlimeOasisModel extends GeoModel<SandSlimeOasisEntity> {
    @Override
    public class_2960 getModelResource(SandSlimeOasisEntity animatable) {
        // The argument is unused, so each SandSlimeOasisEntity resolves to the same three files.
        return new class_2960("bondcraft", "geo/bc_038.geo.json");
    }

    @Override
    public class_2960 getTextureResource(SandSlimeOasisEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_038.png");
    }

    @Override
    public class_2960 getAnimationResource(SandSlimeOasisEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_038_model.animation.json");
    }
}
