/*
 * Renders EilEntity as a biped, using EilModel built from a baked layer and a single fixed
 * texture.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_909;

public class EilRenderer extends class_909<EilEntity, EilModel> {
    /**
     * Every EilEntity instance shares this one identifier.
     */
    private static final class_2960 TEXTURE =
            new class_2960("bondcraft", "textures/entity/eil.png");

    public EilRenderer(class_5617.class_5618 context) {
        super(
                context,
                new EilModel(context.method_32167(class_5602.field_27577)),
                0.45F
        );
    }

    @Override
    public class_2960 method_3931(EilEntity entity) {
        return TEXTURE;
    }
}
