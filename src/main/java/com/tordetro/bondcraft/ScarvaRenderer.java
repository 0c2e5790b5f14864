/*
 * Renders ScarvaEntity via GeckoLib with a ScarvaModel, moving only the model along y before the
 * bond health bar is added.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ScarvaRenderer extends GeoEntityRenderer<ScarvaEntity> {
    /**
     * Used as the y argument to method_22904, with x and z left at 0.
     */
    private static final double MODEL_Y_OFFSET = -0.65D;

    public ScarvaRenderer(class_5617.class_5618 context) {
        super(context, new ScarvaModel());
    }

    public void method_3936(ScarvaEntity entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // Reserve-mode entities draw nothing, neither the model nor the bar.
        if (entity.bondcraft$isReserveMode()) {
            return;
        }
        // method_22903 and method_22909 bracket the offset, so the health bar drawn afterwards
        // gets the pose stack as it came in.
        poseStack.method_22903();
        poseStack.method_22904(0.0D, MODEL_Y_OFFSET, 0.0D);
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.method_22909();
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, this.field_4676);
    }
}
