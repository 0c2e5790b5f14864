/*
 * Draws the wisp model lowered by 0.45 blocks, then draws the wild health bar from the unshifted
 * pose.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class RiftWispRenderer extends GeoEntityRenderer<RiftWispEntity> {
    private static final double MODEL_Y_OFFSET = -0.45D;

    public RiftWispRenderer(class_5617.class_5618 context) {
        super(context, new RiftWispModel());
    }

    @Override
    public void method_3936(RiftWispEntity entity, float entityYaw, float partialTick,
            class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // Push and pop confine the downward shift to the model, so the health bar drawn after the
        // pop is not lowered with it.
        poseStack.method_22903();
        poseStack.method_22904(0.0D, MODEL_Y_OFFSET, 0.0D);
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.method_22909();
        BondHealthBarRenderer.renderWild(entity, poseStack, bufferSource, field_4676);
    }
}
