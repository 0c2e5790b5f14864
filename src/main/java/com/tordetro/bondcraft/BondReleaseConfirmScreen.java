/*
 * Shows a centered confirmation panel for releasing one ally, identified by its UUID, with yes and
 * no buttons painted directly rather than added as widgets. A left click in the yes rectangle asks
 * BondManagerClient to release the ally and returns to the parent screen, while the no rectangle
 * only returns. Layout is recomputed from the screen size on every frame and every click, so
 * drawing and hit testing stay aligned after a resize.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class BondReleaseConfirmScreen extends class_437 {
    private static final int PANEL_COLOR = 0xDD000000;
    private static final int BORDER_COLOR = 0xAAFFFFFF;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int BUTTON_COLOR = 0x66303030;
    private static final int YES_COLOR = 0xFFFF9090;
    private static final int NO_COLOR = 0xFFE8E8E8;
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 96;

    private final class_437 parent;
    private final UUID allyId;

    public BondReleaseConfirmScreen(class_437 parent, UUID allyId) {
        super(class_2561.method_43471("ui.bondcraft.release"));
        this.parent = parent;
        this.allyId = allyId;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        method_25420(guiGraphics);

        // Centers the fixed-size panel: for a 480 by 270 screen, left is (480 - 260) / 2 = 110 and
        // top is (270 - 96) / 2 = 87.
        int left = (this.field_22789 - PANEL_WIDTH) / 2;
        int top = (this.field_22790 - PANEL_HEIGHT) / 2;
        int right = left + PANEL_WIDTH;
        int bottom = top + PANEL_HEIGHT;
        guiGraphics.method_25294(left, top, right, bottom, PANEL_COLOR);
        // These four one-pixel strips draw the border over the panel's edges.
        guiGraphics.method_25294(left, top, right, top + 1, BORDER_COLOR);
        guiGraphics.method_25294(left, bottom - 1, right, bottom, BORDER_COLOR);
        guiGraphics.method_25294(left, top, left + 1, bottom, BORDER_COLOR);
        guiGraphics.method_25294(right - 1, top, right, bottom, BORDER_COLOR);

        guiGraphics.method_51439(
                this.field_22793,
                class_2561.method_43471("ui.bondcraft.release_confirm"),
                left + 12,
                top + 14,
                TEXT_COLOR,
                false
        );
        guiGraphics.method_51439(
                this.field_22793,
                class_2561.method_43471("ui.bondcraft.release_confirm_warning"),
                left + 12,
                top + 28,
                TEXT_COLOR,
                false
        );

        // These offsets and the 66 by 18 size in drawButton must match the hit boxes in
        // method_25402, or clicks would miss the drawn buttons.
        int yesX = left + 46;
        int noX = left + 148;
        int buttonY = top + 60;
        drawButton(guiGraphics, yesX, buttonY, class_2561.method_43471("ui.bondcraft.yes"), YES_COLOR);
        drawButton(guiGraphics, noX, buttonY, class_2561.method_43471("ui.bondcraft.no"), NO_COLOR);

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Buttons other than the left one, and clicks outside both rectangles, fall through to the
        // default handling.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        int left = (this.field_22789 - PANEL_WIDTH) / 2;
        int top = (this.field_22790 - PANEL_HEIGHT) / 2;
        int buttonY = top + 60;
        // With left at 110, the yes box covers x from 156 up to but not including 222.
        if (isInside(mouseX, mouseY, left + 46, buttonY, 66, 18)) {
            BondManagerClient.releaseAlly(this.allyId);
            this.field_22787.method_1507(this.parent);
            return true;
        }

        if (isInside(mouseX, mouseY, left + 148, buttonY, 66, 18)) {
            this.field_22787.method_1507(this.parent);
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    private void drawButton(class_332 guiGraphics, int x, int y, class_2561 label, int color) {
        guiGraphics.method_25294(x, y, x + 66, y + 18, BUTTON_COLOR);
        guiGraphics.method_51439(this.field_22793, label, x + 8, y + 5, color, false);
    }

    /**
     * Bounds are half-open: the left and top edges are inside, the right and bottom edges are not.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
