/*
 * Maps every NyanEntity to one fixed geometry file, texture and animation file in the bondcraft
 * namespace, ignoring the entity argument.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class NyanModel extends GeoModel<NyanEntity> {

	@Override
	public class_2960 getModelResource(NyanEntity animatable) {
		return new class_2960("bondcraft", "geo/nyan.geo.json");
	}

	@Override
	public class_2960 getTextureResource(NyanEntity animatable) {
		return new class_2960("bondcraft", "textures/entity/nyan.png");
	}

	@Override
	public class_2960 getAnimationResource(NyanEntity animatable) {
		return new class_2960("bondcraft", "animations/nyan_model.animation.json");
	}
}
