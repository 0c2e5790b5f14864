/*
 * Renders SpindraEntity with GeckoLib using a SpindraModel, then draws the bond health bar for it.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SpindraRenderer extends GeoEntityRenderer<SpindraEntity> {
    public SpindraRenderer(class_5617.class_5618 context) {
        super(context, new SpindraModel());
    }

    public void method_3936(SpindraEntity entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // Reserve mode skips all drawing for this entity, so its bar is hidden too.
        if (entity.bondcraft$isReserveMode()) {
            return;
        }
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // The bar comes after the parent render and reuses its pose stack, buffers and field_4676.
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, this.field_4676);
    }
}
