/*
 * Client HUD banner for one level-up notice at a time. show replaces any pending notice and
 * restarts a 30-tick timer, and tick counts it down and drops the notice at zero. render draws a
 * dark panel with a title and a detail line centred a third of the way down the screen, fading out
 * over the last ten ticks.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;

public final class BondLevelUpHud {
    private static final int DISPLAY_TICKS = 30;
    private static final int LEVEL_UP_COLOR = 0xFFFFD94A;
    private static final int DETAIL_COLOR = 0xFFFFF3C4;
    private static final int PANEL_COLOR = 0x66000000;

    /**
     * Static state shared by show, tick and render. A new show overwrites the previous notice
     * instead of queueing it.
     */
    private static BondLevelUpData currentNotification;
    private static int ticksRemaining;

    private BondLevelUpHud() {
    }

    public static void show(BondLevelUpData data) {
        currentNotification = data;
        ticksRemaining = DISPLAY_TICKS;
    }

    public static void tick() {
        if (ticksRemaining > 0) {
            ticksRemaining--;
        }

        if (ticksRemaining <= 0) {
            currentNotification = null;
        }
    }

    public static void render(class_332 guiGraphics, float tickDelta) {
        if (currentNotification == null || ticksRemaining <= 0) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        int width = minecraft.method_22683().method_4486();
        int y = minecraft.method_22683().method_4502() / 3;
        // Fully opaque until the last 10 ticks. With 5 ticks left and tickDelta 0.5, alpha is 5.5
        // / 10 = 0.55, which rounds to 140 of 255.
        float alpha = Math.min(1.0f, (ticksRemaining + tickDelta) / 10.0f);
        int alphaInt = Math.round(alpha * 255.0f);

        class_2561 title = class_2561.method_43471("ui.bondcraft.level_up.title");
        class_2561 detail = class_2561.method_43469(
                "ui.bondcraft.level_up.detail",
                currentNotification.mobName(),
                currentNotification.oldLevel(),
                currentNotification.newLevel()
        );

        class_5481 titleText = title.method_30937();
        class_5481 detailText = detail.method_30937();
        int titleWidth = minecraft.field_1772.method_30880(titleText);
        int detailWidth = minecraft.field_1772.method_30880(detailText);
        // Adds 16 units of padding on each side of the wider of the two text lines.
        int panelWidth = Math.max(titleWidth, detailWidth) + 32;
        int left = (width - panelWidth) / 2;
        int top = y - 12;
        int bottom = y + 26;

        guiGraphics.method_25294(left, top, left + panelWidth, bottom, applyAlpha(PANEL_COLOR, alphaInt));
        guiGraphics.method_51430(minecraft.field_1772, titleText, (width - titleWidth) / 2, y - 7, applyAlpha(LEVEL_UP_COLOR, alphaInt), false);
        guiGraphics.method_51430(minecraft.field_1772, detailText, (width - detailWidth) / 2, y + 8, applyAlpha(DETAIL_COLOR, alphaInt), false);
    }

    private static int applyAlpha(int color, int alpha) {
        // Scales the colour's own alpha instead of replacing it: PANEL_COLOR's alpha 0x66 (102) at
        // alpha 128 becomes 102 * 128 / 255 = 51. The unsigned shift keeps a high alpha byte from
        // turning negative.
        int originalAlpha = color >>> 24;
        int scaledAlpha = originalAlpha * alpha / 255;
        return (scaledAlpha << 24) | (color & 0x00FFFFFF);
    }
}
