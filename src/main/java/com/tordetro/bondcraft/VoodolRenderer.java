/*
 * Draws VoodolEntity through GeckoLib using VoodolModel, shifting the model down before the parent
 * draw and then calling BondHealthBarRenderer for the same entity.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class VoodolRenderer extends GeoEntityRenderer<VoodolEntity> {
	/**
	 * Y shift passed to method_22904 before the parent draw; the shift sits between method_22903
	 * and method_22909, so changing it moves the model but not the health bar drawn afterwards.
	 */
	private static final double MODEL_Y_OFFSET = -1.3D;

	public VoodolRenderer(class_5617.class_5618 context) {
		super(context, new VoodolModel());
	}

	@Override
	public void method_3936(
			VoodolEntity entity,
			float entityYaw,
			float partialTick,
			class_4587 poseStack,
			class_4597 bufferSource,
			int packedLight
	) {
		// An entity in reserve mode draws nothing, neither the model nor the health bar.
		if (entity.bondcraft$isReserveMode()) {
			return;
		}

		poseStack.method_22903();
		poseStack.method_22904(0.0D, MODEL_Y_OFFSET, 0.0D);
		super.method_3936(
				entity,
				entityYaw,
				partialTick,
				poseStack,
				bufferSource,
				packedLight
		);
		poseStack.method_22909();
		BondHealthBarRenderer.render(entity, poseStack, bufferSource, field_4676);
	}
}
