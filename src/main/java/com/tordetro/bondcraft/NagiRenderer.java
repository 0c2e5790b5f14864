/*
 * Draws NagiEntity with a NagiModel baked from the context's layer, and always returns the same
 * bundled texture.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_909;

public class NagiRenderer extends class_909<NagiEntity, NagiModel> {

	private static final class_2960 TEXTURE =
		new class_2960("bondcraft", "textures/entity/nagi.png");

	public NagiRenderer(class_5617.class_5618 context) {
		// The model is built once per renderer instance and shared by every entity it draws.
		super(context, new NagiModel(context.method_32167(class_5602.field_27577)), 0.42F);
	}

	@Override
	public class_2960 method_3931(NagiEntity entity) {
		return TEXTURE;
	}
}
