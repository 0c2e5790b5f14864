/*
 * Poses the limbs each frame on top of the inherited setup, which runs first. A moving entity gets
 * arm and leg swings in opposite phase. A still one gets a slow oscillation added to the inherited
 * arm values.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;

public class NagiModel extends class_591<NagiEntity> {

	public NagiModel(class_630 root) {
		super(root, false);
		// Clears field_3665 on two inherited parts once, at construction; nothing in this class
		// sets it again.
		field_3482.field_3665 = false;
		field_3479.field_3665 = false;
	}

	@Override
	public void method_17087(
		NagiEntity entity,
		float limbSwing,
		float limbSwingAmount,
		float ageInTicks,
		float netHeadYaw,
		float headPitch
	) {
		super.method_17087(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

		boolean moving = limbSwingAmount > 0.015F || entity.isMovingForAnimation();
		if (moving) {
			// The swing strength stays in 0.48..0.72. A limbSwingAmount of 0.1 gives 0.48 and 1.0
			// gives 0.72, so even slight motion swings visibly.
			float walkAmount = class_3532.method_15363(Math.max(limbSwingAmount, 0.48F), 0.0F, 0.72F);
			// When only the entity's flag reports motion, the phase comes from ageInTicks, so the
			// limbs still cycle.
			float phase = limbSwingAmount > 0.015F ? limbSwing * 0.6662F : ageInTicks * 0.5F;
			float rightArm = class_3532.method_15362(phase + (float) Math.PI) * 0.65F * walkAmount;
			float leftArm = class_3532.method_15362(phase) * 0.65F * walkAmount;
			float rightLeg = class_3532.method_15362(phase) * 0.95F * walkAmount;
			float leftLeg = class_3532.method_15362(phase + (float) Math.PI) * 0.95F * walkAmount;
			field_3401.field_3654 = rightArm;
			field_27433.field_3654 = leftArm;
			field_3392.field_3654 = rightLeg;
			field_3397.field_3654 = leftLeg;
			field_3401.field_3674 = 0.025F;
			field_27433.field_3674 = -0.025F;
		} else {
			// The amplitude is 0.012 and one cycle takes about 84 ticks (2π / 0.075).
			float breath = class_3532.method_15374(ageInTicks * 0.075F) * 0.012F;
			field_3401.field_3654 += breath;
			field_27433.field_3654 += breath;
			field_3401.field_3674 = 0.02F;
			field_27433.field_3674 = -0.02F;
		}
	}
}
