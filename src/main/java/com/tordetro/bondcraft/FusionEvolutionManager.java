package com.tordetro.bondcraft;

import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Entry point for fusion evolution execution.
 *
 * <p>The implementation lives in {@link BondManagerNetworking}; this
 * wrapper delegates to it.</p>
 */
public final class FusionEvolutionManager {
    /**
     * Static access only.
     */
    private FusionEvolutionManager() {
    }

    /**
     * Forwards both arguments unchanged; this wrapper makes no checks.
     */
    public static void execute(class_3222 player, UUID primaryAllyId) {
        BondManagerNetworking.executeFusionEvolution(player, primaryAllyId);
    }
}
