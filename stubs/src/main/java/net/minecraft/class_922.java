// Stand-in for Minecraft's LivingEntityRenderer (class_922): only what BondCraft calls.
package net.minecraft;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
	protected M model;

	protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
		super(context);
		this.model = model;
		this.field_4673 = shadowRadius;
	}

	/** Poses a biped model from the entity's movement since last tick, then draws nothing. */
	@Override
	@SuppressWarnings("unchecked")
	public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
		if (model instanceof class_572<?> biped) {
			float distance = (float) Math.hypot(entity.method_23317() - entity.field_6014, entity.method_23321() - entity.field_5969);
			((class_572<T>) biped).method_17087(entity, entity.field_6012 + tickDelta, Math.min(1.0F, distance * 4.0F), entity.field_6012 + tickDelta, 0.0F, entity.method_36455());
		}
		super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
	}

	@Override
	protected boolean method_3921(class_1297 entity) {
		return method_4055((class_1309) entity);
	}

	/**
	 * This stub only checks for a name, while Minecraft also weighs invisibility, the camera
	 * entity and team rules.
	 */
	protected boolean method_4055(class_1309 entity) {
		return super.method_3921(entity);
	}
}
