/*
 * Gives GeckoLib fixed geometry, texture and animation paths under the "bondcraft" namespace, the
 * same for every instance, since the entity argument is ignored.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class RainGolemModel extends GeoModel<RainGolemEntity> {
    @Override
    public class_2960 getModelResource(RainGolemEntity animatable) {
        return new class_2960("bondcraft", "geo/bc_029.geo.json");
    }

    @Override
    public class_2960 getTextureResource(RainGolemEntity animatable) {
        return new class_2960("bondcraft", "textures/entity/bc_029.png");
    }

    @Override
    public class_2960 getAnimationResource(RainGolemEntity animatable) {
        return new class_2960("bondcraft", "animations/bc_029_model.animation.json");
    }
}
