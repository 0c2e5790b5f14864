/*
 * Supplies a squared clear range for wild targets and an acquire range, 16 by default.
 */
package com.tordetro.bondcraft;

public interface BondCombatProfile {
    double bondcraft$getWildTargetClearRangeSqr();

    default double bondcraft$getWildTargetAcquireRange() {
        return 16.0D;
    }
}
