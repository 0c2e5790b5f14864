/*
 * Draws MolgalEntity through GeckoLib with a MolgalModel. An entity in reserve mode is skipped
 * outright, and otherwise a health bar is drawn after the model using the same pose stack, buffers
 * and light.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class MolgalRenderer extends GeoEntityRenderer<MolgalEntity> {

    public MolgalRenderer(class_5617.class_5618 context) {
        super(context, new MolgalModel());
    }

    @Override
    public void method_3936(MolgalEntity entity, float entityYaw, float partialTick,
                       class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        if (entity.bondcraft$isReserveMode()) {
            return;
        }

        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, field_4676);
    }
}
