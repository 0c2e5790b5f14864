/*
 * Renders ArcaneArmamentAegisEntity through GeckoLib with an ArcaneArmamentAegisModel, then draws
 * its health bar with BondHealthBarRenderer using the renderer's field_4676.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ArcaneArmamentAegisRenderer extends GeoEntityRenderer<ArcaneArmamentAegisEntity> {
    public ArcaneArmamentAegisRenderer(class_5617.class_5618 context) {
        super(context, new ArcaneArmamentAegisModel());
    }

    @Override
    public void method_3936(
        ArcaneArmamentAegisEntity entity,
        float entityYaw,
        float partialTick,
        class_4587 poseStack,
        class_4597 bufferSource,
        int packedLight
    ) {
        // Entities in reserve mode are skipped completely, so neither the model nor the health bar
        // is drawn.
        if (entity.bondcraft$isReserveMode()) {
            return;
        }

        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, field_4676);
    }
}
