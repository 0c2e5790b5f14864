/*
 * Draws the entity through GeckoLib with the matching model, then its health bar using the same
 * pose stack and buffers. In reserve mode it returns early, so neither the model nor the bar is
 * drawn.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class PrayingOneSeraphimRenderer extends GeoEntityRenderer<PrayingOneSeraphimEntity> {
    public PrayingOneSeraphimRenderer(class_5617.class_5618 context) {
        super(context, new PrayingOneSeraphimModel());
    }

    @Override
    public void method_3936(PrayingOneSeraphimEntity entity, float entityYaw, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int packedLight) {
        if (entity.bondcraft$isReserveMode()) {
            return;
        }

        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Drawn after the model, with the renderer's field_4676 passed through as is.
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, this.field_4676);
    }
}
