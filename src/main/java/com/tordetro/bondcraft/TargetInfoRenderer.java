/*
 * Draws a panel near the top right of the screen describing the living entity under the crosshair.
 * It shows a header, the entity's name, its rounded health over max health, and a line of up to
 * five colored effect parts. render stops early when there is no player or world, when field_1842
 * is set, or when the bond manager screen is open. Otherwise it traces for a target, builds
 * TargetStatusDisplayData, sizes the panel from the widest line within fixed bounds, and draws
 * every line centered.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3966;

public final class TargetInfoRenderer {
    private static final int PANEL_COLOR = 0x99000000;
    private static final int TEXT_COLOR = 0xFFEFEFEF;
    private static final int HP_COLOR = 0xFFE1FFE1;
    private static final int HEADER_COLOR = 0xFFBFC7D5;

    private static final int PADDING_X = 7;
    private static final int PADDING_Y = 5;
    private static final int MIN_WIDTH = 160;
    private static final int MAX_WIDTH = 220;
    /**
     * Effects beyond this count are folded into one "+N" part.
     */
    private static final int MAX_EFFECTS = 5;
    private static final int RIGHT_MARGIN = 20;
    private static final int TOP_MARGIN = 32;
    /**
     * Furthest reach of the target trace, in blocks.
     */
    private static final double TARGET_TRACE_DISTANCE = 48.0D;

    private TargetInfoRenderer() {
    }

    public static void render(class_332 guiGraphics, float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842 || client.field_1755 instanceof BondManagerScreen) {
            return;
        }

        class_1309 target = getTarget(client, tickDelta);
        if (target == null) {
            return;
        }

        TargetStatusDisplayData data = TargetStatusDisplayData.create(target);
        class_327 font = client.field_1772;
        String name = data.name().getString();
        String hp = data.health() + " / " + data.maxHealth();
        List<StatusLinePart> statusParts = getStatusParts(data.effects());
        int statusWidth = getStatusWidth(font, statusParts);
        int contentWidth = Math.max(font.method_1727("Target"),
                Math.max(font.method_1727(name),
                        Math.max(font.method_1727(hp), statusWidth)));
        // Width is content plus both paddings, clamped to 160..220. Content of 100 gives 114,
        // raised to 160; content of 250 gives 264, cut to 220. The name is therefore trimmed with
        // fitToWidth.
        int width = Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, contentWidth + PADDING_X * 2));
        int innerWidth = width - PADDING_X * 2;
        // Three text rows plus either 4 pixels of slack, or one more row and a 6-pixel gap for
        // effects. With a 9-pixel line height and effects present: 10 + 27 + 15 = 52.
        int height = PADDING_Y * 2 + font.field_2000 * 3 + (statusParts.isEmpty() ? 4 : font.field_2000 + 6);
        int x = getPanelX(guiGraphics.method_51421(), width);
        int y = getPanelY(guiGraphics.method_51443(), height);
        int centerX = x + width / 2;

        guiGraphics.method_25294(x, y, x + width, y + height, PANEL_COLOR);
        guiGraphics.method_25300(font, "Target", centerX, y + PADDING_Y, HEADER_COLOR);
        guiGraphics.method_25300(font, fitToWidth(font, name, innerWidth), centerX, y + PADDING_Y + font.field_2000 + 2, TEXT_COLOR);
        guiGraphics.method_25300(font, hp, centerX, y + PADDING_Y + font.field_2000 * 2 + 3, HP_COLOR);

        if (!statusParts.isEmpty()) {
            drawStatusLine(guiGraphics, font, statusParts, centerX, y + PADDING_Y + font.field_2000 * 3 + 7);
        }
    }

    private static int getPanelX(int screenWidth, int panelWidth) {
        // Keeps the panel 20 pixels from the right edge but never left of x = 8. A 200-wide panel
        // on a 150-wide screen sits at 8 and overflows to the right.
        return Math.max(8, screenWidth - panelWidth - RIGHT_MARGIN);
    }

    private static int getPanelY(int screenHeight, int panelHeight) {
        // Prefers y = 32 but moves up on short screens so the bottom stays 8 from the edge, and
        // never goes above 8. A 52-high panel on an 80-high screen gets min(32, max(8, 20)) = 20.
        return Math.min(TOP_MARGIN, Math.max(8, screenHeight - panelHeight - 8));
    }

    /**
     * Returns the living entity hit along the camera's look ray, limited to the first block in the
     * way, or null.
     */
    private static class_1309 getTarget(class_310 client, float tickDelta) {
        class_1297 cameraEntity = client.method_1560();
        if (cameraEntity == null) {
            return null;
        }

        class_243 start = cameraEntity.method_5836(tickDelta);
        class_243 look = cameraEntity.method_5828(tickDelta);
        class_239 blockHit = cameraEntity.method_5745(TARGET_TRACE_DISTANCE, tickDelta, false);
        double traceDistance = TARGET_TRACE_DISTANCE;
        // Stop the entity trace at the first block in the line of sight
        if (blockHit.method_17783() != class_239.class_240.field_1333) {
            traceDistance = Math.min(traceDistance, start.method_1022(blockHit.method_17784()));
        }

        // The candidate box is the camera entity's box stretched along the whole ray and grown by
        // 1, so entities beside the path are still considered.
        class_243 end = start.method_1019(look.method_1021(traceDistance));
        class_3966 entityHitResult = class_1675.method_18077(
                client.field_1687,
                cameraEntity,
                start,
                end,
                cameraEntity.method_5829().method_18804(look.method_1021(traceDistance)).method_1014(1.0D),
                candidate -> candidate instanceof class_1309 candidateLiving
                        && candidateLiving.method_5805()
                        && candidateLiving != client.field_1724
                        && !candidate.method_7325()
                        && candidate.method_5863());

        if (entityHitResult == null) {
            return null;
        }

        class_1297 entity = entityHitResult.method_17782();
        if (entity instanceof class_1309 livingEntity && livingEntity.method_5805() && livingEntity != client.field_1724) {
            return livingEntity;
        }

        return null;
    }

    /**
     * Builds text parts in list order. Six effects give five parts plus "+1" drawn in TEXT_COLOR.
     */
    private static List<StatusLinePart> getStatusParts(List<StatusEffectDisplayEntry> entries) {
        List<StatusLinePart> parts = new ArrayList<>();
        int visible = Math.min(entries.size(), MAX_EFFECTS);
        for (int i = 0; i < visible; i++) {
            StatusEffectDisplayEntry entry = entries.get(i);
            parts.add(new StatusLinePart(entry.displayText(), entry.color()));
        }

        if (entries.size() > MAX_EFFECTS) {
            parts.add(new StatusLinePart("+" + (entries.size() - MAX_EFFECTS), TEXT_COLOR));
        }
        return parts;
    }

    /**
     * Sums the part widths plus one space between neighbours. This matches how drawStatusLine
     * advances, so centering is exact.
     */
    private static int getStatusWidth(class_327 font, List<StatusLinePart> parts) {
        int width = 0;
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                width += font.method_1727(" ");
            }
            width += font.method_1727(parts.get(i).text);
        }
        return width;
    }

    private static String fitToWidth(class_327 font, String text, int maxWidth) {
        if (font.method_1727(text) <= maxWidth) {
            return text;
        }

        // Trims the text to the width left after reserving room for "...", never a negative width,
        // then appends "...".
        return font.method_27523(text, Math.max(0, maxWidth - font.method_1727("..."))) + "...";
    }

    private static void drawStatusLine(class_332 guiGraphics, class_327 font, List<StatusLinePart> parts, int centerX, int y) {
        // Starts half the total width left of center, then advances by each part's width and one
        // space, drawing every part in its own color.
        int x = centerX - getStatusWidth(font, parts) / 2;
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                x += font.method_1727(" ");
            }

            StatusLinePart part = parts.get(i);
            guiGraphics.method_51433(font, part.text, x, y, part.color, false);
            x += font.method_1727(part.text);
        }
    }

    private record StatusLinePart(String text, int color) {
    }
}
