/*
 * Maps a fill ratio to one of three ARGB colours, clamping the ratio first.
 */
package com.tordetro.bondcraft;

public final class BondHealthColors {
    public static final int GREEN = 0xFF35D04F;
    public static final int YELLOW = 0xFFFFD33D;
    public static final int RED = 0xFFE83A3A;

    private static final float GREEN_THRESHOLD = 0.60f;
    private static final float YELLOW_THRESHOLD = 0.35f;

    private BondHealthColors() {
    }

    public static int forRatio(float hpRatio) {
        // Thresholds are inclusive: 0.60 gives green, 0.59 and 0.35 give yellow, 0.34 gives red.
        // NaN fails both comparisons and comes out red.
        float clampedRatio = Math.max(0.0f, Math.min(1.0f, hpRatio));
        if (clampedRatio >= GREEN_THRESHOLD) {
            return GREEN;
        }

        if (clampedRatio >= YELLOW_THRESHOLD) {
            return YELLOW;
        }

        return RED;
    }
}
