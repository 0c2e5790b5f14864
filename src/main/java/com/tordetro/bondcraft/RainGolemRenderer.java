/*
 * Draws RainGolemEntity through GeckoLib using RainGolemModel. Nothing at all is drawn while
 * bondcraft$isReserveMode() is true; otherwise the shared bond health bar is drawn after the model
 * using this renderer's field_4676.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class RainGolemRenderer extends GeoEntityRenderer<RainGolemEntity> {

    public RainGolemRenderer(class_5617.class_5618 context) {
        super(context, new RainGolemModel());
    }

    @Override
    public void method_3936(RainGolemEntity entity, float entityYaw, float partialTick,
                            class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        if (entity.bondcraft$isReserveMode()) return;

        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, this.field_4676);
    }
}
