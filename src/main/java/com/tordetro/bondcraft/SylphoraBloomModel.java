/*
 * Points the GeckoLib model for SylphoraBloomEntity at the bondcraft geometry, texture and
 * animation files named bc_014, the same prefix as the looping BC_014_Idle&Walk animation. Each
 * getter ignores its argument.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class SylphoraBloomModel extends GeoModel<SylphoraBloomEntity> {
	@Override
	public class_2960 getModelResource(SylphoraBloomEntity animatable) {
		return new class_2960("bondcraft", "geo/bc_014.geo.json");
	}

	@Override
	public class_2960 getTextureResource(SylphoraBloomEntity animatable) {
		return new class_2960("bondcraft", "textures/entity/bc_014.png");
	}

	@Override
	public class_2960 getAnimationResource(SylphoraBloomEntity animatable) {
		return new class_2960("bondcraft", "animations/bc_014_model.animation.json");
	}
}
