/*
 * Lets the player type a custom name for one ally, with confirm, reset and cancel buttons painted
 * on a centered panel above the text field. The starting name and every submitted name pass
 * through BondAllyNames.sanitizeCustomName. Each submit sends the result to
 * BondManagerClient.renameAlly, hands it to a BondStatusScreen parent, then closes back to the
 * parent. The panel position is cached in method_25426, which must run before the first render or
 * click.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class BondRenameScreen extends class_437 {
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 92;
    private static final int PANEL_COLOR = 0xDD000000;
    private static final int BORDER_COLOR = 0xAAFFFFFF;
    private static final int TEXT_COLOR = 0xFFE8E8E8;
    private static final int MUTED_COLOR = 0xFF8A8A8A;
    private static final int BUTTON_COLOR = 0xFFFFD86B;
    private static final int RESET_COLOR = 0xFFFFC0C0;

    private final class_437 parent;
    private final UUID allyId;
    private final class_2561 allyName;
    private final String initialName;
    private class_342 nameBox;
    private int left;
    private int top;

    public BondRenameScreen(class_437 parent, UUID allyId, class_2561 allyName, String initialName) {
        super(class_2561.method_43471("ui.bondcraft.rename"));
        this.parent = parent;
        this.allyId = allyId;
        this.allyName = allyName;
        // Sanitizing here means the text field starts with an already cleaned name.
        this.initialName = BondAllyNames.sanitizeCustomName(initialName);
    }

    @Override
    protected void method_25426() {
        this.left = (this.field_22789 - PANEL_WIDTH) / 2;
        this.top = (this.field_22790 - PANEL_HEIGHT) / 2;
        // The field is 236 wide, which is the panel width minus 12 pixels of margin on each side.
        // Its length cap comes from the same class that sanitizes names.
        this.nameBox = new class_342(this.field_22793, this.left + 12, this.top + 33, 236, 18, class_2561.method_43471("ui.bondcraft.enter_name"));
        this.nameBox.method_1880(BondAllyNames.MAX_CUSTOM_NAME_LENGTH);
        this.nameBox.method_1852(this.initialName);
        this.method_37063(this.nameBox);
        // Focus goes to the field so typing works without clicking it first.
        this.method_48265(this.nameBox);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        method_25420(guiGraphics);
        guiGraphics.method_25294(this.left, this.top, this.left + PANEL_WIDTH, this.top + PANEL_HEIGHT, PANEL_COLOR);
        guiGraphics.method_25294(this.left, this.top, this.left + PANEL_WIDTH, this.top + 1, BORDER_COLOR);
        guiGraphics.method_25294(this.left, this.top + PANEL_HEIGHT - 1, this.left + PANEL_WIDTH, this.top + PANEL_HEIGHT, BORDER_COLOR);
        guiGraphics.method_25294(this.left, this.top, this.left + 1, this.top + PANEL_HEIGHT, BORDER_COLOR);
        guiGraphics.method_25294(this.left + PANEL_WIDTH - 1, this.top, this.left + PANEL_WIDTH, this.top + PANEL_HEIGHT, BORDER_COLOR);

        guiGraphics.method_51439(this.field_22793, this.field_22785, this.left + 12, this.top + 10, TEXT_COLOR, false);
        guiGraphics.method_51433(this.field_22793, this.truncate(this.allyName.getString(), 236), this.left + 12, this.top + 22, MUTED_COLOR, false);

        // Widgets are rendered before the buttons, so the painted buttons sit on top of them.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        this.drawButton(guiGraphics, this.left + 12, this.top + 63, 48, class_2561.method_43471("ui.bondcraft.yes"), BUTTON_COLOR);
        this.drawButton(guiGraphics, this.left + 68, this.top + 63, 72, class_2561.method_43471("ui.bondcraft.reset_name"), RESET_COLOR);
        this.drawButton(guiGraphics, this.left + PANEL_WIDTH - 60, this.top + 63, 48, class_2561.method_43471("ui.bondcraft.no"), MUTED_COLOR);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // These hit boxes repeat the coordinates and 14-pixel height used by drawButton in
            // method_25394, so change both together.
            if (isInside(mouseX, mouseY, this.left + 12, this.top + 63, 48, 14)) {
                this.submit(this.nameBox.method_1882());
                return true;
            }

            if (isInside(mouseX, mouseY, this.left + 68, this.top + 63, 72, 14)) {
                // Reset submits an empty string, which still goes through sanitizing and the
                // rename call.
                this.submit("");
                return true;
            }

            if (isInside(mouseX, mouseY, this.left + PANEL_WIDTH - 60, this.top + 63, 48, 14)) {
                this.method_25419();
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Either of these two key codes submits the current text, the same as the confirm button.
        if (keyCode == 257 || keyCode == 335) {
            this.submit(this.nameBox.method_1882());
            return true;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Closing returns to the parent screen instead of leaving the screen stack empty; with no
     * client set, it does nothing.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * The rename request goes out first, then the parent's local update, then the screen closes.
     * The parent is updated only when it is a BondStatusScreen.
     */
    private void submit(String customName) {
        String sanitized = BondAllyNames.sanitizeCustomName(customName);
        BondManagerClient.renameAlly(this.allyId, sanitized);
        if (this.parent instanceof BondStatusScreen statusScreen) {
            statusScreen.applyRenamedName(sanitized);
        }

        this.method_25419();
    }

    private void drawButton(class_332 guiGraphics, int x, int y, int width, class_2561 label, int color) {
        guiGraphics.method_25294(x, y, x + width, y + 14, 0x66402020);
        guiGraphics.method_51439(this.field_22793, label, x + 4, y + 3, color, false);
    }

    /**
     * Text that fits is returned unchanged. Otherwise it is cut to maxWidth minus the width of
     * "..." and the dots are appended, so the result stays within maxWidth. If "..." alone is at
     * least maxWidth wide, an empty string is returned.
     */
    private String truncate(String text, int maxWidth) {
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = this.field_22793.method_1727(ellipsis);
        if (ellipsisWidth >= maxWidth) {
            return "";
        }

        return this.field_22793.method_27523(text, maxWidth - ellipsisWidth) + ellipsis;
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
