/*
 * Renders Noel with GeckoLib and a LostBoyNoelModel, shifting only the model vertically by
 * MODEL_Y_OFFSET, then draws the bond health bar; reserve-mode entities are not drawn at all.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class LostBoyNoelRenderer extends GeoEntityRenderer<LostBoyNoelEntity> {
    /**
     * At 0.00 the translation leaves the model where it is; a non-zero value moves it along Y in
     * blocks without moving the health bar.
     */
    private static final double MODEL_Y_OFFSET = 0.00D;

    public LostBoyNoelRenderer(class_5617.class_5618 context) {
        super(context, new LostBoyNoelModel());
    }

    @Override
    public void method_3936(LostBoyNoelEntity entity, float entityYaw, float partialTick, class_4587 poseStack,
                       class_4597 bufferSource, int packedLight) {
        if (entity.bondcraft$isReserveMode()) {
            return;
        }

        // The push and matching pop confine the translation to the model draw, so the health bar
        // below uses the pose the renderer was handed.
        poseStack.method_22903();
        poseStack.method_22904(0, MODEL_Y_OFFSET, 0);
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.method_22909();
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, field_4676);
    }
}
