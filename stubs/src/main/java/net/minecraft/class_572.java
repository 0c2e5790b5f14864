// Stand-in for Minecraft's BipedEntityModel (class_572): only what BondCraft calls.
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
	public final class_630 field_27433;
	public final class_630 field_3397;
	public final class_630 field_3401;
	public final class_630 field_3392;

	public class_572(class_630 root) {
		this.field_27433 = root.getChild("left_arm");
		this.field_3397 = root.getChild("left_leg");
		this.field_3401 = root.getChild("right_arm");
		this.field_3392 = root.getChild("right_leg");
	}

	/** Plain rest pose: the limbs' pitch and roll go back to zero. */
	public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
		for (class_630 part : new class_630[] {field_27433, field_3397, field_3401, field_3392}) {
			part.field_3654 = 0.0F;
			part.field_3674 = 0.0F;
		}
	}
}
