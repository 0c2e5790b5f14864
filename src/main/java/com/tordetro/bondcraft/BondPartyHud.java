/*
 * Draws the client-side party panel in the top-left corner of the screen. It shows a title, then
 * one row per occupied party slot with name, level, status, HP bar and health text, then one line
 * listing the empty slots, then a two-line entry for each active type synergy. All data is read
 * from BondManagerClientState on every frame. render first works out the panel height from the
 * same slot count and synergy set it then draws, so the background fits the rows. Nothing is drawn
 * when the config hides the panel, when there is no player or world, while the manager screen is
 * open, or when no slot resolves to a known ally.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class BondPartyHud {
    private static final int PANEL_COLOR = 0x99000000;
    private static final int TEXT_COLOR = 0xFFE8E8E8;
    private static final int EMPTY_COLOR = 0xFF8A8A8A;
    private static final int DOWN_COLOR = 0xFFFF7777;
    private static final int RECOVER_COLOR = 0xFFFFD86B;
    private static final int BAR_BACKGROUND = 0xFF282828;
    private static final int SYNERGY_EFFECT_COLOR = 0xFFCFCFCF;
    private static final int X = 8;
    private static final int Y = 8;
    private static final int WIDTH = 188;
    private static final int PADDING = 5;
    private static final int ROW_HEIGHT = 24;
    private static final int EMPTY_ROW_HEIGHT = 12;
    private static final int SYNERGY_ROW_HEIGHT = 18;
    private static final int BAR_WIDTH = 38;
    private static final int BAR_HEIGHT = 4;
    private static final Map<UUID, String> lastHudDataLogKeys = new HashMap<>();

    private BondPartyHud() {
    }

    public static void render(class_332 guiGraphics, float tickDelta) {
        if (!BondClientConfig.isPartyHudVisible()) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null || minecraft.field_1687 == null || minecraft.field_1755 instanceof BondManagerScreen) {
            return;
        }

        if (!hasOccupiedSlot()) {
            return;
        }

        int occupiedSlots = countOccupiedSlots();
        // Three party slots are assumed here and in the loop below. Example: two occupied slots
        // leave one empty slot.
        int emptySlots = 3 - occupiedSlots;
        // Worked example: a font height of 9, two occupied slots, one empty slot and one synergy
        // give 10 + 9 + 3 + 48 + 12 + 20, which is 102 pixels.
        int height = PADDING * 2
                + minecraft.field_1772.field_2000
                + 3
                + occupiedSlots * ROW_HEIGHT
                + (emptySlots > 0 ? EMPTY_ROW_HEIGHT : 0)
                + getSynergyLineHeight(minecraft.field_1772);
        guiGraphics.method_25294(X, Y, X + WIDTH, Y + height, PANEL_COLOR);
        guiGraphics.method_51439(minecraft.field_1772, class_2561.method_43471("ui.bondcraft.party.title"), X + PADDING, Y + PADDING, TEXT_COLOR, false);

        int rowY = Y + PADDING + minecraft.field_1772.field_2000 + 4;
        StringBuilder emptySlotText = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            int slotNumber = i + 1;
            UUID allyId = getPartySlot(i);
            // A slot whose UUID does not resolve to ally data is shown as empty, the same as an
            // unset slot.
            BondManagerAllyData allyData = BondManagerClientState.getManagerData().findAlly(allyId);
            if (allyData == null) {
                // Empty slots share one line, with two spaces between entries, for example "[1] E
                // [3] E", where E is the localized empty text.
                if (!emptySlotText.isEmpty()) {
                    emptySlotText.append("  ");
                }
                emptySlotText.append("[").append(slotNumber).append("] ").append(class_2561.method_43471("ui.bondcraft.party.empty").getString());
                continue;
            }

            logHudData(allyData);
            // The HP fraction is clamped to 0..1, and a max health of 0 or less gives 0 instead of
            // dividing by it. Examples: 15 / 20 gives 0.75, and 25 / 20 is clamped to 1.
            float hpPercent = allyData.maxHealth() <= 0.0F ? 0.0F : Math.max(0.0F, Math.min(1.0F, allyData.health() / allyData.maxHealth()));
            String name = "[" + slotNumber + "] " + allyData.displayName().getString() + " " + formatLevel(allyData).getString();

            // Inside the 24-pixel row, the name sits at the top, the status and health text about
            // 13 to 14 pixels lower, and the bar at 16.
            guiGraphics.method_51433(minecraft.field_1772, fitToWidth(minecraft.field_1772, name, WIDTH - PADDING * 2), X + PADDING, rowY, TEXT_COLOR, false);
            class_2561 status = formatStatus(allyData);
            if (status != null) {
                guiGraphics.method_51439(minecraft.field_1772, status, X + PADDING, rowY + 14, isEffectivelyDowned(allyData) ? DOWN_COLOR : RECOVER_COLOR, false);
            }

            String health = formatHealth(allyData);
            // The health text is right-aligned to the inner edge of the panel. The bar sits 4
            // pixels to its left, so the bar moves as the text width changes.
            int healthX = X + WIDTH - PADDING - minecraft.field_1772.method_1727(health);
            int barX = healthX - BAR_WIDTH - 4;
            int barY = rowY + 16;
            drawHpBar(guiGraphics, barX, barY, hpPercent);
            guiGraphics.method_51433(minecraft.field_1772, health, healthX, rowY + 13, TEXT_COLOR, false);
            rowY += ROW_HEIGHT;
        }

        if (!emptySlotText.isEmpty()) {
            guiGraphics.method_51433(minecraft.field_1772, fitToWidth(minecraft.field_1772, emptySlotText.toString(), WIDTH - PADDING * 2), X + PADDING, rowY + 1, EMPTY_COLOR, false);
            rowY += EMPTY_ROW_HEIGHT;
        }

        drawSynergyLine(guiGraphics, minecraft.field_1772, rowY + 1);
    }

    private static UUID getPartySlot(int index) {
        UUID[] partySlots = BondManagerClientState.getPartySlots();
        return index >= 0 && index < partySlots.length ? partySlots[index] : null;
    }

    private static boolean hasOccupiedSlot() {
        for (UUID slot : BondManagerClientState.getPartySlots()) {
            if (slot != null && BondManagerClientState.getManagerData().findAlly(slot) != null) {
                return true;
            }
        }
        return false;
    }

    private static int countOccupiedSlots() {
        int occupied = 0;
        for (UUID slot : BondManagerClientState.getPartySlots()) {
            if (slot != null && BondManagerClientState.getManagerData().findAlly(slot) != null) {
                occupied++;
            }
        }
        return occupied;
    }

    private static void drawHpBar(class_332 guiGraphics, int x, int y, float hpPercent) {
        guiGraphics.method_25294(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, BAR_BACKGROUND);
        // Rounding example: 0.75 of 38 is 28.5, which rounds to 29 pixels. At zero the fill
        // rectangle is skipped and only the background shows.
        int fillWidth = Math.round(BAR_WIDTH * hpPercent);
        if (fillWidth > 0) {
            guiGraphics.method_25294(x, y, x + fillWidth, y + BAR_HEIGHT, getHpColor(hpPercent));
        }
    }

    private static int getHpColor(float hpPercent) {
        return BondHealthColors.forRatio(hpPercent);
    }

    private static String formatHealth(BondManagerAllyData allyData) {
        return String.format(Locale.ROOT, "%.1f / %.1f", allyData.health(), allyData.maxHealth());
    }

    /**
     * Text that is too wide is cut so that it fits together with "..." inside maxWidth. If the
     * ellipsis alone is too wide, an empty string is returned. Callers pass the inner width, 188 -
     * 10, which is 178 pixels.
     */
    private static String fitToWidth(class_327 font, String text, int maxWidth) {
        if (font.method_1727(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = font.method_1727(ellipsis);
        if (ellipsisWidth >= maxWidth) {
            return "";
        }

        return font.method_27523(text, maxWidth - ellipsisWidth) + ellipsis;
    }

    private static class_2561 formatLevel(BondManagerAllyData allyData) {
        // Levels of 10 and above show the fixed max label in place of the number.
        if (allyData.level() >= 10) {
            return class_2561.method_43471("ui.bondcraft.party.level_max");
        }
        return class_2561.method_43469("ui.bondcraft.party.level", allyData.level());
    }

    /**
     * A downed ally shows the down status even while its recover timer runs. A null result means
     * render draws no status line.
     */
    private static class_2561 formatStatus(BondManagerAllyData allyData) {
        if (isEffectivelyDowned(allyData)) {
            return class_2561.method_43471("ui.bondcraft.party.down");
        }
        if (allyData.recoverTimer() > 0) {
            return class_2561.method_43471("ui.bondcraft.party.recover");
        }
        return null;
    }

    private static boolean isEffectivelyDowned(BondManagerAllyData allyData) {
        return allyData.downed();
    }

    private static int getSynergyLineHeight(class_327 font) {
        // Each synergy takes 18 pixels. The 2 extra pixels are added even when there are no
        // synergies and drawSynergyLine draws nothing.
        return getActiveHudSynergies().size() * SYNERGY_ROW_HEIGHT + 2;
    }

    private static void drawSynergyLine(class_332 guiGraphics, class_327 font, int y) {
        EnumSet<BondTypeSynergy> synergies = getActiveHudSynergies();
        if (synergies.isEmpty()) {
            return;
        }

        int rowY = y;
        for (BondTypeSynergy synergy : synergies) {
            class_2561 name = class_2561.method_43471("ui.bondcraft.synergy." + synergyKey(synergy) + ".name");
            class_2561 effect = class_2561.method_43471("ui.bondcraft.synergy." + synergyKey(synergy) + ".effect");
            guiGraphics.method_51433(font, fitToWidth(font, name.getString(), WIDTH - PADDING * 2), X + PADDING, rowY, getSynergyColor(synergy), false);
            // The effect text is indented 6 pixels and placed 9 pixels below the synergy name,
            // inside the 18-pixel entry.
            guiGraphics.method_51433(font, fitToWidth(font, effect.getString(), WIDTH - PADDING * 2), X + PADDING + 6, rowY + 9, SYNERGY_EFFECT_COLOR, false);
            rowY += SYNERGY_ROW_HEIGHT;
        }
    }

    /**
     * The set is rebuilt on every call from the slots that resolve to known allies. render calls
     * it twice per frame, once for the height and once for drawing.
     */
    private static EnumSet<BondTypeSynergy> getActiveHudSynergies() {
        List<BondManagerAllyData> partyAllies = new ArrayList<>();
        for (UUID slot : BondManagerClientState.getPartySlots()) {
            BondManagerAllyData allyData = BondManagerClientState.getManagerData().findAlly(slot);
            if (allyData != null) {
                partyAllies.add(allyData);
            }
        }
        return BondTypeSynergyHelper.getActiveTypeSynergiesFromClientAllies(partyAllies);
    }

    private static String synergyKey(BondTypeSynergy synergy) {
        // The translation key comes from the enum constant's name in lower case, for example HOLY
        // gives "ui.bondcraft.synergy.holy.name".
        return synergy.name().toLowerCase(Locale.ROOT);
    }

    private static int getSynergyColor(BondTypeSynergy synergy) {
        // This switch expression has no default branch, so Java requires a case for every
        // constant. A new BondTypeSynergy constant will not compile until it gets a color here.
        return switch (synergy) {
            case SPIRIT -> 0xFF9EDB9A;
            case UNDEAD -> 0xFFB5A0C8;
            case GOLEM -> 0xFFC5C0B4;
            case PLANT -> 0xFF9EDB9A;
            case HUMANOID -> 0xFFE0D2A8;
            case MACHINE -> 0xFF8FB8FF;
            case SLIME -> 0xFF82DCA6;
            case BEAST -> 0xFFD89C64;
            case DRAGON -> 0xFFFFB06B;
            case COSMIC -> 0xFF9EB5FF;
            case HOLY -> 0xFFFFD86B;
            case DEVIL -> 0xFFFF8A7A;
            case CURSED -> 0xFFC090FF;
            case ANCIENT -> 0xFFB7A6FF;
            case INSECT -> 0xFFB9D977;
        };
    }

    private static void logHudData(BondManagerAllyData allyData) {
    }
}
