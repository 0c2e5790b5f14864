/*
 * Supplies GeckoLib with the geometry, texture and animation resource locations for VoodolEntity.
 * Every method ignores its animatable argument and returns the same fixed path under the bondcraft
 * namespace.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class VoodolModel extends GeoModel<VoodolEntity> {

	@Override
	public class_2960 getModelResource(VoodolEntity animatable) {
		return new class_2960(
				"bondcraft",
				"geo/bc_009.geo.json"
		);
	}

	@Override
	public class_2960 getTextureResource(VoodolEntity animatable) {
		return new class_2960(
				"bondcraft",
				"textures/entity/bc_009.png"
		);
	}

	@Override
	public class_2960 getAnimationResource(VoodolEntity animatable) {
		return new class_2960(
				"bondcraft",
				"animations/bc_009_model.animation.json"
		);
	}
}
