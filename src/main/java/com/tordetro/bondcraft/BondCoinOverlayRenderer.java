/*
 * Draws a small panel showing the client's coin balance beside an inventory screen, and works out
 * where a transfer button sits under that panel. Both public entry points format the balance the
 * same way and go through getInventoryBondCoinBounds, so the panel and the button line up. That
 * method starts just below the status-effect list when the list fits to the right of the
 * inventory. It then moves the group to the inventory's left if it would run off the right edge,
 * and clamps it vertically. Sizes come from the font on each call, and no state is kept between
 * calls.
 */
package com.tordetro.bondcraft;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class BondCoinOverlayRenderer {
    private static final int PANEL_COLOR = -1441787888;
    private static final int BORDER_COLOR = 1715352609;
    private static final int ICON_COLOR = -10133;
    private static final int TEXT_COLOR = -1;

    private static final int PADDING_X = 4;
    private static final int PADDING_Y = 3;
    private static final int GAP = 3;
    private static final int INVENTORY_OUTSIDE_X = 8;
    private static final int INVENTORY_TOP_OFFSET = 8;
    private static final int TRANSFER_BUTTON_GAP = 3;
    private static final int TRANSFER_BUTTON_HEIGHT = 20;
    private static final int TRANSFER_BUTTON_MIN_WIDTH = 64;
    /**
     * These four values follow the status-effect list layout: a 32-pixel entry, a 33-pixel pitch,
     * 132 pixels for the whole list once it is compressed, and a 7-pixel gap below it.
     */
    private static final int STATUS_EFFECT_ENTRY_HEIGHT = 32;
    private static final int STATUS_EFFECT_DEFAULT_SPACING = 33;
    private static final int STATUS_EFFECT_LIST_HEIGHT = 132;
    private static final int STATUS_EFFECT_BOTTOM_GAP = 7;

    private BondCoinOverlayRenderer() {
    }

    public static void renderInventoryBondCoin(class_332 guiGraphics, int inventoryLeft, int inventoryTop, int inventoryWidth, int inventoryHeight, int screenWidth, int screenHeight) {
        // Locale.ROOT makes digit grouping independent of the user's locale, so 12345 is shown as
        // 12,345.
        String value = NumberFormat.getIntegerInstance(Locale.ROOT).format(BondCoinClient.getBalance());
        class_2561 text = class_2561.method_43469("ui.bondcraft.coin.short", value);
        int[] bounds = getInventoryBondCoinBounds(inventoryLeft, inventoryTop, inventoryWidth, screenWidth, screenHeight, text);
        renderBondCoin(guiGraphics, bounds[0], bounds[1], text);
    }

    /**
     * Returns {x, y, width, height}. The button is as wide as the coin panel, but at least 64
     * pixels, and sits 3 pixels below it. It is pushed left to keep a 4-pixel right margin. If it
     * would pass the bottom margin it goes above the panel instead: with screen height 240, panel
     * y 220 and height 15, y becomes 238, and 238+20 > 236, so y becomes 220-3-20 = 197.
     */
    public static int[] getInventoryTransferButtonBounds(int inventoryLeft, int inventoryTop, int inventoryWidth, int screenWidth, int screenHeight) {
        // The text has to match the one built in renderInventoryBondCoin, or the measured panel
        // width and the button position would differ from what is drawn.
        String value = NumberFormat.getIntegerInstance(Locale.ROOT).format(BondCoinClient.getBalance());
        class_2561 text = class_2561.method_43469("ui.bondcraft.coin.short", value);
        int[] coinBounds = getInventoryBondCoinBounds(inventoryLeft, inventoryTop, inventoryWidth, screenWidth, screenHeight, text);
        int width = Math.max(TRANSFER_BUTTON_MIN_WIDTH, coinBounds[2]);
        int x = coinBounds[0];
        int y = coinBounds[1] + coinBounds[3] + TRANSFER_BUTTON_GAP;
        if (x + width > screenWidth - 4) {
            x = Math.max(4, screenWidth - width - 4);
        }
        if (y + TRANSFER_BUTTON_HEIGHT > screenHeight - 4) {
            y = Math.max(4, coinBounds[1] - TRANSFER_BUTTON_GAP - TRANSFER_BUTTON_HEIGHT);
        }
        return new int[]{x, y, width, TRANSFER_BUTTON_HEIGHT};
    }

    /**
     * The width is 4+4 padding, an 8-pixel icon, a 3-pixel gap and the text width, so text 40
     * pixels wide gives 59. The height is 6 plus the font line height.
     */
    public static void renderBondCoin(class_332 guiGraphics, int x, int y, class_2561 text) {
        class_310 minecraft = class_310.method_1551();
        class_327 font = minecraft.field_1772;
        int width = PADDING_X * 2 + 8 + GAP + font.method_27525(text);
        int height = PADDING_Y * 2 + font.field_2000;

        // Fills the panel first, then draws 1-pixel border strips along the top, bottom, left and
        // right edges over it.
        guiGraphics.method_25294(x, y, x + width, y + height, PANEL_COLOR);
        guiGraphics.method_25294(x, y, x + width, y + 1, BORDER_COLOR);
        guiGraphics.method_25294(x, y + height - 1, x + width, y + height, BORDER_COLOR);
        guiGraphics.method_25294(x, y, x + 1, y + height, BORDER_COLOR);
        guiGraphics.method_25294(x + width - 1, y, x + width, y + height, BORDER_COLOR);

        // The icon is an 8-pixel-tall coin built from three fills: a 4-wide top row, a 6×6 body
        // and a 4-wide bottom row, which clips the corners. It sits 1 pixel lower than the text.
        int iconX = x + PADDING_X;
        int iconY = y + PADDING_Y + 1;
        guiGraphics.method_25294(iconX + 2, iconY, iconX + 6, iconY + 1, ICON_COLOR);
        guiGraphics.method_25294(iconX + 1, iconY + 1, iconX + 7, iconY + 7, ICON_COLOR);
        guiGraphics.method_25294(iconX + 2, iconY + 7, iconX + 6, iconY + 8, ICON_COLOR);

        guiGraphics.method_51439(font, text, iconX + 8 + GAP, y + PADDING_Y, TEXT_COLOR, false);
    }

    /**
     * The width and height formulas repeat those in renderBondCoin and have to stay identical.
     * Returns {x, y, width, height}.
     */
    private static int[] getInventoryBondCoinBounds(int inventoryLeft, int inventoryTop, int inventoryWidth, int screenWidth, int screenHeight, class_2561 text) {
        class_310 minecraft = class_310.method_1551();
        class_327 font = minecraft.field_1772;
        int width = PADDING_X * 2 + 8 + GAP + font.method_27525(text);
        int height = PADDING_Y * 2 + font.field_2000;
        int x = inventoryLeft + inventoryWidth + INVENTORY_OUTSIDE_X;
        int y = getInventoryCurrencyGroupY(inventoryLeft, inventoryTop, inventoryWidth, screenWidth);
        // The group height includes the button below the panel, so vertical clamping leaves room
        // for both.
        int groupHeight = height + TRANSFER_BUTTON_GAP + TRANSFER_BUTTON_HEIGHT;
        boolean effectPanelRendered = isVanillaEffectPanelRendered(inventoryLeft, inventoryWidth, screenWidth);

        // The check uses the larger of the panel width and the button's minimum width, because the
        // button can be wider. Example: screen 320, inventory at 72 and 176 wide gives x 256, and
        // 256+64 > 316, so x becomes max(4, 72-64-8) = 4.
        if (x + Math.max(width, TRANSFER_BUTTON_MIN_WIDTH) > screenWidth - 4) {
            x = Math.max(4, inventoryLeft - Math.max(width, TRANSFER_BUTTON_MIN_WIDTH) - INVENTORY_OUTSIDE_X);
        }

        // When the effect list occupies the right side and the group would overflow the bottom,
        // the group moves to the inventory's left at its top edge instead of being pushed up over
        // the effects. Otherwise y is clamped into [4, screenHeight-groupHeight-4], and 4 wins
        // when the screen is too short.
        if (effectPanelRendered && y + groupHeight > screenHeight - 4) {
            x = Math.max(4, inventoryLeft - Math.max(width, TRANSFER_BUTTON_MIN_WIDTH) - INVENTORY_OUTSIDE_X);
            y = inventoryTop + INVENTORY_TOP_OFFSET;
        } else {
            y = Math.max(4, Math.min(y, screenHeight - groupHeight - 4));
        }
        return new int[]{x, y, width, height};
    }

    private static int getInventoryCurrencyGroupY(int inventoryLeft, int inventoryTop, int inventoryWidth, int screenWidth) {
        class_310 minecraft = class_310.method_1551();
        // When field_1724 is null there are no effects to avoid, so the group starts 8 pixels
        // below the inventory top.
        if (minecraft.field_1724 == null) {
            return inventoryTop + INVENTORY_TOP_OFFSET;
        }

        int effectCount = minecraft.field_1724.method_6026().size();
        boolean vanillaPanelIsRendered = isVanillaEffectPanelRendered(inventoryLeft, inventoryWidth, screenWidth);
        // isVanillaEffectPanelRendered returns false for an empty effect collection, so from here
        // on effectCount is at least 1 and effectCount-1 is never negative.
        if (!vanillaPanelIsRendered) {
            return inventoryTop + INVENTORY_TOP_OFFSET;
        }

        // Above five effects the pitch shrinks to fit 132 pixels, so 7 effects give 132/6 = 22.
        // Otherwise the pitch is 33. The division only runs when the divisor is at least 5.
        int spacing = effectCount > 5 ? STATUS_EFFECT_LIST_HEIGHT / (effectCount - 1) : STATUS_EFFECT_DEFAULT_SPACING;
        // Example: 3 effects with inventoryTop 50 give 50+33*2+32 = 148, so the group starts at
        // 155.
        int vanillaPanelBottomY = inventoryTop + spacing * (effectCount - 1) + STATUS_EFFECT_ENTRY_HEIGHT;
        return vanillaPanelBottomY + STATUS_EFFECT_BOTTOM_GAP;
    }

    /**
     * Returns true only when effects are present and at least 32 pixels remain between the screen
     * edge and a point 2 pixels right of the inventory. Screen 320, inventory at 72 and 176 wide
     * gives 320-250 = 70, so it returns true.
     */
    private static boolean isVanillaEffectPanelRendered(int inventoryLeft, int inventoryWidth, int screenWidth) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null || minecraft.field_1724.method_6026().isEmpty()) {
            return false;
        }

        int vanillaEffectPanelX = inventoryLeft + inventoryWidth + 2;
        return screenWidth - vanillaEffectPanelX >= 32;
    }
}
