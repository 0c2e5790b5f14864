/*
 * Supplies GeckoLib with the fixed geometry, texture and animation paths for the Noel entity under
 * the bondcraft namespace; no getter reads its argument, so all instances share these assets.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class LostBoyNoelModel extends GeoModel<LostBoyNoelEntity> {
    @Override
    public class_2960 getModelResource(LostBoyNoelEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_039.geo.json");
    }

    @Override
    public class_2960 getTextureResource(LostBoyNoelEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_039.png");
    }

    @Override
    public class_2960 getAnimationResource(LostBoyNoelEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_039_model.animation.json");
    }
}
