/*
 * Maps each source mob id to its single evolution step. A static initializer registers eight
 * built-in steps into a HashMap keyed by source id. Both get overloads read that same map, and
 * isTargetImplemented checks whether a step's target id is present in registry field_41177. Steps
 * chain because a target id can also appear as a later source.
 */
package com.tordetro.bondcraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class BondEvolutionRegistry {
    /**
     * The level every built-in entry requires.
     */
    public static final int DEFAULT_REQUIRED_LEVEL = 10;

    /**
     * Keyed by source id, so each mob has at most one evolution; registering the same source again
     * replaces the earlier step.
     */
    private static final Map<class_2960, BondEvolutionData> BY_SOURCE = new HashMap<>();

    static {
        // These three form a chain: each target is the next entry's source. lithragon therefore
        // reaches lithragon_tyrant after three evolutions, each at level 10 with its own core
        // item.
        register(new BondEvolutionData(
                new class_2960("bondcraft", "lithragon"),
                new class_2960("bondcraft", "lithragon_prime"),
                "entity.bondcraft.lithragon_prime",
                DEFAULT_REQUIRED_LEVEL,
                new class_2960("bondcraft", "lithragon_prime_evo_core")
        ));
        register(new BondEvolutionData(
                new class_2960("bondcraft", "lithragon_prime"),
                new class_2960("bondcraft", "lithragon_colossus"),
                "entity.bondcraft.lithragon_colossus",
                DEFAULT_REQUIRED_LEVEL,
                new class_2960("bondcraft", "lithragon_colossus_evo_core")
        ));
        register(new BondEvolutionData(
                new class_2960("bondcraft", "lithragon_colossus"),
                new class_2960("bondcraft", "lithragon_tyrant"),
                "entity.bondcraft.lithragon_tyrant",
                DEFAULT_REQUIRED_LEVEL,
                new class_2960("bondcraft", "lithragon_tyrant_evo_core")
        ));
        register(new BondEvolutionData(
                new class_2960("bondcraft", "moldy"),
                new class_2960("bondcraft", "molgal"),
                "entity.bondcraft.molgal",
                DEFAULT_REQUIRED_LEVEL,
                new class_2960("bondcraft", "molgal_evo_core")
        ));
        register(new BondEvolutionData(
                new class_2960("bondcraft", "scarva"),
                new class_2960("bondcraft", "carvas"),
                "entity.bondcraft.carvas",
                DEFAULT_REQUIRED_LEVEL,
                new class_2960("bondcraft", "carvas_evo_core")
        ));
        register(new BondEvolutionData(
                new class_2960("bondcraft", "sylphora"),
                new class_2960("bondcraft", "sylphora_bloom"),
                "entity.bondcraft.sylphora_bloom",
                DEFAULT_REQUIRED_LEVEL,
                new class_2960("bondcraft", "sylphora_bloom_evo_core")
        ));
        // sand_slime evolves twice. These item ids follow different patterns (an evo_core_ prefix,
        // an _evolution_core suffix), so they can't be built from the target name.
        register(new BondEvolutionData(
                new class_2960("bondcraft", "sand_slime"),
                new class_2960("bondcraft", "sand_slime_dune"),
                "entity.bondcraft.sand_slime_dune",
                DEFAULT_REQUIRED_LEVEL,
                new class_2960("bondcraft", "evo_core_sand_slime_dune")
        ));
        register(new BondEvolutionData(
                new class_2960("bondcraft", "sand_slime_dune"),
                new class_2960("bondcraft", "sand_slime_oasis"),
                "entity.bondcraft.sand_slime_oasis",
                DEFAULT_REQUIRED_LEVEL,
                new class_2960("bondcraft", "sand_slime_oasis_evolution_core")
        ));
    }

    private BondEvolutionRegistry() {
    }

    public static void register(BondEvolutionData data) {
        // No duplicate check: the last registration for a source id wins.
        BY_SOURCE.put(data.sourceMobId(), data);
    }

    public static BondEvolutionData get(class_2960 sourceMobId) {
        // Returns null when no step starts at that id; for example, lithragon_tyrant appears only
        // as a target.
        return BY_SOURCE.get(sourceMobId);
    }

    public static BondEvolutionData get(String sourceMobId) {
        class_2960 id = class_2960.method_12829(sourceMobId);
        // When method_12829 gives null, the lookup is skipped and null is returned; otherwise this
        // behaves like the id overload.
        return id == null ? null : get(id);
    }

    public static boolean isTargetImplemented(BondEvolutionData data) {
        // A step may be registered before its target entity type exists; this is true only when
        // field_41177 has an entry for targetMobId.
        return class_7923.field_41177.method_10250(data.targetMobId());
    }
}
