/*
 * Renders SmileRobotTypeSEntity via GeckoLib with a SmileRobotTypeSModel, shifting only the model
 * along y before the bond health bar is drawn.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SmileRobotTypeSRenderer extends GeoEntityRenderer<SmileRobotTypeSEntity> {
    /**
     * Passed as the y argument of method_22904, with x and z left at 0.
     */
    private static final double MODEL_Y_OFFSET = -0.65D;

    public SmileRobotTypeSRenderer(class_5617.class_5618 context) {
        super(context, new SmileRobotTypeSModel());
    }

    public void method_3936(SmileRobotTypeSEntity entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // In reserve mode nothing is drawn, neither the shifted model nor the bar.
        if (entity.bondcraft$isReserveMode()) {
            return;
        }
        // method_22903 and method_22909 enclose the offset, so BondHealthBarRenderer.render
        // afterwards sees the pose stack as it was passed in.
        poseStack.method_22903();
        poseStack.method_22904(0.0D, MODEL_Y_OFFSET, 0.0D);
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.method_22909();
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, this.field_4676);
    }
}
