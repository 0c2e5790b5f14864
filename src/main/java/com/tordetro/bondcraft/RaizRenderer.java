/*
 * Draws RaizEntity through GeckoLib with RaizModel, hides it entirely in reserve mode, and lowers
 * the model by MODEL_Y_OFFSET before drawing it.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class RaizRenderer extends GeoEntityRenderer<RaizEntity> {
    private static final double MODEL_Y_OFFSET = -0.95D;

    public RaizRenderer(class_5617.class_5618 context) {
        super(context, new RaizModel());
    }

    @Override
    public void method_3936(RaizEntity entity, float entityYaw, float partialTick,
                            class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        if (entity.bondcraft$isReserveMode()) return;

        // The push and pop confine the -0.95 translation to the model; the health bar is drawn
        // after the pop, so it is not shifted.
        poseStack.method_22903();
        poseStack.method_22904(0.0D, MODEL_Y_OFFSET, 0.0D);
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.method_22909();
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, this.field_4676);
    }
}
