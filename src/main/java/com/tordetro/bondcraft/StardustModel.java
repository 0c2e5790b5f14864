/*
 * Points GeckoLib at the model, texture and animation files for StardustEntity under the bondcraft
 * namespace, giving every instance the same three resources whatever its state.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class StardustModel extends GeoModel<StardustEntity> {

	@Override
	public class_2960 getModelResource(StardustEntity animatable) {
		return new class_2960("bondcraft", "geo/bc_025-1.geo.json");
	}

	@Override
	public class_2960 getTextureResource(StardustEntity animatable) {
		return new class_2960("bondcraft", "textures/entity/bc_025-1.png");
	}

	@Override
	public class_2960 getAnimationResource(StardustEntity animatable) {
		return new class_2960("bondcraft", "animations/bc_025-1_model.animation.json");
	}
}
