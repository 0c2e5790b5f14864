/*
 * A modal panel for sending coins to another online player. It lists the other players from the
 * client's player list, takes a whole-number amount and sends a request through
 * BondCoinClient.requestTransfer. Render recomputes the layout and the target list every frame, so
 * a resized window or a departed player is picked up without reopening. The selection survives a
 * refresh while that player is still listed, and otherwise falls back to the first name. canSubmit
 * sets the execute button's enabled state after each render, click, key and character, and Enter
 * uses the same check. Closing returns to the parent screen.
 */
package com.tordetro.bondcraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_640;

public class BondCoinTransferScreen extends class_437 {
    private static final int PANEL_WIDTH = 280;
    private static final int PANEL_HEIGHT = 180;
    private static final int PANEL_COLOR = -587202560;
    private static final int ROW_COLOR = 1142956064;
    private static final int ROW_SELECTED_COLOR = -2009059312;
    private static final int ROW_HOVER_COLOR = 1716539472;
    private static final int BORDER_COLOR = -1426063361;
    private static final int TEXT_COLOR = -1;
    private static final int MUTED_COLOR = -5592406;
    private static final int GOLD_COLOR = -10133;
    private static final int ROW_HEIGHT = 18;
    /**
     * Only this many rows are drawn and hit-tested. Rows are 18 pixels tall on a 21-pixel pitch.
     */
    private static final int VISIBLE_TARGETS = 4;

    private final class_437 parent;
    private final List<TargetPlayer> targets = new ArrayList<>();
    private class_342 amountBox;
    private class_4185 executeButton;
    /**
     * Null only when there are no targets, or right after a refresh found no client or player.
     */
    private TargetPlayer selectedTarget;
    private int left;
    private int top;

    public BondCoinTransferScreen(class_437 parent) {
        super(class_2561.method_43471("ui.bondcraft.transfer_title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // left and top have to be set before the widgets below are created, because their
        // positions are derived from them.
        updateLayout();
        refreshTargets();

        amountBox = new class_342(this.field_22793, left + 88, top + 113, 176, 18, class_2561.method_43471("ui.bondcraft.transfer_amount"));
        // Only empty or all-digit text is accepted, so parseAmount only ever sees digit strings.
        amountBox.method_1890(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        // 18 digits top out at 999,999,999,999,999,999, below Long.MAX_VALUE, so parsing an
        // accepted value cannot overflow.
        amountBox.method_1880(18);
        method_37063(amountBox);

        executeButton = class_4185.method_46430(class_2561.method_43471("ui.bondcraft.transfer_execute"), button -> submit())
                .method_46434(left + 12, top + 146, 86, 20)
                .method_46431();
        method_37063(executeButton);

        method_37063(class_4185.method_46430(class_2561.method_43471("ui.bondcraft.transfer_cancel"), button -> method_25419())
                .method_46434(left + PANEL_WIDTH - 98, top + 146, 86, 20)
                .method_46431());

        method_48265(amountBox);
        // Runs after the button exists, so it starts disabled while the amount is empty.
        updateExecuteButton();
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        method_25420(guiGraphics);
        // Refreshing before drawing keeps the rows, highlight and button state consistent with the
        // current player list.
        updateLayout();
        refreshTargets();
        updateExecuteButton();

        guiGraphics.method_25294(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, PANEL_COLOR);
        guiGraphics.method_25294(left, top, left + PANEL_WIDTH, top + 1, BORDER_COLOR);
        guiGraphics.method_25294(left, top + PANEL_HEIGHT - 1, left + PANEL_WIDTH, top + PANEL_HEIGHT, BORDER_COLOR);
        guiGraphics.method_25294(left, top, left + 1, top + PANEL_HEIGHT, BORDER_COLOR);
        guiGraphics.method_25294(left + PANEL_WIDTH - 1, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, BORDER_COLOR);

        guiGraphics.method_51439(this.field_22793, this.field_22785, left + 12, top + 10, TEXT_COLOR, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43469("ui.bondcraft.coin.short", BondCoinClient.getBalance()), left + PANEL_WIDTH - 86, top + 10, GOLD_COLOR, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43471("ui.bondcraft.transfer_target"), left + 12, top + 32, MUTED_COLOR, false);

        int rowY = top + 45;
        for (int i = 0; i < Math.min(VISIBLE_TARGETS, targets.size()); i++) {
            TargetPlayer target = targets.get(i);
            // Record equality compares both id and name, so a player whose name changed no longer
            // counts as the selection.
            boolean selected = target.equals(selectedTarget);
            boolean hover = isInside(mouseX, mouseY, left + 12, rowY, PANEL_WIDTH - 24, ROW_HEIGHT);
            // Selection takes priority over hover.
            int color = selected ? ROW_SELECTED_COLOR : hover ? ROW_HOVER_COLOR : ROW_COLOR;
            guiGraphics.method_25294(left + 12, rowY, left + PANEL_WIDTH - 12, rowY + ROW_HEIGHT, color);
            guiGraphics.method_51433(this.field_22793, truncate(target.name(), PANEL_WIDTH - 36), left + 18, rowY + 5, TEXT_COLOR, false);
            rowY += 21;
        }

        if (targets.isEmpty()) {
            guiGraphics.method_51439(this.field_22793, class_2561.method_43471("message.bondcraft.transfer_target_not_found"), left + 18, top + 52, MUTED_COLOR, false);
        }

        guiGraphics.method_51439(this.field_22793, class_2561.method_43471("ui.bondcraft.transfer_amount"), left + 12, top + 118, MUTED_COLOR, false);

        // The superclass call comes last, so the widgets are drawn on top of the panel.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // This row geometry must match the render loop exactly, or clicks would select a row
            // other than the one highlighted. Clicks outside the rows fall through to the
            // superclass.
            int rowY = top + 45;
            for (int i = 0; i < Math.min(VISIBLE_TARGETS, targets.size()); i++) {
                if (isInside(mouseX, mouseY, left + 12, rowY, PANEL_WIDTH - 24, ROW_HEIGHT)) {
                    selectedTarget = targets.get(i);
                    updateExecuteButton();
                    return true;
                }
                rowY += 21;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter
        if (keyCode == 257 || keyCode == 335) {
            if (canSubmit()) {
                submit();
            }
            // Enter is consumed even when the input is invalid, so it never reaches the widgets.
            return true;
        }
        // Other keys, such as Backspace in the amount box, change the text, so the button state is
        // recomputed afterwards.
        boolean handled = super.method_25404(keyCode, scanCode, modifiers);
        updateExecuteButton();
        return handled;
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        boolean handled = super.method_25400(codePoint, modifiers);
        updateExecuteButton();
        return handled;
    }

    @Override
    public void method_25419() {
        // Does nothing when field_22787 is null.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * An invalid input only posts a chat message to the local player. A valid one sends the
     * request and then closes the screen.
     */
    private void submit() {
        if (!canSubmit()) {
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(class_2561.method_43471("message.bondcraft.transfer_invalid_amount"), false);
            }
            return;
        }
        BondCoinClient.requestTransfer(selectedTarget.id(), parseAmount());
        method_25419();
    }

    /**
     * The amount must be between 1 and the cached client balance, and a target must be selected.
     * With a balance of 10, "10" passes, while "11" and "0" fail.
     */
    private boolean canSubmit() {
        long amount = parseAmount();
        return selectedTarget != null && amount > 0L && amount <= BondCoinClient.getBalance();
    }

    /**
     * Empty or unparsable text yields 0, which canSubmit rejects.
     */
    private long parseAmount() {
        if (amountBox == null || amountBox.method_1882().isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(amountBox.method_1882());
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    private void updateExecuteButton() {
        if (executeButton != null) {
            executeButton.field_22763 = canSubmit();
        }
    }

    private void updateLayout() {
        // Centres the panel with integer division: a width of 427 gives (427-280)/2 = 73.
        left = (this.field_22789 - PANEL_WIDTH) / 2;
        top = (this.field_22790 - PANEL_HEIGHT) / 2;
    }

    private void refreshTargets() {
        class_310 minecraft = this.field_22787;
        // If any source is missing, the list and selection are cleared rather than kept stale.
        if (minecraft == null || minecraft.field_1724 == null || minecraft.method_1562() == null) {
            targets.clear();
            selectedTarget = null;
            return;
        }

        UUID selfId = minecraft.field_1724.method_5667();
        List<TargetPlayer> refreshed = new ArrayList<>();
        for (class_640 playerInfo : minecraft.method_1562().method_2880()) {
            GameProfile profile = playerInfo.method_2966();
            // Entries without a profile id and the local player's own entry are left out.
            if (profile.getId() != null && !profile.getId().equals(selfId)) {
                refreshed.add(new TargetPlayer(profile.getId(), profile.getName()));
            }
        }
        // Case-insensitive name order decides which four rows are shown and which one is picked by
        // default.
        refreshed.sort(Comparator.comparing(TargetPlayer::name, String.CASE_INSENSITIVE_ORDER));

        targets.clear();
        targets.addAll(refreshed);
        // Keeps the current selection while it is still listed, otherwise picks the first target,
        // or null when the list is empty.
        if (selectedTarget == null || targets.stream().noneMatch(selectedTarget::equals)) {
            selectedTarget = targets.isEmpty() ? null : targets.get(0);
        }
    }

    /**
     * Works in pixel widths. Text that fits is returned unchanged; longer text is cut to maxWidth
     * minus the width of "..." and the ellipsis is appended. If the ellipsis alone does not fit,
     * it returns an empty string.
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

    /**
     * Half-open bounds: the right and bottom edges are excluded, so a point on a row's lower edge
     * is outside it.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Equality covers both fields, which the selection checks rely on.
     */
    private record TargetPlayer(UUID id, String name) {
    }
}
