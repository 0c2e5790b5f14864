/*
 * Lets a mob report whether it goes after players on its own while wild.
 */
package com.tordetro.bondcraft;

public interface BondWildPlayerAggression {
    boolean bondcraft$isWildPlayerAggressive();
}
