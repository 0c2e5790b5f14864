/*
 * Draws and handles a two-column manager panel: three fixed party slots on the left, and on the
 * right a filtered, sorted and paged list of allies that are not in the party, plus a pop-up list
 * for picking a party member's behavior mode. Drawing (method_25394) and click handling
 * (method_25402) each rebuild the same geometry from updatePanelLayout and the shared position
 * helpers, so a change to one layout formula must be matched in the other or clicks land on the
 * wrong element. Party edits replace the held BondManagerData with a new copy, store it in
 * BondManagerClientState and then pass the change to BondManagerClient. Sort type and selected mob
 * types live in BondManagerClientState, while page, selection, menu and highlight state live in
 * this screen and are counted down by method_25393.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Every party array, loop and bound check in this class assumes exactly three party slots,
 * numbered 0 to 2 internally and shown as [1] to [3].
 */
public class BondManagerScreen extends class_437 {
    /**
     * Colors are packed with alpha in the top byte, the same byte withAlpha replaces when fading
     * highlights.
     */
    private static final int PANEL_COLOR = 0xCC000000;
    private static final int BORDER_COLOR = 0xAAFFFFFF;
    private static final int SELECTED_BORDER_COLOR = 0xFFFFD86B;
    private static final int REPLACE_HIGHLIGHT_COLOR = 0xFFFFD700;
    private static final int ADD_HIGHLIGHT_COLOR = 0xFF65E572;
    private static final int REMOVE_HIGHLIGHT_COLOR = 0xFFFF9A32;
    /**
     * Starting count for every party and reserve highlight, and also the divisor for its fade
     * strength, so a highlight fades linearly over this many calls of method_25393.
     */
    private static final int REPLACE_HIGHLIGHT_TICKS = 20;
    private static final int SELECTED_COLOR = 0x66D7B8FF;
    private static final int ROW_COLOR = 0x44202020;
    private static final int ROW_HOVER_COLOR = 0x66505050;
    private static final int TEXT_COLOR = 0xFFE8E8E8;
    private static final int MUTED_COLOR = 0xFF8A8A8A;
    private static final int TITLE_COLOR = 0xFFFFFFFF;
    private static final int SECTION_COLOR = 0xFFFFD86B;
    /**
     * Upper bounds only; updatePanelLayout shrinks the panel when the screen minus SCREEN_MARGIN
     * on each side is smaller.
     */
    private static final int PANEL_WIDTH = 840;
    private static final int PANEL_HEIGHT = 360;
    private static final int SCREEN_MARGIN = 12;
    private static final int PADDING = 12;
    private static final int COLUMN_GAP = 12;
    /**
     * One-line reserve row height; STACKED_ROW_HEIGHT replaces it when the right column is
     * narrower than 260, and party rows always use PARTY_ROW_HEIGHT.
     */
    private static final int ROW_HEIGHT = 22;
    private static final int STACKED_ROW_HEIGHT = 56;
    private static final int PARTY_ROW_HEIGHT = 60;
    private static final int ROW_GAP = 3;
    private static final int ADD_BUTTON_WIDTH = 34;
    /**
     * Short button widths and labels are used when the screen width is at most 640 or the right
     * column is narrower than 330.
     */
    private static final int SHORT_ADD_BUTTON_WIDTH = 22;
    private static final int REMOVE_BUTTON_WIDTH = 44;
    private static final int PARTY_MODE_BUTTON_WIDTH = 106;
    private static final int MODE_BUTTON_WIDTH = 104;
    private static final int SWAP_BUTTON_WIDTH = 16;
    private static final int PARTY_BUTTON_GAP = 3;
    private static final int RELEASE_BUTTON_WIDTH = 58;
    private static final int SHORT_RELEASE_BUTTON_WIDTH = 34;
    private static final int ROW_INNER_MARGIN = 4;
    private static final int ROW_TEXT_GAP = 6;
    private static final int SMALL_ROW_TEXT_GAP = 8;
    private static final int SMALL_NAME_EXTRA_PADDING = 8;
    private static final int FAVORITE_ICON_WIDTH = 14;
    private static final int FAVORITE_ON_COLOR = 0xFFFFD84A;
    private static final int FAVORITE_OFF_COLOR = 0xFF8A8A8A;
    private static final int BEHAVIOR_NORMAL_COLOR = 0xFFEFEFEF;
    private static final int BEHAVIOR_STANDBY_COLOR = 0xFFFFD86B;
    private static final int BEHAVIOR_FOLLOW_COLOR = 0xFF8FE8FF;
    private static final int TYPE_FILTER_COLUMNS = 3;
    private static final int TYPE_FILTER_ROW_HEIGHT = 14;
    /**
     * Extends each type filter's click box this far left of the drawn text, so the click area is
     * wider than the label.
     */
    private static final int TYPE_FILTER_CLICK_PADDING = 5;
    /**
     * Also the height of every button drawn by drawButton and of the party buttons' click boxes,
     * not only of menu rows.
     */
    private static final int BEHAVIOR_MENU_ROW_HEIGHT = 14;

    /**
     * Never mutated in place; party edits build a new BondManagerData and setData swaps in a fresh
     * one.
     */
    private BondManagerData data;
    /**
     * Remaining highlight count per party slot; 0 means no highlight is drawn for that slot.
     */
    private final int[] partyHighlightTicks = new int[3];
    /**
     * A stored color of 0 means the slot was never given one, and drawing then falls back to
     * REPLACE_HIGHLIGHT_COLOR.
     */
    private final int[] partyHighlightColors = new int[3];
    private final int[] lastPartyHighlightDrawLogTicks = new int[3];
    /**
     * Only one reserve row can be highlighted at a time; a newer setReserveHighlight call replaces
     * the ally, count and color.
     */
    private UUID reserveHighlightAllyId;
    private int reserveHighlightTicks;
    private int reserveHighlightColor = REPLACE_HIGHLIGHT_COLOR;
    private int lastReserveHighlightDrawLogTicks;
    /**
     * -1 means no slot is selected; in this class the selection only changes how the row is drawn
     * and is cleared after most party edits.
     */
    private int selectedPartySlot = -1;
    /**
     * Zero-based page index, kept in range by clampPage whenever the list or page size may have
     * changed.
     */
    private int currentPage = 0;
    /**
     * Panel bounds are recalculated by updatePanelLayout at the start of each draw and each left
     * click, so other helpers read the values from the latest of those.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    /**
     * When true the type filter grid is drawn and the ally list starts lower, which shrinks the
     * page size.
     */
    private boolean typeFilterExpanded = false;
    /**
     * Null means the behavior menu is closed; the position and width are saved when it opens so
     * drawing and click testing use the same rectangle.
     */
    private UUID openBehaviorMenuAllyId;
    private int openBehaviorMenuX;
    private int openBehaviorMenuY;
    private int openBehaviorMenuWidth;
    private String lastSortLogKey = "";
    private String lastPageDebugKey = "";

    public BondManagerScreen(BondManagerData data) {
        super(class_2561.method_43471("ui.bondcraft.manager.title"));
        this.data = data;
    }

    /**
     * The new data can hold fewer non-party allies than before, so the page is clamped to stay
     * within the new page count.
     */
    public void setData(BondManagerData data) {
        this.data = data;
        this.clampPage();
    }

    /**
     * Counts every active highlight down by one per call; the fade strength in the draw methods is
     * the remaining count divided by REPLACE_HIGHLIGHT_TICKS.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        for (int i = 0; i < this.partyHighlightTicks.length; i++) {
            if (this.partyHighlightTicks[i] > 0) {
                this.partyHighlightTicks[i]--;
            }
        }
        // Reserve highlight clears its ally id when the count reaches zero, while party slots only
        // keep their count at zero and keep their last color.
        if (this.reserveHighlightTicks > 0) {
            this.reserveHighlightTicks--;
            if (this.reserveHighlightTicks == 0) {
                this.reserveHighlightAllyId = null;
            }
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Layout is refreshed on every draw before anything is positioned, so a changed screen
        // size takes effect on the next frame.
        this.method_25420(guiGraphics);
        this.updatePanelLayout();

        int left = this.panelLeft;
        int top = this.panelTop;
        int right = this.panelLeft + this.panelWidth;
        int bottom = this.panelTop + this.panelHeight;
        this.drawPanel(guiGraphics, left, top, right, bottom);

        int contentLeft = left + PADDING;
        int contentTop = top + PADDING;
        int contentWidth = this.panelWidth - PADDING * 2;
        guiGraphics.method_51439(this.field_22793, this.field_22785, contentLeft, contentTop, TITLE_COLOR, false);

        // Combat label is right-aligned by subtracting its measured width from the panel's right
        // edge minus padding.
        if (this.data.combatState()) {
            class_2561 combatLabel = class_2561.method_43471("ui.bondcraft.manager.combat");
            int combatX = right - PADDING - this.field_22793.method_27525(combatLabel);
            guiGraphics.method_51439(this.field_22793, combatLabel, combatX, contentTop, 0xFFFF7777, false);
        }

        // At the full 840-wide panel the content is 816 wide, the left column takes 816 * 40 / 100
        // = 326, and the right column gets 816 - 326 - 12 = 478.
        int leftColumnWidth = this.getLeftColumnWidth();
        int rightColumnLeft = contentLeft + leftColumnWidth + COLUMN_GAP;
        int rightColumnWidth = Math.max(1, contentWidth - leftColumnWidth - COLUMN_GAP);
        int columnTop = contentTop + this.field_22793.field_2000 + 8;

        this.drawPartyColumn(guiGraphics, contentLeft, columnTop, leftColumnWidth, mouseX, mouseY);
        this.drawReserveColumn(guiGraphics, rightColumnLeft, columnTop, rightColumnWidth, bottom, mouseX, mouseY);
        // Menu is drawn after both columns so it covers the rows beneath it.
        this.drawBehaviorModeMenu(guiGraphics);

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Only button 0 is handled here; hits are tested in a fixed order (open menu, party rows, page
     * arrows, sort, filter toggle, type filters, ally rows) and the first hit consumes the click.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        // Geometry is recomputed with the same formulas as method_25394 so hit boxes match what
        // was last drawn.
        this.updatePanelLayout();
        int contentLeft = this.panelLeft + PADDING;
        int contentTop = this.panelTop + PADDING;
        int leftColumnWidth = this.getLeftColumnWidth();
        int rightColumnLeft = contentLeft + leftColumnWidth + COLUMN_GAP;
        int rightColumnWidth = Math.max(1, this.panelWidth - PADDING * 2 - leftColumnWidth - COLUMN_GAP);
        int columnTop = contentTop + this.field_22793.field_2000 + 8;

        // While the menu is open every left click is consumed by it, either choosing a mode or
        // closing the menu, so nothing underneath reacts.
        if (this.handleBehaviorMenuClick(mouseX, mouseY)) {
            return true;
        }

        // Matches drawPartyColumn, which moves the first row below the section title by the same
        // amount.
        int partyRowTop = columnTop + this.field_22793.field_2000 + 4;
        for (int slot = 0; slot < 3; slot++) {
            if (isInside(mouseX, mouseY, contentLeft, partyRowTop, leftColumnWidth, PARTY_ROW_HEIGHT)) {
                UUID allyId = this.getPartySlot(slot);
                int buttonY = getPartyButtonY(partyRowTop);
                // Move buttons are tested before the ally null check, so an empty slot can also be
                // moved up or down; the first and last slots ignore the direction they cannot
                // move.
                if (isInside(mouseX, mouseY, getMoveUpButtonX(contentLeft, leftColumnWidth), buttonY, SWAP_BUTTON_WIDTH, BEHAVIOR_MENU_ROW_HEIGHT)) {
                    if (slot > 0) {
                        this.swapPartySlots(slot, slot - 1);
                    }
                } else if (isInside(mouseX, mouseY, getMoveDownButtonX(contentLeft, leftColumnWidth), buttonY, SWAP_BUTTON_WIDTH, BEHAVIOR_MENU_ROW_HEIGHT)) {
                    if (slot < 2) {
                        this.swapPartySlots(slot, slot + 1);
                    }
                } else if (allyId != null && isInside(mouseX, mouseY, getModeButtonX(contentLeft, leftColumnWidth), buttonY, getPartyModeButtonWidth(leftColumnWidth), BEHAVIOR_MENU_ROW_HEIGHT)) {
                    this.toggleBehaviorModeMenu(allyId, getModeButtonX(contentLeft, leftColumnWidth), buttonY, getPartyModeButtonWidth(leftColumnWidth), contentLeft + leftColumnWidth + 4);
                } else if (allyId != null && isInside(mouseX, mouseY, getRemoveButtonX(contentLeft, leftColumnWidth), buttonY, REMOVE_BUTTON_WIDTH, BEHAVIOR_MENU_ROW_HEIGHT)) {
                    // The removed ally reappears in the reserve list, so it gets the orange
                    // highlight; the selection is dropped only if it pointed at the emptied slot.
                    if (this.setPartySlot(slot, null)) {
                        this.setReserveHighlight(allyId, REMOVE_HIGHLIGHT_COLOR);
                        if (this.selectedPartySlot == slot) {
                            this.selectedPartySlot = -1;
                        }
                    }
                } else {
                    // Clicking a row elsewhere toggles its selection: the selected slot deselects,
                    // any other slot becomes selected.
                    this.selectedPartySlot = this.selectedPartySlot == slot ? -1 : slot;
                }
                return true;
            }
            partyRowTop += PARTY_ROW_HEIGHT + ROW_GAP;
        }

        // List, page size and clamped page are rebuilt exactly as drawReserveColumn does, so
        // pageAllies holds the same rows that were drawn.
        List<BondManagerAllyData> displayList = this.getSortedDisplayList();
        int displayListTop = columnTop;
        int firstRowTop = this.getAlliesListStartY(displayListTop, rightColumnLeft, rightColumnWidth);
        int pageSize = this.getPageSize(firstRowTop, this.getPanelBottom());
        this.clampPage(displayList, pageSize);
        List<BondManagerAllyData> pageAllies = this.getPageList(displayList, pageSize);
        int totalPages = this.getTotalPages(displayList, pageSize);

        // Arrow hit boxes are 12 by 12 starting one pixel above the header text line.
        int[] pageBounds = this.getPageButtonBounds(rightColumnLeft, rightColumnWidth, totalPages);
        if (isInside(mouseX, mouseY, pageBounds[0], displayListTop - 1, 12, 12)) {
            this.previousPage();
            return true;
        }
        if (isInside(mouseX, mouseY, pageBounds[1], displayListTop - 1, 12, 12)) {
            this.nextPage();
            return true;
        }

        // Same y as the sort and filter line in drawReserveColumn, one header height plus 4 below
        // the list header.
        int filterTop = displayListTop + this.field_22793.field_2000 + 4;
        int[] sortBounds = this.getSortBounds(rightColumnLeft, rightColumnWidth);
        if (isInside(mouseX, mouseY, sortBounds[0], filterTop - 1, sortBounds[1], 12)) {
            // Changing sort or filter can change which allies are on each page, so the view
            // returns to the first page.
            BondManagerClientState.cycleSortType();
            this.currentPage = 0;
            return true;
        }
        int[] filterToggleBounds = this.getFilterToggleBounds(rightColumnLeft, rightColumnWidth);
        if (isInside(mouseX, mouseY, filterToggleBounds[0], filterTop - 1, filterToggleBounds[1], 12)) {
            this.typeFilterExpanded = !this.typeFilterExpanded;
            // Page size is recomputed after the flag flips because getAlliesListStartY moves the
            // list down or up with the filter grid.
            this.clampPage(displayList, this.getPageSize(this.getAlliesListStartY(displayListTop, rightColumnLeft, rightColumnWidth), this.getPanelBottom()));
            return true;
        }
        if (this.typeFilterExpanded) {
            int filterRowTop = this.getTypeFilterY(filterTop);
            BondMobType clickedType = this.getClickedType(mouseX, mouseY, rightColumnLeft, filterRowTop, rightColumnWidth);
            if (clickedType != null) {
                BondManagerClientState.toggleType(clickedType);
                this.currentPage = 0;
                return true;
            }
        }

        // Rows are walked with the same heights drawReserveColumn uses, so row n here is the row
        // drawn at that position.
        int rowY = firstRowTop;
        for (BondManagerAllyData ally : pageAllies) {
            AllyRowLayout layout = this.getAllyRowLayout(rightColumnLeft, rowY, rightColumnWidth);
            if (isInside(mouseX, mouseY, rightColumnLeft, rowY, rightColumnWidth, layout.rowHeight())) {
                UUID allyId = ally.allyId();
                // Favorite star hit box is a 14 by 14 square inset 4 pixels from the row's
                // top-left corner.
                if (isInside(mouseX, mouseY, rightColumnLeft + ROW_INNER_MARGIN, rowY + ROW_INNER_MARGIN, FAVORITE_ICON_WIDTH, FAVORITE_ICON_WIDTH)) {
                    BondManagerClient.toggleFavorite(allyId);
                } else if (isInside(mouseX, mouseY, layout.releaseX(), layout.releaseY(), layout.releaseWidth(), layout.buttonHeight())) {
                    // Release opens BondReleaseConfirmScreen with this screen and the ally id, so
                    // release needs confirmation there.
                    this.field_22787.method_1507(new BondReleaseConfirmScreen(this, allyId));
                } else if (isInside(mouseX, mouseY, layout.addX(), layout.addY(), layout.addWidth(), layout.buttonHeight())) {
                    this.addAllyToParty(allyId);
                } else {
                    // 行のどこをクリックしても追加ボタンと同じ扱いにする。
                    this.addAllyToParty(allyId);
                }
                return true;
            }
            rowY += layout.rowHeight() + ROW_GAP;
        }

        // A click that hits nothing clears the party selection and closes the menu before passing
        // the click to the parent.
        this.selectedPartySlot = -1;
        this.closeBehaviorModeMenu();
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Key 256 is only consumed while the behavior menu is open; otherwise it falls through to
        // the parent handler.
        if (keyCode == 256 && this.openBehaviorMenuAllyId != null) {
            this.closeBehaviorModeMenu();
            return true;
        } else if (keyCode == 263) {
            this.previousPage();
            return true;
        } else if (keyCode == 262) {
            this.nextPage();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Each party row is PARTY_ROW_HEIGHT tall with ROW_GAP between rows, the same stepping
     * method_25402 uses for hit testing.
     */
    private void drawPartyColumn(class_332 guiGraphics, int x, int y, int width, int mouseX, int mouseY) {
        guiGraphics.method_51439(this.field_22793, class_2561.method_43471("ui.bondcraft.manager.party"), x, y, SECTION_COLOR, false);
        y += this.field_22793.field_2000 + 4;

        for (int slot = 0; slot < 3; slot++) {
            this.drawPartyRow(guiGraphics, slot, x, y, width, mouseX, mouseY);
            y += PARTY_ROW_HEIGHT + ROW_GAP;
        }
    }

    /**
     * Page size depends on where the list starts, which moves when the filter grid is expanded, so
     * the start y is computed before paging.
     */
    private void drawReserveColumn(class_332 guiGraphics, int x, int y, int width, int bottom, int mouseX, int mouseY) {
        List<BondManagerAllyData> displayList = this.getSortedDisplayList();
        int listTop = this.getAlliesListStartY(y, x, width);
        int pageSize = this.getPageSize(listTop, bottom);
        this.clampPage(displayList, pageSize);
        this.logPageDebug(displayList, pageSize);
        List<BondManagerAllyData> pageAllies = this.getPageList(displayList, pageSize);

        guiGraphics.method_51439(this.field_22793, class_2561.method_43471("ui.bondcraft.manager.all_allies"), x, y, SECTION_COLOR, false);
        this.drawPageControls(guiGraphics, x, y, width, displayList, pageSize);
        y += this.field_22793.field_2000 + 4;

        this.drawSortControl(guiGraphics, x, y, width);
        this.drawFilterControl(guiGraphics, x, y, width);
        if (this.typeFilterExpanded) {
            this.drawTypeFilters(guiGraphics, x, this.getTypeFilterY(y), width);
        }

        int rowY = listTop;
        for (int i = 0; i < pageAllies.size(); i++) {
            // Shown index is the ally's position in the whole filtered list, not on the page; with
            // page size 8, the third row of page index 1 shows [11].
            this.drawAllyRow(guiGraphics, pageAllies.get(i), this.currentPage * pageSize + i, x, rowY, width, mouseX, mouseY);
            rowY += this.getReserveRowHeight(width) + ROW_GAP;
        }
    }

    /**
     * Background priority is selected, then hovered, then plain; the replace highlight and
     * selection border are drawn over it.
     */
    private void drawPartyRow(class_332 guiGraphics, int slot, int x, int y, int width, int mouseX, int mouseY) {
        boolean selected = slot == this.selectedPartySlot;
        int color = selected ? SELECTED_COLOR : (isInside(mouseX, mouseY, x, y, width, PARTY_ROW_HEIGHT) ? ROW_HOVER_COLOR : ROW_COLOR);
        guiGraphics.method_25294(x, y, x + width, y + PARTY_ROW_HEIGHT, color);
        this.drawPartyReplaceHighlight(guiGraphics, slot, x, y, width);
        if (selected) {
            guiGraphics.method_25294(x, y, x + width, y + 1, SELECTED_BORDER_COLOR);
            guiGraphics.method_25294(x, y + PARTY_ROW_HEIGHT - 1, x + width, y + PARTY_ROW_HEIGHT, SELECTED_BORDER_COLOR);
            guiGraphics.method_25294(x, y, x + 1, y + PARTY_ROW_HEIGHT, SELECTED_BORDER_COLOR);
            guiGraphics.method_25294(x + width - 1, y, x + width, y + PARTY_ROW_HEIGHT, SELECTED_BORDER_COLOR);
        }

        BondManagerAllyData ally = this.data.findAlly(this.getPartySlot(slot));
        String slotPrefix = "[" + (slot + 1) + "] ";
        int buttonX = getRemoveButtonX(x, width);
        int dropdownButtonX = getModeButtonX(x, width);
        int moveUpButtonX = getMoveUpButtonX(x, width);
        int moveDownButtonX = getMoveDownButtonX(x, width);
        int buttonY = getPartyButtonY(y);
        // Name width limit never drops below 24 even on very narrow columns.
        int textMaxWidth = Math.max(24, width - 10);
        // Empty slots show only the slot prefix, the empty label and the move buttons; mode and
        // remove buttons need an ally.
        if (ally == null) {
            guiGraphics.method_51439(this.field_22793, class_2561.method_43470(slotPrefix).method_10852(class_2561.method_43471("ui.bondcraft.manager.empty")), x + 5, y + 8, MUTED_COLOR, false);
            this.drawPartySwapButtons(guiGraphics, slot, moveUpButtonX, moveDownButtonX, buttonY);
            return;
        }

        // Name, level and health are stacked at y + 5, y + 20 and y + 31, leaving room for the
        // buttons at y + 42.
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(slotPrefix + truncate(ally.displayName().getString(), textMaxWidth)), x + 5, y + 5, TEXT_COLOR, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43469("ui.bondcraft.manager.level", ally.level()), x + 22, y + 20, TEXT_COLOR, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43469("ui.bondcraft.manager.hp", formatHealth(ally)), x + 22, y + 31, getHpColor(ally), false);
        this.drawPartySwapButtons(guiGraphics, slot, moveUpButtonX, moveDownButtonX, buttonY);
        this.drawButton(guiGraphics, dropdownButtonX, buttonY, getPartyModeButtonWidth(width), this.behaviorModeDropdownLabel(ally), getBehaviorModeColor(ally));
        this.drawButton(guiGraphics, buttonX, buttonY, REMOVE_BUTTON_WIDTH, class_2561.method_43471("ui.bondcraft.manager.remove"), 0xFFFFC0C0);
    }

    /**
     * Positions come from getAllyRowLayout, the same source method_25402 uses, so drawn buttons
     * and click boxes line up.
     */
    private void drawAllyRow(class_332 guiGraphics, BondManagerAllyData ally, int allyIndex, int x, int y, int width, int mouseX, int mouseY) {
        AllyRowLayout layout = this.getAllyRowLayout(x, y, width);
        guiGraphics.method_25294(x, y, x + width, y + layout.rowHeight(), isInside(mouseX, mouseY, x, y, width, layout.rowHeight()) ? ROW_HOVER_COLOR : ROW_COLOR);
        this.drawReserveReturnHighlight(guiGraphics, ally, x, y, width, layout.rowHeight());
        // Filled star for favorites, hollow star otherwise.
        String favoriteIcon = ally.favorite() ? "★" : "☆";
        String rowPrefix = "[" + (allyIndex + 1) + "] ";
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(favoriteIcon), x + ROW_INNER_MARGIN + 1, y + ROW_INNER_MARGIN + 3, ally.favorite() ? FAVORITE_ON_COLOR : FAVORITE_OFF_COLOR, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(truncateWithPrefix(rowPrefix, ally.displayName().getString(), layout.nameMaxWidth())), layout.nameX(), y + ROW_INNER_MARGIN + 3, TEXT_COLOR, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43469("ui.bondcraft.manager.hp", formatHealth(ally)), layout.hpX(), y + ROW_INNER_MARGIN + 3, getHpColor(ally), false);
        this.drawButton(guiGraphics, layout.addX(), layout.addY(), layout.addWidth(), layout.addLabel(), 0xFFC8FFD0);
        this.drawButton(guiGraphics, layout.releaseX(), layout.releaseY(), layout.releaseWidth(), layout.releaseLabel(), 0xFFFF9090);
    }

    /**
     * Labels are cut to the button width minus 8 to keep 4 pixels of padding on each side.
     */
    private void drawButton(class_332 guiGraphics, int x, int y, int width, class_2561 label, int color) {
        guiGraphics.method_25294(x, y, x + width, y + BEHAVIOR_MENU_ROW_HEIGHT, 0x66402020);
        guiGraphics.method_51433(this.field_22793, truncate(label.getString(), Math.max(0, width - 8)), x + 4, y + 3, color, false);
    }

    /**
     * Both move buttons are always drawn; the one that cannot move (up on slot 0, down on slot 2)
     * is only greyed out.
     */
    private void drawPartySwapButtons(class_332 guiGraphics, int slot, int moveUpButtonX, int moveDownButtonX, int buttonY) {
        this.drawButton(guiGraphics, moveUpButtonX, buttonY, SWAP_BUTTON_WIDTH, class_2561.method_43470("↑"), slot > 0 ? TEXT_COLOR : MUTED_COLOR);
        this.drawButton(guiGraphics, moveDownButtonX, buttonY, SWAP_BUTTON_WIDTH, class_2561.method_43470("↓"), slot < 2 ? TEXT_COLOR : MUTED_COLOR);
    }

    /**
     * Skips out-of-range slots and slots whose count has run out.
     */
    private void drawPartyReplaceHighlight(class_332 guiGraphics, int slot, int x, int y, int width) {
        if (slot < 0 || slot >= this.partyHighlightTicks.length || this.partyHighlightTicks[slot] <= 0) {
            return;
        }

        if (this.lastPartyHighlightDrawLogTicks[slot] != this.partyHighlightTicks[slot]) {
            this.lastPartyHighlightDrawLogTicks[slot] = this.partyHighlightTicks[slot];
        }
        // Fades linearly: at count 20 the fill alpha is 32 + 80 = 112 and the border alpha 112 +
        // 143 = 255; at count 10 they are 32 + 40 = 72 and 112 + 72 = 184.
        float strength = this.partyHighlightTicks[slot] / (float) REPLACE_HIGHLIGHT_TICKS;
        int fillAlpha = 32 + Math.round(80.0F * strength);
        int borderAlpha = 112 + Math.round(143.0F * strength);
        int color = this.partyHighlightColors[slot] == 0 ? REPLACE_HIGHLIGHT_COLOR : this.partyHighlightColors[slot];
        int fillColor = withAlpha(color, fillAlpha);
        int borderColor = withAlpha(color, borderAlpha);

        guiGraphics.method_25294(x, y, x + width, y + PARTY_ROW_HEIGHT, fillColor);
        guiGraphics.method_25294(x, y, x + width, y + 1, borderColor);
        guiGraphics.method_25294(x, y + PARTY_ROW_HEIGHT - 1, x + width, y + PARTY_ROW_HEIGHT, borderColor);
        guiGraphics.method_25294(x, y, x + 1, y + PARTY_ROW_HEIGHT, borderColor);
        guiGraphics.method_25294(x + width - 1, y, x + width, y + PARTY_ROW_HEIGHT, borderColor);
    }

    /**
     * Draws only on the row of the one ally stored by setReserveHighlight and only while its count
     * is above zero.
     */
    private void drawReserveReturnHighlight(class_332 guiGraphics, BondManagerAllyData ally, int x, int y, int width, int height) {
        if (this.reserveHighlightTicks <= 0 || this.reserveHighlightAllyId == null || !this.reserveHighlightAllyId.equals(ally.allyId())) {
            return;
        }
        float strength = this.reserveHighlightTicks / (float) REPLACE_HIGHLIGHT_TICKS;
        if (this.lastReserveHighlightDrawLogTicks != this.reserveHighlightTicks) {
            this.lastReserveHighlightDrawLogTicks = this.reserveHighlightTicks;
        }
        // At full count the fill alpha is 28 + 84 = 112; at count 10 it is 28 + 42 = 70.
        int fillAlpha = 28 + Math.round(84.0F * strength);
        guiGraphics.method_25294(x, y, x + width, y + height, withAlpha(this.reserveHighlightColor, fillAlpha));
    }

    /**
     * Positions come from getPageButtonBounds, so the drawn arrows match their click boxes.
     */
    private void drawPageControls(class_332 guiGraphics, int x, int y, int width, List<BondManagerAllyData> allies, int pageSize) {
        int totalPages = this.getTotalPages(allies, pageSize);
        class_2561 pageText = class_2561.method_43469("ui.bondcraft.manager.page", this.currentPage + 1, totalPages);
        int[] bounds = this.getPageButtonBounds(x, width, totalPages);
        int nextX = bounds[1];
        int pageTextX = nextX - 6 - this.field_22793.method_27525(pageText);
        guiGraphics.method_51439(this.field_22793, pageText, pageTextX, y, TEXT_COLOR, false);

        int prevX = bounds[0];
        // Arrows are greyed at the first and last page but stay drawn.
        int prevColor = this.currentPage > 0 ? TEXT_COLOR : MUTED_COLOR;
        int nextColor = this.currentPage < totalPages - 1 ? TEXT_COLOR : MUTED_COLOR;
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("<"), prevX, y, prevColor, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(">"), nextX, y, nextColor, false);
    }

    private void drawSortControl(class_332 guiGraphics, int x, int y, int width) {
        int[] bounds = this.getSortBounds(x, width);
        guiGraphics.method_51439(this.field_22793, this.getSortComponent(), bounds[0], y, TEXT_COLOR, false);
    }

    private void drawFilterControl(class_332 guiGraphics, int x, int y, int width) {
        int filterX = this.getFilterX(x, width);
        guiGraphics.method_51439(this.field_22793, this.getFilterComponent(), filterX, y, TEXT_COLOR, false);
        int[] toggleBounds = this.getFilterToggleBounds(x, width);
        guiGraphics.method_51439(this.field_22793, this.getFilterToggleComponent(), toggleBounds[0], y, SECTION_COLOR, false);
    }

    /**
     * During combat no ally can be added; the blocked message is shown instead.
     */
    private void addAllyToParty(UUID allyId) {
        if (this.data.combatState()) {
            this.showCombatBlockedMessage();
            return;
        }
        int emptySlot = this.findFirstEmptyPartySlot();
        boolean replacingFullParty = emptySlot < 0;
        // With all three slots filled the new ally replaces the last slot.
        if (emptySlot < 0) {
            emptySlot = 2;
        }

        // The replaced id is read before the slot is overwritten so it can be highlighted when it
        // returns to the reserve list.
        UUID replacedAllyId = this.getPartySlot(emptySlot);
        if (this.setPartySlot(emptySlot, allyId)) {
            // A replacement highlights both the slot and the displaced ally in gold; a fill into
            // an empty slot only flashes the slot green.
            if (replacingFullParty && replacedAllyId != null && !replacedAllyId.equals(allyId)) {
                this.setPartyHighlight(emptySlot, REPLACE_HIGHLIGHT_COLOR);
                this.setReserveHighlight(replacedAllyId, REPLACE_HIGHLIGHT_COLOR);
            } else if (!replacingFullParty) {
                this.setPartyHighlight(emptySlot, ADD_HIGHLIGHT_COLOR);
            }
            this.selectedPartySlot = -1;
        }
    }

    /**
     * Returns false when nothing changed, so callers only highlight or deselect after a real edit.
     */
    private boolean setPartySlot(int slot, UUID allyId) {
        if (slot < 0 || slot >= 3) {
            return false;
        }
        // During combat the only allowed edit is clearing a slot whose current ally is downed;
        // every other change is blocked with a message.
        if (this.data.combatState() && !this.canRecallDownedAlly(slot, allyId)) {
            this.showCombatBlockedMessage();
            return false;
        }
        UUID[] slots = this.copyPartySlots();
        if (allyId != null) {
            // An ally can occupy only one slot, so placing it clears any other slot holding it;
            // moving an ally from slot 0 to slot 2 leaves slot 0 empty.
            for (int i = 0; i < slots.length; i++) {
                if (allyId.equals(slots[i])) {
                    slots[i] = null;
                }
            }
        }
        slots[slot] = allyId;
        // A new data object is stored locally and in BondManagerClientState before the change is
        // passed to BondManagerClient, so the next draw already shows it.
        this.data = new BondManagerData(slots, this.data.allies(), this.data.combatState());
        BondManagerClientState.setManagerData(this.data);
        BondManagerClient.setPartySlot(slot, allyId);
        return true;
    }

    /**
     * Sends the mode change and closes the menu; the mode shown on screen only changes when
     * setData supplies new data, since this method leaves the held data as it was.
     */
    private void setBehaviorMode(UUID allyId, BondBehaviorMode mode) {
        BondManagerAllyData ally = this.data.findAlly(allyId);
        if (ally == null) {
            return;
        }

        BondManagerClient.setBehaviorMode(allyId, mode);
        this.closeBehaviorModeMenu();
    }

    /**
     * Swaps are blocked during combat, and invalid or identical slot pairs produce a failure
     * message rather than a change.
     */
    private void swapPartySlots(int firstSlot, int secondSlot) {
        if (this.data.combatState()) {
            this.showCombatBlockedMessage();
            return;
        }
        if (firstSlot < 0 || firstSlot >= 3 || secondSlot < 0 || secondSlot >= 3 || firstSlot == secondSlot) {
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(class_2561.method_43471("message.bondcraft.manager.swap_failed"), false);
            }
            return;
        }

        // Empty slots are swapped like filled ones, so a null can move between slots.
        UUID[] slots = this.copyPartySlots();
        UUID first = slots[firstSlot];
        slots[firstSlot] = slots[secondSlot];
        slots[secondSlot] = first;
        this.data = new BondManagerData(slots, this.data.allies(), this.data.combatState());
        BondManagerClientState.setManagerData(this.data);
        BondManagerClient.swapPartySlots(firstSlot, secondSlot);
        // Both moved slots flash gold and any selection is cleared.
        this.setPartyHighlight(firstSlot, REPLACE_HIGHLIGHT_COLOR);
        this.setPartyHighlight(secondSlot, REPLACE_HIGHLIGHT_COLOR);
        this.selectedPartySlot = -1;
    }

    /**
     * True only when clearing a slot (null ally) whose current occupant is marked downed.
     */
    private boolean canRecallDownedAlly(int slot, UUID allyId) {
        if (allyId != null) {
            return false;
        }
        BondManagerAllyData ally = this.data.findAlly(this.getPartySlot(slot));
        return ally != null && ally.downed();
    }

    private void showCombatBlockedMessage() {
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            this.field_22787.field_1724.method_7353(class_2561.method_43471("message.bondcraft.manager.combat_blocked"), false);
        }
    }

    /**
     * Restarts the count at full strength and records the color for drawPartyReplaceHighlight.
     */
    private void setPartyHighlight(int slot, int color) {
        if (slot < 0 || slot >= this.partyHighlightTicks.length) {
            return;
        }
        this.partyHighlightTicks[slot] = REPLACE_HIGHLIGHT_TICKS;
        this.partyHighlightColors[slot] = color;
        this.lastPartyHighlightDrawLogTicks[slot] = 0;
    }

    /**
     * Null ids are ignored, so removing an empty slot causes no reserve highlight.
     */
    private void setReserveHighlight(UUID allyId, int color) {
        if (allyId == null) {
            return;
        }
        this.reserveHighlightAllyId = allyId;
        this.reserveHighlightTicks = REPLACE_HIGHLIGHT_TICKS;
        this.reserveHighlightColor = color;
        this.lastReserveHighlightDrawLogTicks = 0;
    }

    /**
     * Clicking the same mode button again closes the menu, because the menu would reopen at the
     * same computed position and width.
     */
    private void toggleBehaviorModeMenu(UUID allyId, int buttonX, int buttonY, int buttonWidth, int preferredMenuX) {
        if (allyId == null) {
            this.closeBehaviorModeMenu();
            return;
        }

        int menuHeight = this.getBehaviorModeMenuHeight();
        int menuWidth = this.getBehaviorModeMenuWidth(buttonWidth);
        int menuX = this.getBehaviorModeMenuX(preferredMenuX, buttonX, menuWidth);
        int menuY = this.getBehaviorModeMenuY(buttonY, menuHeight);

        // Same ally alone is not enough; position and width must also match, so a recomputed
        // position after a resize reopens the menu rather than closing it.
        if (allyId.equals(this.openBehaviorMenuAllyId)
                && this.openBehaviorMenuX == menuX
                && this.openBehaviorMenuY == menuY
                && this.openBehaviorMenuWidth == menuWidth) {
            this.closeBehaviorModeMenu();
        } else {
            this.openBehaviorMenuAllyId = allyId;
            this.openBehaviorMenuX = menuX;
            this.openBehaviorMenuY = menuY;
            this.openBehaviorMenuWidth = menuWidth;
        }
    }

    private void closeBehaviorModeMenu() {
        this.openBehaviorMenuAllyId = null;
    }

    /**
     * Returns true whenever the menu was open, so the caller stops processing that click.
     */
    private boolean handleBehaviorMenuClick(double mouseX, double mouseY) {
        if (this.openBehaviorMenuAllyId == null) {
            return false;
        }

        if (!isInside(mouseX, mouseY, this.openBehaviorMenuX, this.openBehaviorMenuY, this.openBehaviorMenuWidth, this.getBehaviorModeMenuHeight())) {
            this.closeBehaviorModeMenu();
            return true;
        }

        // Rows are BEHAVIOR_MENU_ROW_HEIGHT tall in values() order; a click 30 pixels below the
        // menu top gives 30 / 14 = 2, the third mode.
        int optionIndex = (int) ((mouseY - this.openBehaviorMenuY) / BEHAVIOR_MENU_ROW_HEIGHT);
        BondBehaviorMode[] modes = BondBehaviorMode.values();
        if (optionIndex >= 0 && optionIndex < modes.length) {
            this.setBehaviorMode(this.openBehaviorMenuAllyId, modes[optionIndex]);
        } else {
            this.closeBehaviorModeMenu();
        }
        return true;
    }

    /**
     * Rows are drawn in values() order, matching the index mapping in handleBehaviorMenuClick.
     */
    private void drawBehaviorModeMenu(class_332 guiGraphics) {
        if (this.openBehaviorMenuAllyId == null) {
            return;
        }

        int menuHeight = this.getBehaviorModeMenuHeight();
        guiGraphics.method_25294(this.openBehaviorMenuX, this.openBehaviorMenuY, this.openBehaviorMenuX + this.openBehaviorMenuWidth, this.openBehaviorMenuY + menuHeight, 0xEE101010);
        guiGraphics.method_25294(this.openBehaviorMenuX, this.openBehaviorMenuY, this.openBehaviorMenuX + this.openBehaviorMenuWidth, this.openBehaviorMenuY + 1, BORDER_COLOR);
        guiGraphics.method_25294(this.openBehaviorMenuX, this.openBehaviorMenuY + menuHeight - 1, this.openBehaviorMenuX + this.openBehaviorMenuWidth, this.openBehaviorMenuY + menuHeight, BORDER_COLOR);
        guiGraphics.method_25294(this.openBehaviorMenuX, this.openBehaviorMenuY, this.openBehaviorMenuX + 1, this.openBehaviorMenuY + menuHeight, BORDER_COLOR);
        guiGraphics.method_25294(this.openBehaviorMenuX + this.openBehaviorMenuWidth - 1, this.openBehaviorMenuY, this.openBehaviorMenuX + this.openBehaviorMenuWidth, this.openBehaviorMenuY + menuHeight, BORDER_COLOR);

        BondManagerAllyData ally = this.data.findAlly(this.openBehaviorMenuAllyId);
        // Ally missing from the data or without a mode is treated as NORMAL for the marked row.
        BondBehaviorMode selected = ally == null || ally.behaviorMode() == null ? BondBehaviorMode.NORMAL : ally.behaviorMode();
        BondBehaviorMode[] values = BondBehaviorMode.values();
        for (int i = 0; i < values.length; i++) {
            BondBehaviorMode mode = values[i];
            int rowTop = this.openBehaviorMenuY + i * BEHAVIOR_MENU_ROW_HEIGHT;
            int color = getBehaviorModeColor(mode);
            if (mode == selected) {
                guiGraphics.method_25294(this.openBehaviorMenuX + 1, rowTop + 1, this.openBehaviorMenuX + this.openBehaviorMenuWidth - 1, rowTop + BEHAVIOR_MENU_ROW_HEIGHT - 1, 0x665A4A20);
            }
            guiGraphics.method_51433(this.field_22793, truncate(class_2561.method_43471("ui.bondcraft.behavior." + mode.id()).getString(), this.openBehaviorMenuWidth - 8), this.openBehaviorMenuX + 4, rowTop + 3, color, false);
        }
    }

    /**
     * One 14-pixel row per behavior mode, matching the drawn rows and the click area.
     */
    private static int getBehaviorModeMenuHeight() {
        return BondBehaviorMode.values().length * BEHAVIOR_MENU_ROW_HEIGHT;
    }

    /**
     * Widest of the button width, MODE_BUTTON_WIDTH and the longest mode label plus 12.
     */
    private int getBehaviorModeMenuWidth(int buttonWidth) {
        int maxLabelWidth = 0;
        for (BondBehaviorMode mode : BondBehaviorMode.values()) {
            maxLabelWidth = Math.max(maxLabelWidth, this.field_22793.method_27525(class_2561.method_43471("ui.bondcraft.behavior." + mode.id())));
        }
        return Math.max(buttonWidth, Math.max(MODE_BUTTON_WIDTH, maxLabelWidth + 12));
    }

    /**
     * Prefers preferredMenuX, else the space left of the button, else clamps into the panel; on an
     * 864-wide screen the panel left is 12, preferred x is 24 + 326 + 4 = 354, and with width 106
     * the limit is 840 - 106 = 734, so 354 is used.
     */
    private int getBehaviorModeMenuX(int preferredMenuX, int buttonX, int menuWidth) {
        int minX = this.panelLeft + PADDING;
        int maxX = this.panelLeft + this.panelWidth - PADDING - menuWidth;
        if (preferredMenuX <= maxX) {
            return Math.max(minX, preferredMenuX);
        }

        int buttonAlignedX = buttonX - menuWidth - ROW_INNER_MARGIN;
        if (buttonAlignedX >= minX) {
            return buttonAlignedX;
        }

        return Math.max(minX, maxX);
    }

    /**
     * Opens at the button's top edge, moved up if needed so the whole menu stays inside the padded
     * panel.
     */
    private int getBehaviorModeMenuY(int buttonY, int menuHeight) {
        int minY = this.panelTop + PADDING;
        int maxY = this.panelTop + this.panelHeight - PADDING - menuHeight;
        return Math.max(minY, Math.min(buttonY, maxY));
    }

    /**
     * Always returns a new array of length 3, padded with null when the held slots are shorter and
     * cut off when longer.
     */
    private UUID[] copyPartySlots() {
        UUID[] slots = new UUID[3];
        UUID[] currentSlots = this.data.partySlots();
        for (int i = 0; i < slots.length && i < currentSlots.length; i++) {
            slots[i] = currentSlots[i];
        }
        return slots;
    }

    /**
     * Indexes past the end of a short slot array count as empty; -1 means all three slots are
     * filled.
     */
    private int findFirstEmptyPartySlot() {
        UUID[] slots = this.data.partySlots();
        for (int i = 0; i < 3; i++) {
            if (i >= slots.length || slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Out-of-range indexes give null, the same as an empty slot.
     */
    private UUID getPartySlot(int index) {
        UUID[] slots = this.data.partySlots();
        return index >= 0 && index < slots.length ? slots[index] : null;
    }

    /**
     * Party buttons sit 4 pixels above the row bottom: rowTop + 60 - 4 - 14 = rowTop + 42.
     */
    private static int getPartyButtonY(int rowTop) {
        return rowTop + PARTY_ROW_HEIGHT - ROW_INNER_MARGIN - BEHAVIOR_MENU_ROW_HEIGHT;
    }

    /**
     * The fixed parts total 44 + 32 + 12 = 88; for a 326-wide column the remainder is 326 - 8 - 88
     * = 230, so the mode button gets the full 106; it never drops below 72.
     */
    private static int getPartyModeButtonWidth(int width) {
        int fixedWidth = REMOVE_BUTTON_WIDTH + SWAP_BUTTON_WIDTH * 2 + PARTY_BUTTON_GAP * 4;
        int remaining = width - 8 - fixedWidth;
        return Math.max(72, Math.min(PARTY_MODE_BUTTON_WIDTH, remaining));
    }

    /**
     * Remove button follows the mode button and gap: for a 326-wide column at x, it starts at x +
     * 4 + 106 + 3 = x + 113.
     */
    private static int getRemoveButtonX(int x, int width) {
        return getModeButtonX(x, width) + getPartyModeButtonWidth(width) + PARTY_BUTTON_GAP;
    }

    private static int getModeButtonX(int x, int width) {
        return x + ROW_INNER_MARGIN;
    }

    /**
     * Move buttons are right-aligned: down at x + 326 - 4 - 16 = x + 306 and up at 306 - 3 - 16 =
     * x + 287 for a 326-wide column.
     */
    private static int getMoveDownButtonX(int x, int width) {
        return x + width - ROW_INNER_MARGIN - SWAP_BUTTON_WIDTH;
    }

    private static int getMoveUpButtonX(int x, int width) {
        return getMoveDownButtonX(x, width) - PARTY_BUTTON_GAP - SWAP_BUTTON_WIDTH;
    }

    /**
     * Keeps the color's lower 24 bits and replaces its alpha, clamped to 0 through 255, so an
     * alpha of 300 becomes 255.
     */
    private static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Party members are left out and the type filter applied before sorting, so the list, page
     * count and row numbers cover only shown allies.
     */
    private List<BondManagerAllyData> getSortedDisplayList() {
        List<BondManagerAllyData> displayList = new ArrayList<>();
        for (BondManagerAllyData ally : this.data.allies()) {
            if (!this.isInParty(ally.allyId()) && matchesTypeFilter(ally)) {
                displayList.add(ally);
            }
        }
        sortDisplayList(displayList);
        return displayList;
    }

    /**
     * Ties in every sort fall back to registration order, so equal rows keep a stable order
     * between frames.
     */
    private void sortDisplayList(List<BondManagerAllyData> displayList) {
        Map<UUID, Integer> registrationOrder = this.getRegistrationOrder();
        String beforeSort = formatSortList(displayList);

        // Health ratio, max health and favorites sort descending; current health sorts ascending,
        // lowest first.
        switch (BondManagerClientState.getSortType()) {
            case HP_RATIO -> displayList.sort((first, second) -> {
                int result = Double.compare(getHpRatio(second), getHpRatio(first));
                return result != 0 ? result : compareRegistrationOrder(first, second, registrationOrder);
            });
            case MAX_HP -> displayList.sort((first, second) -> {
                int result = Float.compare(second.maxHealth(), first.maxHealth());
                return result != 0 ? result : compareRegistrationOrder(first, second, registrationOrder);
            });
            case CURRENT_HP -> displayList.sort((first, second) -> {
                int result = Float.compare(first.health(), second.health());
                return result != 0 ? result : compareRegistrationOrder(first, second, registrationOrder);
            });
            case FAVORITE_FIRST -> displayList.sort((first, second) -> {
                int result = Boolean.compare(second.favorite(), first.favorite());
                return result != 0 ? result : compareRegistrationOrder(first, second, registrationOrder);
            });
            // Names compare as plain strings, so the order is case-sensitive and uses character
            // codes.
            case NAME -> displayList.sort(Comparator
                    .comparing((BondManagerAllyData ally) -> ally.displayName().getString())
                    .thenComparingInt(ally -> getRegistrationIndex(ally, registrationOrder)));
            // Any other sort type keeps the order the allies have in the data.
            default -> {
            }
        }

        logSortIfChanged(beforeSort, formatSortList(displayList));
    }

    /**
     * No selected type means every ally passes; otherwise an ally passes if any one of its types
     * is selected.
     */
    private boolean matchesTypeFilter(BondManagerAllyData ally) {
        Set<BondMobType> selectedTypes = BondManagerClientState.getSelectedTypes();
        if (selectedTypes.isEmpty()) {
            return true;
        }
        for (BondMobType mobType : ally.mobTypes()) {
            if (selectedTypes.contains(mobType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Index in data.allies() is the registration order; putIfAbsent keeps the first index if an id
     * repeats.
     */
    private Map<UUID, Integer> getRegistrationOrder() {
        Map<UUID, Integer> registrationOrder = new HashMap<>();
        for (int i = 0; i < this.data.allies().size(); i++) {
            registrationOrder.putIfAbsent(this.data.allies().get(i).allyId(), i);
        }
        return registrationOrder;
    }

    private static int compareRegistrationOrder(BondManagerAllyData first, BondManagerAllyData second, Map<UUID, Integer> registrationOrder) {
        return Integer.compare(getRegistrationIndex(first, registrationOrder), getRegistrationIndex(second, registrationOrder));
    }

    /**
     * An id missing from the map sorts after every registered ally.
     */
    private static int getRegistrationIndex(BondManagerAllyData ally, Map<UUID, Integer> registrationOrder) {
        return registrationOrder.getOrDefault(ally.allyId(), Integer.MAX_VALUE);
    }

    /**
     * Calls equals on the ally id, so null slot entries simply never match.
     */
    private boolean isInParty(UUID allyId) {
        for (UUID partySlot : this.data.partySlots()) {
            if (allyId.equals(partySlot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ceiling division with at least one page: 17 allies at page size 8 give (17 + 7) / 8 = 3, and
     * an empty list still has one page.
     */
    private int getTotalPages(List<BondManagerAllyData> reserveAllies, int pageSize) {
        int reserveCount = reserveAllies.size();
        return Math.max(1, (reserveCount + pageSize - 1) / pageSize);
    }

    /**
     * Returns a view of the list; on page index 2 with size 8 and 17 allies it holds index 16
     * only, and an out-of-range page gives an empty view.
     */
    private List<BondManagerAllyData> getPageList(List<BondManagerAllyData> reserveAllies, int pageSize) {
        int start = Math.min(this.currentPage * pageSize, reserveAllies.size());
        int end = Math.min(start + pageSize, reserveAllies.size());
        return reserveAllies.subList(start, end);
    }

    private void previousPage() {
        this.currentPage = Math.max(0, this.currentPage - 1);
    }

    /**
     * Last page is recomputed from the current filtered list, so moving forward stops there.
     */
    private void nextPage() {
        int pageSize = this.getCurrentPageSize();
        this.currentPage = Math.min(this.getTotalPages(this.getSortedDisplayList(), pageSize) - 1, this.currentPage + 1);
    }

    private void clampPage() {
        this.clampPage(this.getSortedDisplayList(), this.getCurrentPageSize());
    }

    /**
     * Clamps into 0 through total pages minus one; since there is always at least one page, the
     * result is never negative.
     */
    private void clampPage(List<BondManagerAllyData> reserveAllies, int pageSize) {
        this.currentPage = Math.max(0, Math.min(this.currentPage, this.getTotalPages(reserveAllies, pageSize) - 1));
    }

    /**
     * Rebuilds the same right-column geometry as drawing, for callers such as nextPage and setData
     * that run outside a draw.
     */
    private int getCurrentPageSize() {
        int contentLeft = this.panelLeft + PADDING;
        int contentTop = this.panelTop + PADDING;
        int leftColumnWidth = this.getLeftColumnWidth();
        int rightColumnLeft = contentLeft + leftColumnWidth + COLUMN_GAP;
        int rightColumnWidth = Math.max(1, this.panelWidth - PADDING * 2 - leftColumnWidth - COLUMN_GAP);
        int columnTop = contentTop + this.field_22793.field_2000 + 8;
        return this.getPageSize(this.getAlliesListStartY(columnTop, rightColumnLeft, rightColumnWidth), this.getPanelBottom());
    }

    /**
     * Skips the list header line and the sort and filter line, each measured as field_2000 plus 4,
     * and the filter grid when it is expanded.
     */
    private int getAlliesListStartY(int columnTop, int x, int width) {
        int listStartY = columnTop
                + this.field_22793.field_2000 + 4
                + this.field_22793.field_2000 + 4;
        if (this.typeFilterExpanded) {
            listStartY += this.getTypeFilterHeight(x, width) + 4;
        }
        return listStartY;
    }

    /**
     * Uses at least one row of space and at least one row per page; 200 pixels of space with
     * 22-pixel rows and 3-pixel gaps gives 200 / 25 = 8 rows.
     */
    private int getPageSize(int listTop, int panelBottom) {
        int rowHeight = this.getCurrentReserveRowHeight();
        int availableHeight = Math.max(rowHeight, panelBottom - PADDING - listTop);
        return Math.max(1, availableHeight / (rowHeight + ROW_GAP));
    }

    private int getPanelBottom() {
        return this.panelTop + this.panelHeight;
    }

    /**
     * Left column takes 40 percent of the content width but always leaves room for the gap and a
     * 1-pixel right column.
     */
    private int getLeftColumnWidth() {
        int contentWidth = Math.max(1, this.panelWidth - PADDING * 2);
        int maxLeftWidth = Math.max(1, contentWidth - COLUMN_GAP - 1);
        return Math.min(maxLeftWidth, Math.max(1, contentWidth * 40 / 100));
    }

    /**
     * On a 500-wide screen the panel is min(840, 500 - 24) = 476 wide and starts at (500 - 476) /
     * 2 = 12.
     */
    private void updatePanelLayout() {
        int screenWidth = this.field_22789;
        int screenHeight = this.field_22790;
        this.panelWidth = Math.max(1, Math.min(PANEL_WIDTH, screenWidth - SCREEN_MARGIN * 2));
        this.panelHeight = Math.max(1, Math.min(PANEL_HEIGHT, screenHeight - SCREEN_MARGIN * 2));
        this.panelLeft = (screenWidth - this.panelWidth) / 2;
        this.panelTop = (screenHeight - this.panelHeight) / 2;
    }

    private int getCurrentReserveRowHeight() {
        int contentWidth = Math.max(1, this.panelWidth - PADDING * 2);
        int leftColumnWidth = this.getLeftColumnWidth();
        int rightColumnWidth = Math.max(1, contentWidth - leftColumnWidth - COLUMN_GAP);
        return this.getReserveRowHeight(rightColumnWidth);
    }

    private int getReserveRowHeight(int width) {
        return this.usesStackedAllyButtons(width) ? STACKED_ROW_HEIGHT : ROW_HEIGHT;
    }

    /**
     * field_22789 is the same value updatePanelLayout uses as screen width.
     */
    private boolean usesShortAllyButtons(int width) {
        return this.field_22789 <= 640 || width < 330;
    }

    private boolean usesStackedAllyButtons(int width) {
        return width < 260;
    }

    /**
     * For a 478-wide column with full buttons, release starts at x + 478 - 58 - 4 = x + 416, add
     * at 416 - 34 - 4 = x + 378, and the name at x + 20.
     */
    private AllyRowLayout getAllyRowLayout(int x, int y, int width) {
        boolean shortButtons = this.usesShortAllyButtons(width);
        boolean stackedButtons = this.usesStackedAllyButtons(width);
        int rowHeight = stackedButtons ? STACKED_ROW_HEIGHT : ROW_HEIGHT;
        int addButtonWidth = shortButtons ? SHORT_ADD_BUTTON_WIDTH : ADD_BUTTON_WIDTH;
        int releaseButtonWidth = shortButtons ? SHORT_RELEASE_BUTTON_WIDTH : RELEASE_BUTTON_WIDTH;
        int buttonGap = ROW_INNER_MARGIN;
        int addX;
        int addY;
        int releaseX;
        int releaseY;
        // Stacked rows put add above release in the same right-hand column, at y + 3 and y + 21,
        // which is why those rows are 56 tall.
        if (stackedButtons) {
            releaseX = x + width - releaseButtonWidth - ROW_INNER_MARGIN;
            addX = releaseX;
            addY = y + 3;
            releaseY = y + 21;
        } else {
            releaseX = x + width - releaseButtonWidth - ROW_INNER_MARGIN;
            addX = releaseX - addButtonWidth - buttonGap;
            addY = y + 4;
            releaseY = y + 4;
        }
        int nameX = x + FAVORITE_ICON_WIDTH + 6;
        // Health text starts at 44 percent of the width, at least 86; for 478 that is 478 * 44 /
        // 100 = 210.
        int hpX = x + Math.max(86, width * 44 / 100);
        int buttonBlockLeft = addX;
        int hpWidth = this.field_22793.method_1727("HP 000.0 / 000.0");
        int hpGap = shortButtons ? SMALL_ROW_TEXT_GAP : ROW_TEXT_GAP;
        // Health moves left if its widest sample text would reach the buttons, but never closer to
        // the name than 28 pixels.
        hpX = Math.min(hpX, Math.max(nameX + 28, buttonBlockLeft - hpWidth - hpGap));
        // Name width ends before the health text, with extra padding when short buttons are in
        // use, and is never negative.
        int nameRight = hpX - hpGap - (shortButtons ? SMALL_NAME_EXTRA_PADDING : 0);
        int nameMaxWidth = Math.max(0, nameRight - nameX);
        class_2561 addLabel = shortButtons ? class_2561.method_43470("+") : class_2561.method_43471("ui.bondcraft.manager.add");
        class_2561 releaseLabel = shortButtons ? class_2561.method_43471("ui.bondcraft.release.short") : class_2561.method_43471("ui.bondcraft.release");
        return new AllyRowLayout(rowHeight, nameX, nameMaxWidth, hpX, addX, addY, addButtonWidth, releaseX, releaseY, releaseButtonWidth, BEHAVIOR_MENU_ROW_HEIGHT, addLabel, releaseLabel);
    }

    /**
     * Next arrow is 10 pixels from the right edge and the page text is right-aligned 6 pixels
     * before it; the previous arrow sits 12 pixels left of the text, so it moves when the text's
     * width changes.
     */
    private int[] getPageButtonBounds(int x, int width, int totalPages) {
        class_2561 pageText = class_2561.method_43469("ui.bondcraft.manager.page", this.currentPage + 1, totalPages);
        int nextX = x + width - 10;
        int pageTextX = nextX - 6 - this.field_22793.method_27525(pageText);
        int prevX = pageTextX - 12;
        return new int[] {prevX, nextX};
    }

    private int[] getSortBounds(int x, int width) {
        class_2561 sortText = this.getSortComponent();
        return new int[] {x, this.field_22793.method_27525(sortText)};
    }

    /**
     * Filter label starts a third of the way across, kept between 82 and 132; for 478 that is 159,
     * capped to 132.
     */
    private int getFilterX(int x, int width) {
        return x + Math.min(132, Math.max(82, width / 3));
    }

    /**
     * Toggle follows the filter label plus 8 pixels; its box width is the toggle label's width.
     */
    private int[] getFilterToggleBounds(int x, int width) {
        class_2561 filterText = this.getFilterComponent();
        class_2561 toggleText = this.getFilterToggleComponent();
        int filterX = this.getFilterX(x, width);
        int toggleX = filterX + this.field_22793.method_27525(filterText) + SCREEN_MARGIN - 4;
        return new int[] {toggleX, this.field_22793.method_27525(toggleText)};
    }

    private int drawTypeFilters(class_332 guiGraphics, int x, int y, int width) {
        int columnWidth = this.getTypeFilterColumnWidth(width);
        BondMobType[] mobTypes = BondMobType.values();
        for (int i = 0; i < mobTypes.length; i++) {
            BondMobType mobType = mobTypes[i];
            class_2561 label = class_2561.method_43471(mobType.getTranslationKey());
            boolean selected = BondManagerClientState.isTypeSelected(mobType);
            String prefix = selected ? "[x] " : "[ ] ";
            TypeFilterBounds bounds = this.getTypeFilterBounds(i, x, y, width);
            int itemX = bounds.renderX();
            int itemY = bounds.renderY();
            guiGraphics.method_51439(this.field_22793, class_2561.method_43470(prefix).method_10852(label), itemX, itemY, selected ? FAVORITE_ON_COLOR : MUTED_COLOR, false);
        }
        return this.getTypeFilterHeight(x, width);
    }

    /**
     * Returns the first matching type in values() order, so where neighbouring click boxes overlap
     * the lower index wins.
     */
    private BondMobType getClickedType(double mouseX, double mouseY, int x, int y, int width) {
        BondMobType[] mobTypes = BondMobType.values();
        for (int i = 0; i < mobTypes.length; i++) {
            TypeFilterBounds bounds = this.getTypeFilterBounds(i, x, y, width);
            if (isInside(mouseX, mouseY, bounds.hitX(), bounds.hitY(), bounds.hitWidth(), bounds.hitHeight())) {
                return mobTypes[i];
            }
        }
        return null;
    }

    /**
     * Three columns fill row by row; index 4 in a 478-wide column is column 1, row 1, drawn at x +
     * 159 and y + 14, with a click box from x + 154 that is 159 - 4 + 5 = 160 wide and starts 3
     * pixels above the text.
     */
    private TypeFilterBounds getTypeFilterBounds(int index, int x, int y, int width) {
        int columnWidth = this.getTypeFilterColumnWidth(width);
        int column = index % TYPE_FILTER_COLUMNS;
        int row = index / TYPE_FILTER_COLUMNS;
        int renderX = x + column * columnWidth;
        int renderY = y + row * TYPE_FILTER_ROW_HEIGHT;
        // クリック範囲は描画位置より広めに取る。
        int hitWidth = Math.max(1, columnWidth - 4 + TYPE_FILTER_CLICK_PADDING);
        int hitHeight = this.field_22793.field_2000 + 6;
        return new TypeFilterBounds(renderX, renderY, renderX - TYPE_FILTER_CLICK_PADDING, renderY - 3, hitWidth, hitHeight);
    }

    private int getTypeFilterY(int filterY) {
        return filterY + this.field_22793.field_2000 + 4;
    }

    /**
     * Rows are rounded up, so 7 types in 3 columns need 3 rows, 42 pixels tall.
     */
    private int getTypeFilterHeight(int x, int width) {
        int rows = (BondMobType.values().length + TYPE_FILTER_COLUMNS - 1) / TYPE_FILTER_COLUMNS;
        return rows * TYPE_FILTER_ROW_HEIGHT;
    }

    private int getTypeFilterColumnWidth(int width) {
        return Math.max(1, width / TYPE_FILTER_COLUMNS);
    }

    private class_2561 getSortComponent() {
        return class_2561.method_43469("ui.bondcraft.manager.sort", class_2561.method_43471(BondManagerClientState.getSortType().getTranslationKey()));
    }

    private class_2561 getFilterComponent() {
        Set<BondMobType> selectedTypes = BondManagerClientState.getSelectedTypes();
        // Label says all when nothing is selected, and uses a separate key when exactly one type
        // is selected.
        class_2561 typeText = selectedTypes.isEmpty()
                ? class_2561.method_43471("ui.bondcraft.manager.filter.all")
                : class_2561.method_43469(selectedTypes.size() == 1
                ? "ui.bondcraft.manager.filter.selected_one"
                : "ui.bondcraft.manager.filter.selected", selectedTypes.size());
        return class_2561.method_43469("ui.bondcraft.manager.filter", typeText);
    }

    private class_2561 getFilterToggleComponent() {
        return this.typeFilterExpanded
                ? class_2561.method_43471("ui.bondcraft.manager.filter.close")
                : class_2561.method_43471("ui.bondcraft.manager.filter.open");
    }

    /**
     * Missing mode is shown as NORMAL, the same fallback the color and menu use.
     */
    private class_2561 behaviorModeDropdownLabel(BondManagerAllyData ally) {
        BondBehaviorMode mode = ally.behaviorMode() == null ? BondBehaviorMode.NORMAL : ally.behaviorMode();
        return class_2561.method_43469("ui.bondcraft.manager.mode", class_2561.method_43471("ui.bondcraft.behavior." + mode.id()));
    }

    private static int getBehaviorModeColor(BondManagerAllyData ally) {
        return getBehaviorModeColor(ally.behaviorMode() == null ? BondBehaviorMode.NORMAL : ally.behaviorMode());
    }

    /**
     * STANDBY and FOLLOW get their own colors; NORMAL, null and any other mode share the normal
     * color.
     */
    private static int getBehaviorModeColor(BondBehaviorMode mode) {
        return switch (mode == null ? BondBehaviorMode.NORMAL : mode) {
            case STANDBY -> BEHAVIOR_STANDBY_COLOR;
            case FOLLOW -> BEHAVIOR_FOLLOW_COLOR;
            default -> BEHAVIOR_NORMAL_COLOR;
        };
    }

    /**
     * Fills the panel and then draws a 1-pixel border on each edge.
     */
    private void drawPanel(class_332 guiGraphics, int left, int top, int right, int bottom) {
        guiGraphics.method_25294(left, top, right, bottom, PANEL_COLOR);
        guiGraphics.method_25294(left, top, right, top + 1, BORDER_COLOR);
        guiGraphics.method_25294(left, bottom - 1, right, bottom, BORDER_COLOR);
        guiGraphics.method_25294(left, top, left + 1, bottom, BORDER_COLOR);
        guiGraphics.method_25294(right - 1, top, right, bottom, BORDER_COLOR);
    }

    /**
     * Left and top edges are inside, right and bottom edges outside, so adjacent boxes sharing an
     * edge never both match.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Text that fits is returned as is; if even the suffix does not fit the result is empty,
     * otherwise method_27523 keeps what fits in the width left after the suffix.
     */
    private String truncate(String text, int maxWidth) {
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        int suffixWidth = this.field_22793.method_1727(suffix);
        if (maxWidth < suffixWidth) {
            return "";
        }
        return this.field_22793.method_27523(text, Math.max(0, maxWidth - suffixWidth)) + suffix;
    }

    /**
     * Keeps the row number prefix whole and cuts only the name; when prefix plus suffix does not
     * fit, only the suffix is shown, and an empty string when even that does not fit.
     */
    private String truncateWithPrefix(String prefix, String text, int maxWidth) {
        String full = prefix + text;
        if (this.field_22793.method_1727(full) <= maxWidth) {
            return full;
        }
        String suffix = "...";
        int suffixWidth = this.field_22793.method_1727(suffix);
        int prefixWidth = this.field_22793.method_1727(prefix);
        if (prefixWidth + suffixWidth <= maxWidth) {
            int availableTextWidth = Math.max(0, maxWidth - prefixWidth - suffixWidth);
            return prefix + this.field_22793.method_27523(text, availableTextWidth) + suffix;
        }
        if (suffixWidth <= maxWidth) {
            return suffix;
        }
        return "";
    }

    /**
     * Locale.ROOT fixes the decimal point; health 12.5 of 20 formats as "12.5 / 20.0".
     */
    private static String formatHealth(BondManagerAllyData ally) {
        return String.format(java.util.Locale.ROOT, "%.1f / %.1f", ally.health(), ally.maxHealth());
    }

    /**
     * Non-positive max health gives ratio 0 instead of dividing by it; health 5 of 20 gives 0.25.
     */
    private static double getHpRatio(BondManagerAllyData ally) {
        if (ally.maxHealth() <= 0.0F) {
            return 0.0D;
        }
        return (double) ally.health() / ally.maxHealth();
    }

    private static int getHpColor(BondManagerAllyData ally) {
        return BondHealthColors.forRatio((float) getHpRatio(ally));
    }

    private void logSortIfChanged(String before, String after) {
        BondManagerSortType sortType = BondManagerClientState.getSortType();
        String key = sortType.name() + "|" + before + "|" + after;
        if (key.equals(this.lastSortLogKey)) {
            return;
        }

        this.lastSortLogKey = key;
    }

    private void logPageDebug(List<BondManagerAllyData> filteredAllies, int pageSize) {
    }

    /**
     * Joins each ally's id, name, health, max health and four-decimal ratio into one string, so
     * two orderings can be compared as text.
     */
    private static String formatSortList(List<BondManagerAllyData> allies) {
        List<String> parts = new ArrayList<>();
        for (BondManagerAllyData ally : allies) {
            parts.add(ally.allyId()
                    + " / " + ally.displayName().getString()
                    + " / " + String.format(java.util.Locale.ROOT, "%.1f", ally.health())
                    + " / " + String.format(java.util.Locale.ROOT, "%.1f", ally.maxHealth())
                    + " / " + String.format(java.util.Locale.ROOT, "%.4f", getHpRatio(ally)));
        }
        return String.join(" | ", parts);
    }

    /**
     * Keeps the drawn position apart from the larger click box around it.
     */
    private record TypeFilterBounds(int renderX, int renderY, int hitX, int hitY, int hitWidth, int hitHeight) {
    }

    /**
     * Built once per row by getAllyRowLayout and read by both drawing and click testing, so both
     * agree on every button's position and size.
     */
    private record AllyRowLayout(int rowHeight, int nameX, int nameMaxWidth, int hpX, int addX, int addY, int addWidth, int releaseX, int releaseY, int releaseWidth, int buttonHeight, class_2561 addLabel, class_2561 releaseLabel) {
    }
}
