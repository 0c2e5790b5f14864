/*
 * Wraps the GeckoLib entity renderer around a NightgrizzModel. It gates each draw on the entity's
 * reserve flag and then overlays the shared health bar.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for NIGHTGRIZZ (bc_040).
 * <p>
 * Skips rendering in reserve mode and draws the BondHealthBarRenderer bar.
 */
public class NightgrizzRenderer extends GeoEntityRenderer<NightgrizzEntity> {

	public NightgrizzRenderer(class_5617.class_5618 context) {
		super(context, new NightgrizzModel());
	}

	@Override
	public void method_3936(
			NightgrizzEntity entity,
			float entityYaw,
			float partialTick,
			class_4587 poseStack,
			class_4597 bufferSource,
			int packedLight) {
		// Returning here skips both the model and the health bar for that frame.
		if (entity.bondcraft$isReserveMode()) {
			return;
		}
		super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
		// The bar is drawn after the model, with the same pose stack and buffers plus this
		// renderer's field_4676.
		BondHealthBarRenderer.render(entity, poseStack, bufferSource, this.field_4676);
	}
}
