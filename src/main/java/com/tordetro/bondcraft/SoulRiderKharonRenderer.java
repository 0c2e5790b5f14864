/*
 * Draws SoulRiderKharonEntity through GeckoLib with a SoulRiderKharonModel and then adds the bond
 * health bar.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SoulRiderKharonRenderer extends GeoEntityRenderer<SoulRiderKharonEntity> {
    public SoulRiderKharonRenderer(class_5617.class_5618 context) {
        super(context, new SoulRiderKharonModel());
    }

    public void method_3936(SoulRiderKharonEntity entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // When the entity is in reserve mode, the method returns at once and hides both the model
        // and its bar.
        if (entity.bondcraft$isReserveMode()) {
            return;
        }
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Runs after the parent render with that same pose stack, buffer source and this
        // renderer's field_4676.
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, this.field_4676);
    }
}
