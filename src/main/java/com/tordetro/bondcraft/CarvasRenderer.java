/*
 * Draws CarvasEntity through GeckoLib with CarvasModel and skips entities in reserve mode. It
 * lowers the model inside a pushed pose, then draws the bond health bar from the restored pose.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CarvasRenderer extends GeoEntityRenderer<CarvasEntity> {

    /**
     * A negative Y offset sinks the model below the entity's position. Only the model moves; the
     * health bar is not shifted.
     */
    private static final double MODEL_Y_OFFSET = -0.95D;

    public CarvasRenderer(class_5617.class_5618 context) {
        super(context, new CarvasModel());
    }

    @Override
    public void method_3936(CarvasEntity entity,
                            float entityYaw,
                            float partialTick,
                            class_4587 poseStack,
                            class_4597 bufferSource,
                            int packedLight) {

        // An entity in reserve mode draws nothing at all, not even its health bar.
        if (entity.bondcraft$isReserveMode()) {
            return;
        }

        // This push and the pop after the super call must stay paired. Without them the offset
        // would leak into the health bar and into later renders that share this stack.
        poseStack.method_22903();

        // Shift the model down by 0.95 blocks.
        poseStack.method_22904(0D, MODEL_Y_OFFSET, 0D);

        super.method_3936(
                entity,
                entityYaw,
                partialTick,
                poseStack,
                bufferSource,
                packedLight
        );

        poseStack.method_22909();

        // This runs after the pop, so the bar uses the unshifted pose. It also gets the inherited
        // field_4676 from this renderer.
        BondHealthBarRenderer.render(
                entity,
                poseStack,
                bufferSource,
                this.field_4676
        );
    }
}
