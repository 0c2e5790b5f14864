/*
 * Draws the rift remnant through GeckoLib with its model lowered 0.35 blocks, then adds the wild
 * health bar. The push, translate and pop pair limits the offset to the model, so the bar, drawn
 * after the pop, is placed from the unshifted pose stack.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class RiftRemnantRenderer extends GeoEntityRenderer<RiftRemnantEntity> {

    private static final double MODEL_Y_OFFSET = -0.35;

    public RiftRemnantRenderer(class_5617.class_5618 context) {
        super(context, new RiftRemnantModel());
    }

    @Override
    public void method_3936(
            RiftRemnantEntity entity,
            float entityYaw,
            float partialTick,
            class_4587 poseStack,
            class_4597 bufferSource,
            int packedLight
    ) {
        poseStack.method_22903();
        poseStack.method_22904(0.0, MODEL_Y_OFFSET, 0.0);
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.method_22909();

        BondHealthBarRenderer.renderWild(entity, poseStack, bufferSource, this.field_4676);
    }
}
