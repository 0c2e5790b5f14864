/*
 * Builds a humanoid model for EilEntity on top of the inherited biped pose, with its own walk and
 * idle motion. The constructor turns off two inherited parts. Each frame, setup first runs the
 * parent pose, then either overwrites the limb angles with a walk cycle or adds a small breathing
 * sway.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;

public class EilModel extends class_591<EilEntity> {
    public EilModel(class_630 root) {
        super(root, false);

        // Sets field_3665 to false on two inherited parts, once at construction. Animation code
        // never turns them back on.
        this.field_3482.field_3665 = false;
        this.field_3479.field_3665 = false;
    }

    @Override
    public void method_17087(EilEntity entity, float limbSwing, float limbSwingAmount,
                             float ageInTicks, float netHeadYaw, float headPitch) {
        super.method_17087(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // The entity's own flag also counts as moving, so the walk cycle can play when
        // limbSwingAmount stays near zero.
        boolean moving = limbSwingAmount > 0.015F || entity.isMovingForAnimation();

        if (moving) {
            // Keeps swing strength between 0.55 and 0.85. An input of 0.2 becomes 0.55 and an
            // input of 1.0 becomes 0.85, so movement never looks faint.
            float walkAmount = class_3532.method_15363(Math.max(limbSwingAmount, 0.55F), 0.0F, 0.85F);
            // With real limb motion the phase follows limbSwing. Otherwise it advances with
            // ageInTicks, so the flag-only case still animates.
            float phase = limbSwingAmount > 0.015F ? limbSwing * 0.6662F : ageInTicks * 0.55F;

            // A pi offset puts paired parts in opposite phase, so the parts move in diagonal
            // pairs. At walkAmount 0.55 the peak angle is 0.495 for the first pair and 0.5775 for
            // the second.
            this.field_3401.field_3654 = class_3532.method_15362(phase + 3.1415927F) * 0.90F * walkAmount;
            this.field_27433.field_3654 = class_3532.method_15362(phase) * 0.90F * walkAmount;
            this.field_3392.field_3654 = class_3532.method_15362(phase) * 1.05F * walkAmount;
            this.field_3397.field_3654 = class_3532.method_15362(phase + 3.1415927F) * 1.05F * walkAmount;

            this.field_3401.field_3674 = 0.04F;
            this.field_27433.field_3674 = -0.04F;
        } else {
            float breath = class_3532.method_15374(ageInTicks * 0.08F) * 0.015F;
            // These add to the angle the parent setup already set rather than replacing it. The
            // sway stays within plus or minus 0.015.
            this.field_3401.field_3654 += breath;
            this.field_27433.field_3654 += breath;

            this.field_3401.field_3674 = 0.03F;
            this.field_27433.field_3674 = -0.03F;
        }
    }
}
