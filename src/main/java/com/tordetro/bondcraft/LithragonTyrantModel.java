/*
 * Points GeckoLib at the geometry, texture and animation files for the Lithragon tyrant in the
 * bondcraft namespace; each getter returns a fixed path and ignores its entity argument, so every
 * instance shares the same three assets.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class LithragonTyrantModel extends GeoModel<LithragonTyrantEntity> {
    @Override
    public class_2960 getModelResource(LithragonTyrantEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_006.geo.json");
    }

    @Override
    public class_2960 getTextureResource(LithragonTyrantEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_006.png");
    }

    @Override
    public class_2960 getAnimationResource(LithragonTyrantEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_006_model.animation.json");
    }
}
