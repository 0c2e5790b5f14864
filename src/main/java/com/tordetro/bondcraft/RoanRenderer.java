/*
 * Renders RoanEntity through class_909 with a RoanModel and one fixed texture, and sends both
 * method_4055 and method_3921 to the parent's method_4071.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_909;

public class RoanRenderer extends class_909<RoanEntity, RoanModel> {
    /**
     * Every RoanEntity shares this texture, because method_3931 never reads its argument.
     */
    private static final class_2960 TEXTURE = new class_2960("bondcraft", "textures/entity/roan.png");

    public RoanRenderer(class_5617.class_5618 context) {
        super(context, new RoanModel(context.method_32167(class_5602.field_27577)), 0.43F);
    }

    public class_2960 method_3931(RoanEntity entity) {
        return TEXTURE;
    }

    /**
     * Both overrides cast their argument to class_1308 without a check, so any other entity type
     * would throw ClassCastException here.
     */
    protected boolean method_4055(class_1309 entity) {
        return super.method_4071((class_1308)entity);
    }

    protected boolean method_3921(class_1297 entity) {
        return super.method_4071((class_1308)entity);
    }
}
