/*
 * An immutable fusion recipe: one primary mob with a required level, and a list of ingredient
 * mobs, each with its own required level. It also holds owner and party flags and a result mob
 * with its name key.
 */
package com.tordetro.bondcraft;

import java.util.List;

import net.minecraft.class_2960;

public record FusionEvolutionRecipe(
        class_2960 primaryMobId,
        List<class_2960> ingredientMobIds,
        int primaryRequiredLevel,
        List<Integer> ingredientRequiredLevels,
        boolean sameOwnerRequired,
        boolean partyRequired,
        class_2960 resultMobId,
        String resultNameKey
) {
    /**
     * Copies both lists before comparing their sizes, so later changes to the caller's lists
     * cannot break the rule that the two lists have equal length.
     */
    public FusionEvolutionRecipe {
        ingredientMobIds = List.copyOf(ingredientMobIds);
        ingredientRequiredLevels = List.copyOf(ingredientRequiredLevels);

        if (ingredientMobIds.size() != ingredientRequiredLevels.size()) {
            throw new IllegalArgumentException("Fusion ingredient and level counts must match.");
        }
    }

    /**
     * Counts the primary as well as the ingredients, so two ingredients give 3.
     */
    public int participantCount() {
        return 1 + ingredientMobIds.size();
    }
}
