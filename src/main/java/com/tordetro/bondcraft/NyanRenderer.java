/*
 * Draws NyanEntity through GeckoLib at 0.58 of model size, wrapping the inherited draw in a pushed
 * pose.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class NyanRenderer extends GeoEntityRenderer<NyanEntity> {

	private static final float MODEL_SCALE = 0.58F;
	private static final double MODEL_Y_OFFSET = 0.0;

	public NyanRenderer(class_5617.class_5618 context) {
		super(context, new NyanModel());
	}

	@Override
	public void method_3936(
		NyanEntity entity,
		float entityYaw,
		float partialTick,
		class_4587 poseStack,
		class_4597 bufferSource,
		int packedLight
	) {
		// The push and the pop around the inherited draw keep the scale and offset from leaking
		// into later rendering.
		poseStack.method_22903();
		poseStack.method_22905(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
		// Applied after scaling, so the offset is in scaled units.
		poseStack.method_22904(0.0, MODEL_Y_OFFSET, 0.0);
		super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
		poseStack.method_22909();
	}
}
