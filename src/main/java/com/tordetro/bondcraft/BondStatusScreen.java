/*
 * Draws a status panel for one bonded ally from a BondStatusData snapshot. The panel fades and
 * slides in and shows a title with a rename button, class and type, level with an EXP bar, an
 * eased HP bar that can flash red, and four stat rows. Below those sits a clipped, scrollable area
 * holding evolution and fusion details, an ability card and a passive card. The draw method
 * rebuilds the whole layout on every call and stores button positions and scroll bounds in fields,
 * and the click and scroll handlers read those fields, so they always act on the layout of the
 * last draw. The height helpers repeat the draw steps row by row, so the scroll range and panel
 * size follow what actually gets drawn.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class BondStatusScreen extends class_437 {
    /**
     * Colors are ARGB ints. Their top byte is a base alpha that applyAlpha scales by the fade, so
     * the 0xCC panel stays partly see-through even when fully opened.
     */
    private static final int PANEL_COLOR = 0xCC000000;
    private static final int BORDER_COLOR = 0xAAFFFFFF;
    private static final int SECTION_COLOR = 0x66FFFFFF;
    private static final int BAR_BACKGROUND = 0xFF101216;
    private static final int BAR_BORDER = 0xFF686868;
    private static final int CARD_BACKGROUND = 0x66202020;
    private static final int CARD_BORDER = 0x55FFFFFF;
    private static final int TITLE_COLOR = 0xFFFFFFFF;
    private static final int CLASS_TYPE_COLOR = 0xFFD7B8FF;
    private static final int HP_COLOR = 0xFF84F084;
    private static final int ATK_COLOR = 0xFFFF7070;
    private static final int DEF_COLOR = 0xFF78A8FF;
    private static final int SPEED_COLOR = 0xFFFFE070;
    private static final int KNOCKBACK_COLOR = 0xFFD1A6FF;
    private static final int PASSIVE_COLOR = 0xFFFFD25F;
    private static final int EFFECT_COLOR = 0xFFE6E6E6;
    private static final int EXP_COLOR = 0xFF48D8FF;
    private static final int EXP_MAX_COLOR = 0xFF91F2FF;
    /**
     * Inner margin used on every side of the panel, and also to pin the rename button to the right
     * edge.
     */
    private static final int PADDING = 12;
    private static final int SECTION_GAP = 8;
    private static final int ELEMENT_GAP = 4;
    /**
     * Upper bound only: the draw method caps the width to the screen width minus 24, leaving at
     * least 12 px on each side.
     */
    private static final int PANEL_WIDTH = 404;
    private static final int HP_BAR_HEIGHT = 8;
    private static final int EXP_BAR_HEIGHT = 5;
    private static final int HP_TEXT_TO_BAR_GAP = 8;
    private static final int HP_SECTION_EXTRA_GAP = 3;
    /**
     * Over this many milliseconds after construction, alpha rises from 0 to 255 and the panel
     * slides up from 8 px below centre.
     */
    private static final int FADE_DURATION_MS = 160;
    private static final int EVOLUTION_BUTTON_WIDTH = 72;
    private static final int EVOLUTION_BUTTON_HEIGHT = 14;
    /**
     * The rename and fusion buttons are drawn by drawButton, which always uses
     * EVOLUTION_BUTTON_HEIGHT. RENAME_BUTTON_HEIGHT only sizes the rename hit box, and both
     * heights are 14.
     */
    private static final int RENAME_BUTTON_WIDTH = 72;
    private static final int RENAME_BUTTON_HEIGHT = 14;

    private final BondStatusData statusData;
    /**
     * The fade clock starts when this object is built, not at the first draw.
     */
    private final long openedAtMillis = class_156.method_658();
    /**
     * Starts as the snapshot's title and is rebuilt by applyRenamedName. It is also the title
     * handed to the rename screen.
     */
    private class_2561 displayTitle;
    private String customName;
    /**
     * Animated fill fraction for the HP bar. It starts at 0, so the bar grows from empty toward
     * healthPercent over successive method_25393 calls.
     */
    private float displayHp = 0.0F;
    /**
     * Counts down from 5 by one per method_25393 call. While it is above zero, the HP bar color is
     * blended toward red.
     */
    private int flashTimer;
    /**
     * Button positions and visibility are written during each draw and read by method_25402. The
     * visibility flags are cleared at the start of every scroll-area draw and set again only for
     * buttons actually drawn.
     */
    private int evolutionButtonX;
    private int evolutionButtonY;
    private boolean evolutionButtonVisible;
    private int fusionButtonX;
    private int fusionButtonY;
    private boolean fusionButtonVisible;
    private int renameButtonX;
    private int renameButtonY;
    /**
     * Scroll distance in pixels. It persists across draws and is kept within [0, maxScroll] by
     * clampScroll.
     */
    private double scrollOffset;
    /**
     * These three fields are recomputed on every draw. The scroll handler and the click handler
     * use them to limit input to the scroll area.
     */
    private int maxScroll;
    private int scrollAreaTop;
    private int scrollAreaBottom;
    /**
     * Set on the first draw by logExpTraceOnce, which returns early on later calls.
     */
    private boolean loggedExpTrace;

    /**
     * The custom name is sanitized once here. A hurt flash in the snapshot starts the timer at 5,
     * which gives the strongest red blend.
     */
    public BondStatusScreen(BondStatusData statusData) {
        super(class_2561.method_43471("ui.bondcraft.status.title"));
        this.statusData = statusData;
        this.displayTitle = statusData.title();
        this.customName = BondAllyNames.sanitizeCustomName(statusData.customName());
        this.flashTimer = statusData.hurtFlash() ? 5 : 0;
    }

    /**
     * Lays out the panel top to bottom while advancing y. The wrapped text is computed first
     * because both the panel height and the scroll range depend on the line counts. The scrollable
     * part is drawn shifted by scrollOffset inside a clip, and the button positions recorded here
     * drive the later click handling.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        logExpTraceOnce();

        this.method_25420(guiGraphics);

        // Example: a screen 300 px wide gives panelWidth 276 and textWidth 252; at full size
        // textWidth is 380.
        int panelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 24);
        int textWidth = panelWidth - 24;

        List<class_5481> wildAbilityLines = this.wrap(this.statusData.wildAbility(), textWidth);
        List<class_5481> bondAbilityLines = this.wrap(this.statusData.bondAbility(), textWidth);
        List<class_5481> passiveLines = this.wrap(this.statusData.passive(), textWidth);
        // The effect text is wrapped at the full panel width but drawn at 0.94 scale. With a 404
        // px panel that is about 380 px on screen, which matches the text column.
        List<class_5481> effectLines = this.wrap(this.statusData.effect(), textWidth + 24);
        // Required-item lines exist only when there is an evolution. Otherwise the empty list adds
        // nothing to the height helpers.
        List<class_5481> evolutionRequiredItemLines = this.statusData.hasEvolution()
                ? this.wrap(class_2561.method_43469("ui.bondcraft.evolution.required_item", this.statusData.evolutionRequiredItemName()), textWidth)
                : List.of();
        int panelHeight = this.calculatePanelHeight(
                wildAbilityLines.size(),
                bondAbilityLines.size(),
                passiveLines.size(),
                effectLines.size(),
                evolutionRequiredItemLines.size(),
                this.statusData.fusionParticipantLines().size()
        );
        // If the screen is too short, the panel is capped here. The scroll viewport then shrinks
        // and maxScroll grows, so nothing becomes unreachable.
        panelHeight = Math.min(panelHeight, this.field_22790 - 24);

        float openProgress = this.getOpenProgress();
        int left = (this.field_22789 - panelWidth) / 2;
        // The slide offset shrinks as the fade progresses. At half progress it is round(4.0), so
        // the panel sits 4 px below centre.
        int top = (this.field_22790 - panelHeight) / 2 + Math.round((1.0F - openProgress) * 8.0F);
        int right = left + panelWidth;
        int bottom = top + panelHeight;
        int textX = left + PADDING;
        int y = top + PADDING;
        // Every color passes through applyAlpha with this value, so all elements fade together.
        int alpha = Math.round(255.0F * openProgress);

        this.drawPanel(guiGraphics, left, top, right, bottom, alpha);
        this.drawScaledString(guiGraphics, this.displayTitle, textX, y, 1.15F, applyAlpha(TITLE_COLOR, alpha));
        // The rename button is drawn level with the title at the right edge, and its position is
        // saved for the hit test.
        this.renameButtonX = right - PADDING - RENAME_BUTTON_WIDTH;
        this.renameButtonY = y;
        this.drawButton(
                guiGraphics,
                this.renameButtonX,
                this.renameButtonY,
                RENAME_BUTTON_WIDTH,
                class_2561.method_43471("ui.bondcraft.rename"),
                true,
                alpha
        );
        // Height of the scaled title row
        y += 17;
        this.drawSeparator(guiGraphics, textX, y, right - PADDING, alpha);
        y += SECTION_GAP;

        // The right-hand column of the two-column rows starts halfway across the text width.
        int secondColumnX = textX + textWidth / 2;
        guiGraphics.method_51439(this.field_22793, this.statusData.mobClass(), textX, y, applyAlpha(CLASS_TYPE_COLOR, alpha), false);
        guiGraphics.method_51439(this.field_22793, this.statusData.mobType(), secondColumnX, y, applyAlpha(CLASS_TYPE_COLOR, alpha), false);
        y += this.field_22793.field_2000 + SECTION_GAP;

        guiGraphics.method_51439(this.field_22793, this.statusData.level(), textX, y, applyAlpha(0xFFFFFFFF, alpha), false);
        // The EXP text and its bar both switch to the brighter color once expMax is set.
        guiGraphics.method_51439(this.field_22793, this.statusData.exp(), secondColumnX, y, applyAlpha(this.statusData.expMax() ? EXP_MAX_COLOR : EXP_COLOR, alpha), false);
        y += this.field_22793.field_2000 + ELEMENT_GAP;
        this.drawBar(
                guiGraphics,
                textX,
                y,
                textWidth,
                EXP_BAR_HEIGHT,
                this.statusData.expPercent(),
                this.statusData.expMax() ? EXP_MAX_COLOR : EXP_COLOR,
                alpha
        );
        y += EXP_BAR_HEIGHT + SECTION_GAP;

        guiGraphics.method_51439(this.field_22793, this.statusData.hp(), textX, y, applyAlpha(HP_COLOR, alpha), false);
        y += this.field_22793.field_2000 + HP_TEXT_TO_BAR_GAP;
        // Draws the eased displayHp rather than the snapshot's healthPercent, so the bar animates
        // toward the target.
        this.drawBar(guiGraphics, textX, y, textWidth, HP_BAR_HEIGHT, this.displayHp, this.getFlashedHealthBarColor(), alpha);
        y += HP_BAR_HEIGHT + SECTION_GAP + HP_SECTION_EXTRA_GAP;

        this.drawSeparator(guiGraphics, textX, y, right - PADDING, alpha);
        y += SECTION_GAP;

        guiGraphics.method_51439(this.field_22793, this.statusData.attack(), textX, y, applyAlpha(ATK_COLOR, alpha), false);
        guiGraphics.method_51439(this.field_22793, this.statusData.defense(), secondColumnX, y, applyAlpha(DEF_COLOR, alpha), false);
        y += this.field_22793.field_2000 + ELEMENT_GAP;

        guiGraphics.method_51439(this.field_22793, this.statusData.speed(), textX, y, applyAlpha(SPEED_COLOR, alpha), false);
        guiGraphics.method_51439(this.field_22793, this.statusData.knockbackResistance(), secondColumnX, y, applyAlpha(KNOCKBACK_COLOR, alpha), false);
        y += this.field_22793.field_2000 + SECTION_GAP;

        // The scroll area begins right after the fixed stat rows and ends at the panel's bottom
        // padding.
        this.scrollAreaTop = y;
        this.scrollAreaBottom = bottom - PADDING;
        // The floor of 1 keeps the viewport positive when a cramped panel leaves no room below the
        // stat rows.
        int scrollViewportHeight = Math.max(1, this.scrollAreaBottom - this.scrollAreaTop);
        int scrollContentHeight = this.calculateScrollableContentHeight(
                wildAbilityLines.size(),
                bondAbilityLines.size(),
                passiveLines.size(),
                effectLines.size(),
                evolutionRequiredItemLines.size(),
                this.statusData.fusionParticipantLines().size()
        );
        // Example: content 220 px tall in a 150 px viewport gives maxScroll 70. Content that fits
        // gives 0, which disables scrolling.
        this.maxScroll = Math.max(0, scrollContentHeight - scrollViewportHeight);
        // Clamps again because maxScroll may have shrunk since the last draw, for example after
        // the screen was resized.
        this.scrollOffset = clampScroll(this.scrollOffset);

        // The content is drawn shifted up by the offset. Rows pushed above scrollAreaTop are cut
        // away by the clip.
        int scrollY = this.scrollAreaTop - (int) Math.round(this.scrollOffset);
        // Clearing these flags on every draw stops a button left over from an earlier layout from
        // taking clicks.
        this.evolutionButtonVisible = false;
        this.fusionButtonVisible = false;

        // Everything from here to method_44380 is clipped to the scroll area, so the scrolled
        // content can't spill over the fixed rows above it or the panel's bottom padding. The clip
        // is released before the scroll bar and the super call draw.
        guiGraphics.method_44379(textX - 6, this.scrollAreaTop, right - PADDING + 6, this.scrollAreaBottom);
        y = scrollY;
        if (this.statusData.hasEvolution() || this.statusData.hasFusion()) {
            this.drawSeparator(guiGraphics, textX, y, right - PADDING, alpha);
            y += SECTION_GAP;
            guiGraphics.method_51439(this.field_22793, class_2561.method_43471("ui.bondcraft.evolution.normal_title"), textX, y, applyAlpha(PASSIVE_COLOR, alpha), false);
            y += this.field_22793.field_2000 + ELEMENT_GAP;

            if (this.statusData.hasEvolution()) {
                guiGraphics.method_51439(this.field_22793, class_2561.method_43469("ui.bondcraft.evolution.target", this.statusData.evolutionTargetName()), textX, y, applyAlpha(EFFECT_COLOR, alpha), false);
                y += this.field_22793.field_2000 + ELEMENT_GAP;
                guiGraphics.method_51439(this.field_22793, class_2561.method_43469("ui.bondcraft.evolution.required_level", this.statusData.evolutionRequiredLevel()), textX, y, applyAlpha(EFFECT_COLOR, alpha), false);
                y += this.field_22793.field_2000 + ELEMENT_GAP;
                // This limit lies past the end of the scrollable content, so drawWrapped never
                // cuts the required-item lines. Only the scroll-area clip hides them.
                int clipBottom = this.scrollAreaBottom + this.maxScroll + 200;
                y = this.drawWrapped(guiGraphics, evolutionRequiredItemLines, textX, y, EFFECT_COLOR, clipBottom, alpha, 1.0F, this.field_22793.field_2000);
                y += ELEMENT_GAP;
                guiGraphics.method_51439(this.field_22793, class_2561.method_43469("ui.bondcraft.evolution.state", this.statusData.evolutionState()), textX, y, applyAlpha(this.getEvolutionStateColor(), alpha), false);
                y += this.field_22793.field_2000 + ELEMENT_GAP;
                // The stored y is already in scrolled coordinates, so the hit test in method_25402
                // matches the spot where the button appears.
                this.evolutionButtonVisible = true;
                this.evolutionButtonX = textX;
                this.evolutionButtonY = y;
                this.drawButton(
                        guiGraphics,
                        this.evolutionButtonX,
                        this.evolutionButtonY,
                        EVOLUTION_BUTTON_WIDTH,
                        class_2561.method_43471("ui.bondcraft.manager.evolution"),
                        this.statusData.evolutionRequestEnabled(),
                        alpha
                );
                y += EVOLUTION_BUTTON_HEIGHT + SECTION_GAP;
            } else {
                // A creature with fusion but no evolution shows a single placeholder row.
                // calculateEvolutionContentHeight reserves fontHeight plus SECTION_GAP for it.
                guiGraphics.method_51439(this.field_22793, class_2561.method_43471("ui.bondcraft.none"), textX, y, applyAlpha(EFFECT_COLOR, alpha), false);
                y += this.field_22793.field_2000 + SECTION_GAP;
            }

            if (this.statusData.hasFusion()) {
                guiGraphics.method_51439(this.field_22793, class_2561.method_43471("ui.bondcraft.fusion.title"), textX, y, applyAlpha(PASSIVE_COLOR, alpha), false);
                y += this.field_22793.field_2000 + ELEMENT_GAP;
                guiGraphics.method_51439(this.field_22793, class_2561.method_43469("ui.bondcraft.fusion.target", this.statusData.fusionTargetName()), textX, y, applyAlpha(EFFECT_COLOR, alpha), false);
                y += this.field_22793.field_2000 + SECTION_GAP;
                guiGraphics.method_51439(this.field_22793, class_2561.method_43471("ui.bondcraft.fusion.required_allies"), textX, y, applyAlpha(EFFECT_COLOR, alpha), false);
                y += this.field_22793.field_2000 + ELEMENT_GAP;
                // Each participant line takes one font row plus ELEMENT_GAP, which is the same
                // per-line step the height helper multiplies by the line count.
                for (class_2561 line : this.statusData.fusionParticipantLines()) {
                    guiGraphics.method_51439(this.field_22793, line, textX, y, applyAlpha(EFFECT_COLOR, alpha), false);
                    y += this.field_22793.field_2000 + ELEMENT_GAP;
                }
                guiGraphics.method_51439(this.field_22793, class_2561.method_43471("ui.bondcraft.fusion.party_note"), textX, y, applyAlpha(0xFFB8B8B8, alpha), false);
                y += this.field_22793.field_2000 + ELEMENT_GAP;
                guiGraphics.method_51439(this.field_22793, class_2561.method_43469("ui.bondcraft.evolution.state", this.statusData.fusionState()), textX, y, applyAlpha(this.statusData.fusionRequestEnabled() ? 0xFFFFD86B : 0xFF8A8A8A, alpha), false);
                y += this.field_22793.field_2000 + ELEMENT_GAP;
                this.fusionButtonVisible = true;
                this.fusionButtonX = textX;
                this.fusionButtonY = y;
                this.drawButton(
                        guiGraphics,
                        this.fusionButtonX,
                        this.fusionButtonY,
                        EVOLUTION_BUTTON_WIDTH,
                        class_2561.method_43471("ui.bondcraft.fusion.execute"),
                        this.statusData.fusionRequestEnabled(),
                        alpha
                );
                y += EVOLUTION_BUTTON_HEIGHT + SECTION_GAP;
            }
        }

        // The ability card appears only when either ability text is non-empty. Its height comes
        // from the line counts, and drawWrapped stops 4 px above the card's bottom.
        if (this.hasInnateAbility()) {
            int abilityTop = y;
            int abilityBottom = y + this.calculateAbilityCardHeight(wildAbilityLines.size(), bondAbilityLines.size());
            this.drawCard(guiGraphics, textX - 4, abilityTop, right - PADDING + 4, abilityBottom, alpha);
            y += 6;
            y = this.drawWrapped(guiGraphics, wildAbilityLines, textX, y, PASSIVE_COLOR, abilityBottom - 4, alpha, 1.0F, 11);
            y += ELEMENT_GAP;
            y = this.drawWrapped(guiGraphics, bondAbilityLines, textX, y, EFFECT_COLOR, abilityBottom - 4, alpha, 1.0F, 11);
            // y jumps to the card bottom rather than the last drawn line, because the card
            // reserves at least one row for an empty list. This keeps the following card where the
            // height helper expects it.
            y = abilityBottom + SECTION_GAP;
        }

        int cardTop = y;
        int cardBottom = y + this.calculatePassiveCardHeight(passiveLines.size(), effectLines.size());
        this.drawCard(guiGraphics, textX - 4, cardTop, right - PADDING + 4, cardBottom, alpha);
        y += 6;
        y = this.drawWrapped(guiGraphics, passiveLines, textX, y, PASSIVE_COLOR, cardBottom - 4, alpha, 1.06F, 12);
        y += ELEMENT_GAP;
        // The returned y is not needed because this is the last item in the scroll area.
        this.drawWrapped(guiGraphics, effectLines, textX, y, EFFECT_COLOR, cardBottom - 4, alpha, 0.94F, 10);
        guiGraphics.method_44380();

        // The scroll bar is drawn 8 px inside the right edge after the clip is released, so it is
        // not cut off and does not move with the content.
        this.drawScrollBar(guiGraphics, right - 8, this.scrollAreaTop, this.scrollAreaBottom, alpha);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Checks the buttons in order: rename, then evolution, then fusion. Evolution and fusion also
     * need their flag from the last draw, an enabled request, and a pointer inside the scroll
     * area, so a button scrolled partly out of view can't be clicked through the fixed rows. Any
     * other click goes to the superclass.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && isInside(mouseX, mouseY, this.renameButtonX, this.renameButtonY, RENAME_BUTTON_WIDTH, RENAME_BUTTON_HEIGHT)) {
            // Passes this screen, the ally id, the current title and the custom name to
            // BondRenameScreen.
            this.field_22787.method_1507(new BondRenameScreen(this, this.statusData.allyId(), this.displayTitle, this.customName));
            return true;
        }
        if (button == 0
                && this.evolutionButtonVisible
                && this.statusData.evolutionRequestEnabled()
                && mouseY >= this.scrollAreaTop
                && mouseY < this.scrollAreaBottom
                && isInside(mouseX, mouseY, this.evolutionButtonX, this.evolutionButtonY, EVOLUTION_BUTTON_WIDTH, EVOLUTION_BUTTON_HEIGHT)) {
            BondManagerClient.evolveAlly(this.statusData.allyId());
            // Sends the evolution request for this ally id, then calls method_25419.
            this.method_25419();
            return true;
        }
        if (button == 0
                && this.fusionButtonVisible
                && this.statusData.fusionRequestEnabled()
                && mouseY >= this.scrollAreaTop
                && mouseY < this.scrollAreaBottom
                && isInside(mouseX, mouseY, this.fusionButtonX, this.fusionButtonY, EVOLUTION_BUTTON_WIDTH, EVOLUTION_BUTTON_HEIGHT)) {
            // A null mob id is treated as an empty string. If method_12829 gives null, no recipe
            // is looked up.
            class_2960 mobId = class_2960.method_12829(this.statusData.mobId() == null ? "" : this.statusData.mobId());
            FusionEvolutionRecipe recipe = mobId == null ? null : FusionEvolutionRegistry.getForPrimary(mobId);
            if (recipe != null) {
                this.field_22787.method_1507(new BondFusionEvolutionConfirmScreen(this, this.statusData.allyId(), this.statusData.title(), recipe));
            }
            // The click counts as handled even when no recipe exists, so nothing else reacts to
            // it.
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Scrolls only when there is overflow and the pointer is inside the scroll area. Each unit
        // of delta moves 18 px: a delta of 1 lowers the offset by 18, moving toward the top, and
        // the result is clamped.
        if (this.maxScroll > 0 && mouseY >= this.scrollAreaTop && mouseY < this.scrollAreaBottom) {
            this.scrollOffset = this.clampScroll(this.scrollOffset - delta * 18.0);
            return true;
        }
        return super.method_25401(mouseX, mouseY, delta);
    }

    /**
     * Sanitizes the new name and rebuilds the title from the mob's entity name plus the custom
     * name, rather than from the snapshot's title.
     */
    public void applyRenamedName(String customName) {
        this.customName = BondAllyNames.sanitizeCustomName(customName);
        this.displayTitle = BondAllyNames.displayName(this.fallbackTitle(), this.customName);
    }

    /**
     * Builds the entity translation key from "entity" and the parsed mob id. If the id can't be
     * parsed, it returns empty text.
     */
    private class_2561 fallbackTitle() {
        class_2960 id = class_2960.method_12829(this.statusData.mobId() == null ? "" : this.statusData.mobId());
        return id == null ? class_2561.method_43473() : class_2561.method_43471(class_156.method_646("entity", id));
    }

    @Override
    public void method_25393() {
        this.displayHp += (this.statusData.healthPercent() - this.displayHp) * 0.2F;
        if (Math.abs(this.statusData.healthPercent() - this.displayHp) < 0.001F) {
            this.displayHp = this.statusData.healthPercent();
        }

        if (this.flashTimer > 0) {
            this.flashTimer--;
        }
    }

    // Fixed rows above the scroll area plus the capped scrollable content height.
    private int calculatePanelHeight(int wildAbilityLineCount, int bondAbilityLineCount, int passiveLineCount, int effectLineCount, int evolutionRequiredItemLineCount, int fusionLineCount) {
        // The scrollable part adds at most 150 px, so taller content scrolls instead of enlarging
        // the panel. For example, content 300 px tall adds only 150 here.
        return 50
                + this.field_22793.field_2000
                + SECTION_GAP
                + this.field_22793.field_2000
                + ELEMENT_GAP
                + EXP_BAR_HEIGHT
                + SECTION_GAP
                + this.field_22793.field_2000
                + HP_TEXT_TO_BAR_GAP
                + HP_BAR_HEIGHT
                + SECTION_GAP
                + HP_SECTION_EXTRA_GAP
                + 1
                + SECTION_GAP
                + this.field_22793.field_2000 * 2
                + ELEMENT_GAP
                + SECTION_GAP
                + Math.min(150, this.calculateScrollableContentHeight(
                wildAbilityLineCount,
                bondAbilityLineCount,
                passiveLineCount,
                effectLineCount,
                evolutionRequiredItemLineCount,
                fusionLineCount
        ))
                + PADDING;
    }

    /**
     * Fills the panel, then draws four 1 px border strips just inside its edges.
     */
    private void drawPanel(class_332 guiGraphics, int left, int top, int right, int bottom, int alpha) {
        guiGraphics.method_25294(left, top, right, bottom, applyAlpha(PANEL_COLOR, alpha));
        guiGraphics.method_25294(left, top, right, top + 1, applyAlpha(BORDER_COLOR, alpha));
        guiGraphics.method_25294(left, bottom - 1, right, bottom, applyAlpha(BORDER_COLOR, alpha));
        guiGraphics.method_25294(left, top, left + 1, bottom, applyAlpha(BORDER_COLOR, alpha));
        guiGraphics.method_25294(right - 1, top, right, bottom, applyAlpha(BORDER_COLOR, alpha));
    }

    /**
     * A 1 px line. Callers advance y by SECTION_GAP afterward.
     */
    private void drawSeparator(class_332 guiGraphics, int left, int y, int right, int alpha) {
        guiGraphics.method_25294(left, y, right, y + 1, applyAlpha(SECTION_COLOR, alpha));
    }

    /**
     * The card has only a top border, with no sides or bottom.
     */
    private void drawCard(class_332 guiGraphics, int left, int top, int right, int bottom, int alpha) {
        guiGraphics.method_25294(left, top, right, bottom, applyAlpha(CARD_BACKGROUND, alpha));
        guiGraphics.method_25294(left, top, right, top + 1, applyAlpha(CARD_BORDER, alpha));
    }

    /**
     * Every button uses EVOLUTION_BUTTON_HEIGHT regardless of which one it is. The label is inset
     * 4 px and 3 px and turns gray when disabled, and there is no hover state.
     */
    private void drawButton(class_332 guiGraphics, int x, int y, int width, class_2561 label, boolean enabled, int alpha) {
        guiGraphics.method_25294(x, y, x + width, y + EVOLUTION_BUTTON_HEIGHT, applyAlpha(0x66402020, alpha));
        guiGraphics.method_51439(this.field_22793, label, x + 4, y + 3, applyAlpha(enabled ? 0xFFFFD86B : 0xFF8A8A8A, alpha), false);
    }

    /**
     * The thumb size is proportional to the visible share, with a 18 px minimum. Example: a 150 px
     * track with maxScroll 70 gives a thumb of 150*150/220 = 102 px and travel of 48 px, and at
     * offset 35 the thumb sits 24 px down.
     */
    private void drawScrollBar(class_332 guiGraphics, int x, int top, int bottom, int alpha) {
        if (this.maxScroll <= 0) {
            return;
        }
        int trackHeight = Math.max(1, bottom - top);
        int thumbHeight = Math.max(18, trackHeight * trackHeight / (trackHeight + this.maxScroll));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        int thumbY = top + (int) Math.round(thumbTravel * (this.scrollOffset / this.maxScroll));
        guiGraphics.method_25294(x, top, x + 2, bottom, applyAlpha(0x55303030, alpha));
        guiGraphics.method_25294(x, thumbY, x + 2, thumbY + thumbHeight, applyAlpha(0xAAE8E8E8, alpha));
    }

    /**
     * The sum follows the draw order: the evolution and fusion section, the ability card with its
     * trailing gap, then the passive card.
     */
    private int calculateScrollableContentHeight(int wildAbilityLineCount, int bondAbilityLineCount, int passiveLineCount, int effectLineCount, int evolutionRequiredItemLineCount, int fusionLineCount) {
        int evolutionHeight = this.calculateEvolutionContentHeight(evolutionRequiredItemLineCount, fusionLineCount);
        int abilityHeight = this.hasInnateAbility() ? this.calculateAbilityCardHeight(wildAbilityLineCount, bondAbilityLineCount) + SECTION_GAP : 0;
        return evolutionHeight + abilityHeight + this.calculatePassiveCardHeight(passiveLineCount, effectLineCount);
    }

    /**
     * Repeats the rows drawn in the evolution and fusion branches. An empty required-item or
     * participant list still reserves one row, through max(1, …).
     */
    private int calculateEvolutionContentHeight(int requiredItemLineCount, int fusionLineCount) {
        if (!this.statusData.hasEvolution() && !this.statusData.hasFusion()) {
            return 0;
        }
        int height = SECTION_GAP + 1
                + this.field_22793.field_2000 + ELEMENT_GAP;
        if (this.statusData.hasEvolution()) {
            height += this.field_22793.field_2000 + ELEMENT_GAP
                    + this.field_22793.field_2000 + ELEMENT_GAP
                    + Math.max(1, requiredItemLineCount) * this.field_22793.field_2000 + ELEMENT_GAP
                    + this.field_22793.field_2000 + ELEMENT_GAP
                    + EVOLUTION_BUTTON_HEIGHT + SECTION_GAP;
        } else {
            height += this.field_22793.field_2000 + SECTION_GAP;
        }
        if (this.statusData.hasFusion()) {
            height += this.field_22793.field_2000 + ELEMENT_GAP
                    + this.field_22793.field_2000 + SECTION_GAP
                    + this.field_22793.field_2000 + ELEMENT_GAP
                    + Math.max(1, fusionLineCount) * (this.field_22793.field_2000 + ELEMENT_GAP)
                    + this.field_22793.field_2000 + ELEMENT_GAP
                    + this.field_22793.field_2000 + ELEMENT_GAP
                    + EVOLUTION_BUTTON_HEIGHT + SECTION_GAP;
        }
        return height;
    }

    /**
     * Example: 2 passive lines and 3 effect lines give 6 + 24 + 4 + 30 + 4 = 68 px. The 12 and 10
     * px rows match the line heights passed to drawWrapped.
     */
    private static int calculatePassiveCardHeight(int passiveLineCount, int effectLineCount) {
        return 6 + Math.max(1, passiveLineCount) * 12 + ELEMENT_GAP + Math.max(1, effectLineCount) * 10 + ELEMENT_GAP;
    }

    /**
     * Example: 1 wild line and 2 bond lines give 6 + 11 + 4 + 22 + 4 = 47 px, using the same 11 px
     * row the draw passes.
     */
    private static int calculateAbilityCardHeight(int wildAbilityLineCount, int bondAbilityLineCount) {
        return 6 + Math.max(1, wildAbilityLineCount) * 11 + ELEMENT_GAP + Math.max(1, bondAbilityLineCount) * 11 + ELEMENT_GAP;
    }

    /**
     * Checks the same two texts that wrap returns empty lists for. This keeps the card check and
     * the height helper in agreement.
     */
    private boolean hasInnateAbility() {
        return !this.statusData.wildAbility().getString().isEmpty() || !this.statusData.bondAbility().getString().isEmpty();
    }

    /**
     * With maxScroll at 0, every value clamps to 0.
     */
    private double clampScroll(double value) {
        return Math.max(0.0, Math.min(value, this.maxScroll));
    }

    private int getEvolutionStateColor() {
        return this.statusData.evolutionRequestEnabled() ? 0xFFFFD86B : 0xFF8A8A8A;
    }

    /**
     * Half-open bounds: the pixel at x + width is outside the box.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * The fill sits inside the 1 px border and is clamped to 0..1. Example: width 252 at 0.5 fills
     * round(250 × 0.5) = 125 px. A fill that rounds to 0 is skipped entirely.
     */
    private void drawBar(class_332 guiGraphics, int x, int y, int width, int height, float percent, int color, int alpha) {
        float clampedPercent = Math.max(0.0F, Math.min(1.0F, percent));
        guiGraphics.method_25294(x, y, x + width, y + height, applyAlpha(BAR_BACKGROUND, alpha));
        guiGraphics.method_25294(x, y, x + width, y + 1, applyAlpha(BAR_BORDER, alpha));
        guiGraphics.method_25294(x, y + height - 1, x + width, y + height, applyAlpha(BAR_BORDER, alpha));
        guiGraphics.method_25294(x, y, x + 1, y + height, applyAlpha(BAR_BORDER, alpha));
        guiGraphics.method_25294(x + width - 1, y, x + width, y + height, applyAlpha(BAR_BORDER, alpha));
        int fillWidth = Math.max(0, Math.round((width - 2) * clampedPercent));
        if (fillWidth > 0) {
            guiGraphics.method_25294(x + 1, y + 1, x + 1 + fillWidth, y + height - 1, applyAlpha(color, alpha));
        }
    }

    /**
     * Stops before any line whose bottom would pass clipBottom and returns the y after the last
     * line drawn, so callers can chain sections.
     */
    private int drawWrapped(class_332 guiGraphics, List<class_5481> lines, int x, int y, int color, int clipBottom, int alpha, float scale, int lineHeight) {
        for (class_5481 line : lines) {
            if (y + lineHeight > clipBottom) {
                break;
            }
            this.drawScaledString(guiGraphics, line, x, y, scale, applyAlpha(color, alpha));
            y += lineHeight;
        }
        return y;
    }

    /**
     * Empty text returns an immutable empty list. Otherwise the wrapped lines are copied into a
     * new ArrayList.
     */
    private List<class_5481> wrap(class_2561 line, int textWidth) {
        if (line.getString().isEmpty()) {
            return List.of();
        }
        return new ArrayList<>(this.field_22793.method_1728(line, textWidth));
    }

    /**
     * Scaling is applied after translating to x and y, so the position stays unscaled while the
     * glyphs grow or shrink. The paired calls around the draw keep the scale from reaching later
     * draws.
     */
    private void drawScaledString(class_332 guiGraphics, class_2561 text, int x, int y, float scale, int color) {
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(x, y, 0.0F);
        guiGraphics.method_51448().method_22905(scale, scale, 1.0F);
        guiGraphics.method_51439(this.field_22793, text, 0, 0, color, false);
        guiGraphics.method_51448().method_22909();
    }

    /**
     * Same as the overload above, for lines that are already wrapped, drawn through method_51430.
     */
    private void drawScaledString(class_332 guiGraphics, class_5481 text, int x, int y, float scale, int color) {
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(x, y, 0.0F);
        guiGraphics.method_51448().method_22905(scale, scale, 1.0F);
        guiGraphics.method_51430(this.field_22793, text, 0, 0, color, false);
        guiGraphics.method_51448().method_22909();
    }

    /**
     * Example: 80 ms after construction gives 0.5. The value is clamped so a clock going backwards
     * reads 0.
     */
    private float getOpenProgress() {
        long elapsed = class_156.method_658() - this.openedAtMillis;
        return Math.max(0.0F, Math.min(1.0F, (float) elapsed / FADE_DURATION_MS));
    }

    /**
     * Multiplies the color's own alpha by the fade alpha. Example: 0xCC (204) at alpha 128 gives
     * 204 × 128 / 255 = 102, which is 0x66. The RGB bits stay unchanged.
     */
    private static int applyAlpha(int color, int alpha) {
        int originalAlpha = color >>> 24;
        int scaledAlpha = originalAlpha * alpha / 255;
        return (scaledAlpha << 24) | (color & 0x00FFFFFF);
    }

    private static int getHealthBarColor(float healthPercent) {
        return BondHealthColors.forRatio(healthPercent);
    }

    /**
     * Blends by flashTimer / 5. At 5 the bar is fully 0xFFFF3030, and at 3 it is 60% of the way
     * from the normal color to red.
     */
    private int getFlashedHealthBarColor() {
        int normalColor = getHealthBarColor(this.displayHp);
        if (this.flashTimer <= 0) {
            return normalColor;
        }
        return lerpColor(normalColor, 0xFFFF3030, this.flashTimer / 5.0F);
    }

    /**
     * Interpolates each of the four channels separately after clamping the amount to 0..1. Alpha
     * is interpolated too.
     */
    private static int lerpColor(int from, int to, float amount) {
        float clampedAmount = Math.max(0.0F, Math.min(1.0F, amount));
        int alpha = lerpChannel((from >>> 24) & 255, (to >>> 24) & 255, clampedAmount);
        int red = lerpChannel((from >>> 16) & 255, (to >>> 16) & 255, clampedAmount);
        int green = lerpChannel((from >>> 8) & 255, (to >>> 8) & 255, clampedAmount);
        int blue = lerpChannel(from & 255, to & 255, clampedAmount);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Example: 0 to 255 at 0.5 gives round(127.5) = 128.
     */
    private static int lerpChannel(int from, int to, float amount) {
        return Math.round(from + (to - from) * amount);
    }

    /**
     * Only sets the flag on the first call and does nothing on later calls.
     */
    private void logExpTraceOnce() {
        if (this.loggedExpTrace) {
            return;
        }
        this.loggedExpTrace = true;
    }
}
