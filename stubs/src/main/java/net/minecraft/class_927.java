// Stand-in for Minecraft's MobEntityRenderer (class_927): only what BondCraft calls.
package net.minecraft;

/**
 * Unlike Minecraft, skips the shown-or-targeted name check.
 */
public abstract class class_927<T extends class_1308, M extends class_583<T>> extends class_922<T, M> {
	protected class_927(class_5617.class_5618 context, M model, float shadowRadius) {
		super(context, model, shadowRadius);
	}

	@Override
	protected boolean method_4055(class_1309 entity) {
		return method_4071((class_1308) entity);
	}

	protected boolean method_4071(class_1308 entity) {
		return super.method_4055(entity);
	}
}
