/*
 * Exposes two string keys for an entity's ability effects, one for its wild state and one for its
 * bonded state.
 */
package com.tordetro.bondcraft;

public interface BondInnateAbilityInfo {
    String bondcraft$getWildAbilityEffectKey();

    String bondcraft$getBondAbilityEffectKey();
}
