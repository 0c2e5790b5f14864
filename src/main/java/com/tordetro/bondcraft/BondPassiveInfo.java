/*
 * Supplies two string keys: one for a passive's name, one for its effect.
 */
package com.tordetro.bondcraft;

public interface BondPassiveInfo {
    String bondcraft$getPassiveNameKey();

    String bondcraft$getPassiveEffectKey();
}
