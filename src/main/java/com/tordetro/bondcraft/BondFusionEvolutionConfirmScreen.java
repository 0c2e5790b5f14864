/*
 * Confirmation screen for a fusion evolution of one ally. It lists the title, the primary ally's
 * name, each ingredient mob name after a plus sign, an arrow, the result name and a warning, all
 * centred. Execute sends the ally UUID through BondManagerClient.fusionEvolveAlly and returns to
 * the parent screen; cancel only returns. Both buttons leave through parent, which is kept as
 * given and never rebuilt here.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class BondFusionEvolutionConfirmScreen extends class_437 {
    private final class_437 parent;
    private final UUID primaryAllyId;
    private final class_2561 primaryName;
    private final FusionEvolutionRecipe recipe;

    public BondFusionEvolutionConfirmScreen(class_437 parent, UUID primaryAllyId, class_2561 primaryName, FusionEvolutionRecipe recipe) {
        super(class_2561.method_43471("ui.bondcraft.fusion.confirm.title"));
        this.parent = parent;
        this.primaryAllyId = primaryAllyId;
        this.primaryName = primaryName;
        this.recipe = recipe;
    }

    @Override
    protected void method_25426() {
        // Buttons sit 72 below centre, 100 wide with a 10 gap. On a 400-wide screen, execute spans
        // 95..195 and cancel spans 205..305.
        int y = this.field_22790 / 2 + 72;
        this.method_37063(class_4185.method_46430(class_2561.method_43471("ui.bondcraft.fusion.execute"), button -> {
            // The request is sent before switching screens; this screen waits for no reply.
            BondManagerClient.fusionEvolveAlly(this.primaryAllyId);
            this.field_22787.method_1507(this.parent);
        }).method_46434(this.field_22789 / 2 - 105, y, 100, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("ui.bondcraft.fusion.cancel"), button -> {
            this.field_22787.method_1507(this.parent);
        }).method_46434(this.field_22789 / 2 + 5, y, 100, 20).method_46431());
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(guiGraphics);
        int centerX = this.field_22789 / 2;
        // With two ingredients, the text runs from centre−74: name at −50, ingredient lines from
        // −38 to −2, arrow at +10, result at +24, warning at +48.
        int y = this.field_22790 / 2 - 74;
        guiGraphics.method_27534(this.field_22793, this.field_22785, centerX, y, 0xFFFFFFFF);
        y += 24;
        guiGraphics.method_27534(this.field_22793, this.primaryName, centerX, y, 0xFFE8E8E8);
        y += 12;
        // Each ingredient takes 24 pixels: a plus line, then the mob's name key built by
        // class_156.method_646 with the entity prefix.
        for (int i = 0; i < this.recipe.ingredientMobIds().size(); i++) {
            guiGraphics.method_27534(this.field_22793, class_2561.method_43470("+"), centerX, y, 0xFFE8E8E8);
            y += 12;
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471(class_156.method_646("entity", this.recipe.ingredientMobIds().get(i))), centerX, y, 0xFFE8E8E8);
            y += 12;
        }
        guiGraphics.method_27534(this.field_22793, class_2561.method_43470("↓"), centerX, y, 0xFFE8E8E8);
        y += 14;
        guiGraphics.method_27534(this.field_22793, class_2561.method_43471(this.recipe.resultNameKey()), centerX, y, 0xFFFFD86B);
        y += 24;
        guiGraphics.method_27534(this.field_22793, class_2561.method_43471("ui.bondcraft.fusion.confirm.warning"), centerX, y, 0xFFFFA0A0);
        // The parent render runs after all text is drawn.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }
}
