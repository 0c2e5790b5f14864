/*
 * Exposes an object's evolution target id and that target's name key as strings.
 */
package com.tordetro.bondcraft;

public interface BondEvolutionInfo {
    String bondcraft$getEvolutionTargetId();

    String bondcraft$getEvolutionTargetNameKey();
}
