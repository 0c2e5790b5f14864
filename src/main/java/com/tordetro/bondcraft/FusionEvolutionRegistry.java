/*
 * Holds the fixed list of fusion recipes and finds one by its primary mob id. Both lookups scan
 * the same list in order, and the string form parses its argument into an identifier first.
 */
package com.tordetro.bondcraft;

import java.util.List;

import net.minecraft.class_2960;

/**
 * Central registry for fusion evolution recipes, looked up by primary mob id.
 */
public final class FusionEvolutionRegistry {
    private static final class_2960 LOST_BOY_NOEL = id("lost_boy_noel");
    private static final class_2960 ARCANE_ARMAMENT_AEGIS = id("arcane_armament_aegis");
    private static final class_2960 ARCANE_ARMAMENT_GLADIUS = id("arcane_armament_gladius");
    private static final class_2960 ARCANE_KNIGHT_NOEL = id("arcane_knight_noel");

    /**
     * Holds only one recipe: lost_boy_noel at level 10, plus aegis and gladius at level 10 each,
     * requiring the same owner and a party, produces arcane_knight_noel.
     */
    private static final List<FusionEvolutionRecipe> RECIPES = List.of(
            new FusionEvolutionRecipe(
                    LOST_BOY_NOEL,
                    List.of(ARCANE_ARMAMENT_AEGIS, ARCANE_ARMAMENT_GLADIUS),
                    10,
                    List.of(10, 10),
                    true,
                    true,
                    ARCANE_KNIGHT_NOEL,
                    "entity.bondcraft.arcane_knight_noel"
            )
    );

    private FusionEvolutionRegistry() {
    }

    public static List<FusionEvolutionRecipe> all() {
        // Returns the List.of instance itself, which callers cannot modify.
        return RECIPES;
    }

    public static FusionEvolutionRecipe getForPrimary(String mobId) {
        // A null argument becomes an empty string before parsing. Any string that does not parse
        // to an identifier returns null.
        class_2960 id = class_2960.method_12829(mobId == null ? "" : mobId);
        if (id == null) return null;

        // A linear scan where the first match wins. If two recipes ever shared a primary, the
        // later one could never be found.
        for (FusionEvolutionRecipe recipe : RECIPES) {
            if (recipe.primaryMobId().equals(id)) return recipe;
        }

        return null;
    }

    /**
     * A null id matches nothing, because equals never matches null, so it returns null.
     */
    public static FusionEvolutionRecipe getForPrimary(class_2960 mobId) {
        for (FusionEvolutionRecipe recipe : RECIPES) {
            if (recipe.primaryMobId().equals(mobId)) return recipe;
        }

        return null;
    }

    private static class_2960 id(String path) {
        // Every registry id uses the bondcraft namespace.
        return new class_2960("bondcraft", path);
    }
}
