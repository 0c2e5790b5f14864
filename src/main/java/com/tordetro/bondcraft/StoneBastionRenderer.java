/*
 * Draws StoneBastionEntity with GeckoLib through StoneBastionModel, then adds a
 * BondHealthBarRenderer bar using this renderer's field_4676. Entities whose
 * bondcraft$isReserveMode returns true are skipped entirely, so neither the model nor the health
 * bar is drawn for them.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class StoneBastionRenderer extends GeoEntityRenderer<StoneBastionEntity> {
	public StoneBastionRenderer(class_5617.class_5618 context) {
		super(context, new StoneBastionModel());
	}

	@Override
	public void method_3936(StoneBastionEntity entity, float entityYaw, float partialTick, class_4587 poseStack,
			class_4597 bufferSource, int packedLight) {
		if (entity.bondcraft$isReserveMode()) {
			return;
		}

		super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
		BondHealthBarRenderer.render(entity, poseStack, bufferSource, this.field_4676);
	}
}
