// Stand-in for Minecraft's EntityRenderer (class_897): only what BondCraft calls.
package net.minecraft;

// hasLabel takes a plain class_1297 (not T) so that subclasses may declare the bridge-like overloads BondCraft declares.
public abstract class class_897<T extends class_1297> {
	protected final class_898 field_4676;
	protected float field_4673;
	/** How many renders found a name label to show. */
	public int labelsRendered;

	protected class_897(class_5617.class_5618 context) {
		this.field_4676 = context.getRenderDispatcher();
	}

	public abstract class_2960 method_3931(T entity);

	/** Draws nothing; asks whether a name label would be shown and counts it. */
	public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
		if (method_3921(entity)) labelsRendered++;
	}

	protected boolean method_3921(class_1297 entity) {
		return entity.method_5797() != null;
	}
}
