/*
 * Maps each BondMobClass to a fixed coin reward, from 1 for LOWER up to 150 for RAID; a null class
 * pays 0.
 */
package com.tordetro.bondcraft;

public final class BondCoinRewardTable {
    private BondCoinRewardTable() {
    }

    public static long getReward(BondMobClass mobClass) {
        if (mobClass == null) {
            return 0L;
        }
        // The switch expression has no default, so adding an enum constant without a case here is
        // a compile error.
        return switch (mobClass) {
            case LOWER -> 1L;
            case MEDIUM -> 3L;
            case UPPER -> 6L;
            case MEDIUM_BOSS -> 18L;
            case LARGE_BOSS -> 45L;
            case AWAKENED -> 80L;
            case RAID -> 150L;
        };
    }
}
