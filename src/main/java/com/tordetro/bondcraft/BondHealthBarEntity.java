/*
 * Entities carry a hurt-highlight tick count and can tune their health bar; by default the bar
 * sits 0.25 above method_17682() with width scale 0.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1309;

public interface BondHealthBarEntity {
    int bondcraft$getHurtHighlightTicks();

    void bondcraft$setHurtHighlightTicks(int value);

    default float bondcraft$getHealthBarYOffset(class_1309 entity) {
        return entity.method_17682() + 0.25F;
    }

    default float bondcraft$getHealthBarWidthScale(class_1309 entity) {
        return 0.0F;
    }
}
