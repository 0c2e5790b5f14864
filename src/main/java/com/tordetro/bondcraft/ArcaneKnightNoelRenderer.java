/*
 * Renders ArcaneKnightNoelEntity through GeckoLib with an ArcaneKnightNoelModel, then draws its
 * health bar with BondHealthBarRenderer using the renderer's field_4676.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ArcaneKnightNoelRenderer extends GeoEntityRenderer<ArcaneKnightNoelEntity> {

    public ArcaneKnightNoelRenderer(class_5617.class_5618 context) {
        super(context, new ArcaneKnightNoelModel());
    }

    @Override
    public void method_3936(
            ArcaneKnightNoelEntity entity,
            float entityYaw,
            float partialTick,
            class_4587 poseStack,
            class_4597 bufferSource,
            int packedLight) {
        // Entities in reserve mode are skipped completely, so neither the model nor the health bar
        // is drawn.
        if (entity.bondcraft$isReserveMode()) {
            return;
        }

        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, field_4676);
    }
}
