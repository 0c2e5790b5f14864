/*
 * Draws DominusGraelionEntity through GeckoLib with DominusGraelionModel, then draws the bond
 * health bar on the same pose stack. No pose offset is applied to the model.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DominusGraelionRenderer extends GeoEntityRenderer<DominusGraelionEntity> {

    public DominusGraelionRenderer(class_5617.class_5618 context) {
        super(context, new DominusGraelionModel());
    }

    @Override
    public void method_3936(DominusGraelionEntity entity,
                            float entityYaw,
                            float partialTick,
                            class_4587 poseStack,
                            class_4597 bufferSource,
                            int packedLight) {
        // An entity in reserve mode is skipped entirely, including its health bar.
        if (entity.bondcraft$isReserveMode()) return;

        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Runs after the model has been drawn and gets the inherited field_4676 from this
        // renderer.
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, this.field_4676);
    }
}
