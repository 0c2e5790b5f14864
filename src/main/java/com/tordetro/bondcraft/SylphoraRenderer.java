/*
 * Renders the Sylphora entity with GeckoLib and SylphoraModel, and hides it in reserve mode.
 * Otherwise it draws the model shifted by a vertical offset, then draws the bond health bar with
 * the unshifted pose.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SylphoraRenderer extends GeoEntityRenderer<SylphoraEntity> {
    /**
     * Vertical shift applied only to the model; at 0.0 it moves nothing.
     */
    private static final double MODEL_Y_OFFSET = 0.0D;

    public SylphoraRenderer(class_5617.class_5618 context) {
        super(context, new SylphoraModel());
    }

    @Override
    public void method_3936(SylphoraEntity entity, float entityYaw, float partialTick,
            class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        if (entity.bondcraft$isReserveMode()) {
            return;
        }

        // The pose is saved before the offset and restored after the model is drawn, so the health
        // bar does not inherit the shift.
        poseStack.method_22903();
        poseStack.method_22904(0.0D, MODEL_Y_OFFSET, 0.0D);
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.method_22909();
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, field_4676);
    }
}
