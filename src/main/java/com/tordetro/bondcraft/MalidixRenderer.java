package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders Malidix through GeckoLib with a MalidixModel lowered by MODEL_Y_OFFSET, then draws the
 * bond health bar at the unshifted pose; reserve-mode entities draw nothing.
 */
public class MalidixRenderer extends GeoEntityRenderer<MalidixEntity> {
    /**
     * Negative, so the model sits 0.20 blocks lower than the entity position.
     */
    private static final double MODEL_Y_OFFSET = -0.20D;

    public MalidixRenderer(class_5617.class_5618 context) {
        super(context, new MalidixModel());
    }

    @Override
    public void method_3936(MalidixEntity entity, float entityYaw, float partialTick, class_4587 poseStack,
                       class_4597 bufferSource, int packedLight) {
        if (entity.bondcraft$isReserveMode()) {
            return;
        }

        // Pushing before translating lets the pop below undo the offset, so the health bar is not
        // lowered with the model.
        poseStack.method_22903();
        poseStack.method_22904(0, MODEL_Y_OFFSET, 0);
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.method_22909();
        BondHealthBarRenderer.render(entity, poseStack, bufferSource, field_4676);
    }
}
