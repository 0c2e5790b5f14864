/*
 * Restores an entity's dimensions. A BondDimensionFixable handles this itself; any other entity
 * gets pose field_18076, method_18382, and a box from method_18377 for that pose placed at its
 * current coordinates.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1309;
import net.minecraft.class_4050;

public final class BondEntityDimensions {
    private BondEntityDimensions() {
    }

    public static void reset(class_1309 entity, String source) {
        if (entity instanceof BondDimensionFixable fixable) {
            fixable.bondcraft$fixDimensions(source);
            return;
        }
        entity.method_18380(class_4050.field_18076);
        entity.method_18382();
        entity.method_5857(entity.method_18377(class_4050.field_18076)
                .method_30231(entity.method_23317(), entity.method_23318(), entity.method_23321()));
        // Re-sets position to the same coordinates once the box is rebuilt; log runs only on this
        // fallback path.
        entity.method_5814(entity.method_23317(), entity.method_23318(), entity.method_23321());
        log(entity, source);
    }

    public static void log(class_1309 entity, String source) {
    }
}
