/*
 * Draws BreakGearEntity through GeckoLib with BreakGearModel, then draws the mod's health bar.
 * While the entity reports reserve mode nothing is drawn, not even the health bar.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BreakGearRenderer extends GeoEntityRenderer<BreakGearEntity> {

    public BreakGearRenderer(class_5617.class_5618 context) {
        super(context, new BreakGearModel());
    }

    @Override
    public void method_3936(
            BreakGearEntity entity,
            float entityYaw,
            float partialTick,
            class_4587 poseStack,
            class_4597 bufferSource,
            int packedLight
    ) {
        if (entity.bondcraft$isReserveMode()) {
            return;
        }

        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Drawn after the model with the same pose stack and buffers, and passed this renderer's
        // field_4676.
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, this.field_4676);
    }
}
