/*
 * Poses the class_591 body for RoanEntity each frame. After the parent's pose, it either swings
 * field_3401, field_27433, field_3392 and field_3397 in opposite pairs while Roan moves, or adds a
 * small sine sway to the first two.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;

public class RoanModel extends class_591<RoanEntity> {
    public RoanModel(class_630 root) {
        super(root, false);

        // These two parts stay hidden on Roan.
        this.field_3482.field_3665 = false;
        this.field_3479.field_3665 = false;
    }

    @Override
    public void method_17087(RoanEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.method_17087(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // The synced flag covers frames where limbSwingAmount stays at or below 0.015 although the
        // server saw movement.
        boolean moving = limbSwingAmount > 0.015F || entity.isMovingForAnimation();
        if (moving) {
            // Amplitude is held between 0.42 and 0.66. For example, an amount of 0.1 gives 0.42,
            // so field_3401 peaks near 0.56 times 0.42, about 0.235.
            float walkAmount = class_3532.method_15363(Math.max(limbSwingAmount, 0.42F), 0.0F, 0.66F);
            // Without limb motion the phase follows ageInTicks, so flag-only movement still
            // cycles. The added half turn puts each pair in opposite phase.
            float phase = limbSwingAmount > 0.015F ? limbSwing * 0.6662F : ageInTicks * 0.46F;
            this.field_3401.field_3654 = class_3532.method_15362(phase + 3.1415927F) * 0.56F * walkAmount;
            this.field_27433.field_3654 = class_3532.method_15362(phase) * 0.56F * walkAmount;
            this.field_3392.field_3654 = class_3532.method_15362(phase) * 0.86F * walkAmount;
            this.field_3397.field_3654 = class_3532.method_15362(phase + 3.1415927F) * 0.86F * walkAmount;
            this.field_3401.field_3674 = 0.035F;
            this.field_27433.field_3674 = -0.035F;
        } else {
            float breath = class_3532.method_15374(ageInTicks * 0.055F) * 0.01F;
            this.field_3401.field_3654 += breath;
            this.field_27433.field_3654 += breath;
            this.field_3401.field_3674 = 0.035F;
            this.field_27433.field_3674 = -0.035F;
        }
    }
}
