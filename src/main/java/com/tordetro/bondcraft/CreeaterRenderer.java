/*
 * Draws CreeaterEntity through GeckoLib with CreeaterModel, then draws the bond health bar on the
 * same pose stack. No pose offset is applied before the model is drawn.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CreeaterRenderer extends GeoEntityRenderer<CreeaterEntity> {

    public CreeaterRenderer(class_5617.class_5618 context) {
        super(context, new CreeaterModel());
    }

    @Override
    public void method_3936(CreeaterEntity entity,
                            float entityYaw,
                            float partialTick,
                            class_4587 poseStack,
                            class_4597 bufferSource,
                            int packedLight) {
        // An entity in reserve mode is skipped entirely, health bar included.
        if (entity.bondcraft$isReserveMode()) return;

        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Runs after the model has been drawn and gets the inherited field_4676 from this
        // renderer.
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, this.field_4676);
    }
}
