/*
 * Points the GeckoLib model for StoneBastionEntity at the bondcraft geometry, texture and
 * animation files named bc_019. Each getter builds a new identifier per call and ignores the
 * entity passed in.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class StoneBastionModel extends GeoModel<StoneBastionEntity> {
	@Override
	public class_2960 getModelResource(StoneBastionEntity animatable) {
		return new class_2960("bondcraft", "geo/bc_019.geo.json");
	}

	@Override
	public class_2960 getTextureResource(StoneBastionEntity animatable) {
		return new class_2960("bondcraft", "textures/entity/bc_019.png");
	}

	@Override
	public class_2960 getAnimationResource(StoneBastionEntity animatable) {
		return new class_2960("bondcraft", "animations/bc_019_model.animation.json");
	}
}
