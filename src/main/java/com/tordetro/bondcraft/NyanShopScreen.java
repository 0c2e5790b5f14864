/*
 * Client-side shop window that draws a centred panel of fixed size, the player's coin balance and
 * one row per NyanShopEntry. A left click on a row's buy area becomes a request through
 * NyanShopClient. Both render and click handling recompute the layout from the current screen
 * size, so they agree on where the rows are. Closing calls NyanShopClient.notifyClosed. The game
 * keeps running while the shop is open.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class NyanShopScreen extends class_437 {
    private static final int PANEL_COLOR = 0xCC000000;
    private static final int ROW_COLOR = 0x44202020;
    private static final int ROW_HOVER_COLOR = 0x66505050;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int MUTED_COLOR = 0xFFAAAAAA;
    private static final int GOLD_COLOR = 0xFFFFD86B;
    private static final int BUY_COLOR = 0xFFFFE8A6;
    private static final int DISABLED_COLOR = 0xFF777777;

    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 190;
    private static final int ROW_HEIGHT = 22;
    private static final int BUY_WIDTH = 42;

    private int left;
    private int top;

    public NyanShopScreen() {
        super(class_2561.method_43471("ui.bondcraft.nyan_shop.title"));
    }

    /**
     * Returning false means opening this screen does not pause the game.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(guiGraphics);
        this.updateLayout();

        guiGraphics.method_25294(this.left, this.top, this.left + PANEL_WIDTH, this.top + PANEL_HEIGHT, PANEL_COLOR);
        guiGraphics.method_51439(this.field_22793, this.field_22785, this.left + 12, this.top + 10, TEXT_COLOR, false);

        // The balance comes from BondCoinClient, i.e. the last value the client received, not a
        // fresh server read.
        class_2561 balanceText = class_2561.method_43469("ui.bondcraft.coin.short", BondCoinClient.getBalance());
        guiGraphics.method_51439(this.field_22793, balanceText, this.left + PANEL_WIDTH - 72, this.top + 10, GOLD_COLOR, false);
        this.drawCoinIcon(guiGraphics, this.left + PANEL_WIDTH - 84, this.top + 11);

        // Rows start 34 pixels below the panel top and step 25 pixels each (22 high plus a 3 gap).
        // Six entries end at 34+5*25+22=181, inside the 190-pixel panel.
        int y = this.top + 34;
        for (NyanShopEntry entry : NyanShopEntry.ENTRIES) {
            boolean hover = isInside(mouseX, mouseY, this.left + 10, y, PANEL_WIDTH - 20, ROW_HEIGHT);
            guiGraphics.method_25294(this.left + 10, y, this.left + PANEL_WIDTH - 10, y + ROW_HEIGHT, hover ? ROW_HOVER_COLOR : ROW_COLOR);

            guiGraphics.method_51439(this.field_22793, entry.displayName(), this.left + 16, y + 7, TEXT_COLOR, false);
            guiGraphics.method_51439(this.field_22793, class_2561.method_43470("x" + entry.count()), this.left + 128, y + 7, MUTED_COLOR, false);
            guiGraphics.method_51439(this.field_22793, class_2561.method_43469("ui.bondcraft.coin.short", entry.price()), this.left + 164, y + 7, GOLD_COLOR, false);

            // The label is drawn 58 from the right edge. The click box starts 4 pixels further
            // left and is BUY_WIDTH wide, so it covers the label with a margin.
            int buyX = this.left + PANEL_WIDTH - 58;
            // canBuy only picks the label and colour. Clicks still send the request, and the
            // server decides.
            boolean canBuy = BondCoinClient.getBalance() >= entry.price();
            class_2561 buttonText = canBuy
                    ? class_2561.method_43471("ui.bondcraft.nyan_shop.buy")
                    : class_2561.method_43471("ui.bondcraft.nyan_shop.no_coin");
            int color = canBuy ? BUY_COLOR : DISABLED_COLOR;
            guiGraphics.method_51439(this.field_22793, buttonText, buyX, y + 7, color, false);
            y += ROW_HEIGHT + 3;
        }

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the primary button can buy; other buttons go to the default handling.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        this.updateLayout();
        int y = this.top + 34;
        for (NyanShopEntry entry : NyanShopEntry.ENTRIES) {
            int buyX = this.left + PANEL_WIDTH - 62;
            // The hit box runs from y+3 to y+19, trimming 3 pixels off the top and bottom of the
            // row. With left at 100 it spans x from 338 up to but not including 380.
            if (isInside(mouseX, mouseY, buyX, y + 3, BUY_WIDTH, ROW_HEIGHT - 6)) {
                NyanShopClient.requestBuy(entry.id());
                return true;
            }
            y += ROW_HEIGHT + 3;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Integer centring: a width of 427 gives left (427-300)/2=63. A window smaller than the panel
     * gives negative offsets.
     */
    private void updateLayout() {
        this.left = (this.field_22789 - PANEL_WIDTH) / 2;
        this.top = (this.field_22790 - PANEL_HEIGHT) / 2;
    }

    @Override
    public void method_25432() {
        // The notification is skipped when there is no client or no local player.
        super.method_25432();
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            NyanShopClient.notifyClosed();
        }
    }

    /**
     * Builds an 8-wide, 10-tall rounded coin from three filled rectangles: 6-pixel-wide top and
     * bottom strips around an 8 by 8 body.
     */
    private void drawCoinIcon(class_332 guiGraphics, int x, int y) {
        guiGraphics.method_25294(x + 2, y, x + 8, y + 1, GOLD_COLOR);
        guiGraphics.method_25294(x + 1, y + 1, x + 9, y + 9, GOLD_COLOR);
        guiGraphics.method_25294(x + 2, y + 9, x + 8, y + 10, GOLD_COLOR);
    }

    /**
     * Half-open test: left and top edges count as inside, right and bottom edges do not. Touching
     * boxes therefore never both match.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
