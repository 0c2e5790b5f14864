/*
 * Renders BanditMaleEntity through GeckoLib with a BanditMaleModel, shifted vertically by
 * MODEL_Y_OFFSET, then draws its health bar with BondHealthBarRenderer. Entities in reserve mode
 * are not drawn at all.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BanditMaleRenderer extends GeoEntityRenderer<BanditMaleEntity> {
    private static final double MODEL_Y_OFFSET = 0.0;

    public BanditMaleRenderer(class_5617.class_5618 context) {
        super(context, new BanditMaleModel());
    }

    @Override
    public void method_3936(
        BanditMaleEntity entity,
        float entityYaw,
        float partialTick,
        class_4587 poseStack,
        class_4597 bufferSource,
        int packedLight
    ) {
        if (entity.bondcraft$isReserveMode()) {
            return;
        }

        // The push and pop around the model draw keep the MODEL_Y_OFFSET translation to the model
        // alone. The health bar therefore uses the untranslated poseStack.
        poseStack.method_22903();
        poseStack.method_22904(0.0, MODEL_Y_OFFSET, 0.0);
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.method_22909();

        BondHealthBarRenderer.render(entity, poseStack, bufferSource, field_4676);
    }
}
