/*
 * Draws the bloom entity through GeckoLib with its own model, and draws a bond health bar after
 * the model. While the entity reports reserve mode, nothing is drawn.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SylphoraBloomRenderer extends GeoEntityRenderer<SylphoraBloomEntity> {
    public SylphoraBloomRenderer(class_5617.class_5618 context) {
        super(context, new SylphoraBloomModel());
    }

    @Override
    public void method_3936(SylphoraBloomEntity entity, float entityYaw, float partialTick,
            class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // In reserve mode both the model and the health bar are skipped, so the entity is
        // invisible.
        if (entity.bondcraft$isReserveMode()) {
            return;
        }

        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, field_4676);
    }
}
