/*
 * Draws the Lithragon tyrant through GeckoLib with a LithragonTyrantModel, then draws a bond
 * health bar over it; an entity in reserve mode draws nothing.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class LithragonTyrantRenderer extends GeoEntityRenderer<LithragonTyrantEntity> {
    public LithragonTyrantRenderer(class_5617.class_5618 context) {
        super(context, new LithragonTyrantModel());
    }

    @Override
    public void method_3936(
            LithragonTyrantEntity entity,
            float entityYaw,
            float partialTick,
            class_4587 poseStack,
            class_4597 bufferSource,
            int packedLight
    ) {
        // Returning here skips both the model and the health bar, so a reserve-mode entity is
        // invisible rather than shown without its bar.
        if (entity.bondcraft$isReserveMode()) {
            return;
        }

        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // The bar is drawn after the model with the same pose stack and buffers, and receives the
        // inherited field_4676.
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, field_4676);
    }
}
