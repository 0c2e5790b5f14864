/*
 * Renders StardustEntity through GeckoLib, giving each renderer instance its own StardustModel.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class StardustRenderer extends GeoEntityRenderer<StardustEntity> {

	public StardustRenderer(class_5617.class_5618 context) {
		super(context, new StardustModel());
	}
}
