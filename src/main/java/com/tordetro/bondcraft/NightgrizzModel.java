/*
 * Points GeckoLib at a geometry file, a texture and an animation file under the bondcraft
 * namespace. The entity argument is ignored, so every instance resolves to the same three paths.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for NIGHTGRIZZ (bc_040).
 */
public class NightgrizzModel extends GeoModel<NightgrizzEntity> {

	@Override
	public class_2960 getModelResource(NightgrizzEntity animatable) {
		return new class_2960("bondcraft", "geo/bc_040.geo.json");
	}

	@Override
	public class_2960 getTextureResource(NightgrizzEntity animatable) {
		return new class_2960("bondcraft", "textures/entity/bc_040.png");
	}

	@Override
	public class_2960 getAnimationResource(NightgrizzEntity animatable) {
		return new class_2960("bondcraft", "animations/bc_040_model.animation.json");
	}
}
