/*
 * Draws DominusVoldisEntity through GeckoLib with DominusVoldisModel, then draws the bond health
 * bar. A reserve-mode entity draws nothing.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DominusVoldisRenderer extends GeoEntityRenderer<DominusVoldisEntity> {
    public DominusVoldisRenderer(class_5617.class_5618 context) {
        super(context, new DominusVoldisModel());
        // Sets the inherited field_4673 to 4.5 once, at construction; no other renderer shown here
        // changes it.
        this.field_4673 = 4.5f;
    }

    @Override
    public void method_3936(DominusVoldisEntity entity, float yaw, float partialTick,
                            class_4587 stack, class_4597 buffers, int light) {
        if (entity.bondcraft$isReserveMode()) return;
        super.method_3936(entity, yaw, partialTick, stack, buffers, light);
        // Runs after the model has been drawn, with the same stack and the inherited field_4676.
        BondHealthBarRenderer.render(entity, stack, buffers, this.field_4676);
    }
}
