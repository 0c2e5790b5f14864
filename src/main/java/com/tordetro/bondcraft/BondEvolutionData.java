/*
 * One evolution step: source and target mob ids, the target's name key, a minimum level, and an
 * optional item id. The explicit accessor marks that item id as possibly null.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

public record BondEvolutionData(class_2960 sourceMobId,
                                class_2960 targetMobId,
                                String targetNameKey,
                                int requiredLevel,
                                @Nullable class_2960 requiredItemId) {
    @Nullable
    public class_2960 requiredItemId() {
        return this.requiredItemId;
    }
}
