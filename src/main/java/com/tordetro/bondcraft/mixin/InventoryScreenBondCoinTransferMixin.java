/*
 * Adds a transfer button to class_490 screens and keeps it aligned with the coin overlay. At the
 * end of method_25426 the button is built from bounds given by BondCoinOverlayRenderer and
 * registered through method_37063. At the head of each method_25394 call the bounds are computed
 * again and the button is moved before it is drawn. Clicking the button opens a
 * BondCoinTransferScreen, which receives minecraft.field_1755.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondCoinOverlayRenderer;
import com.tordetro.bondcraft.BondCoinTransferScreen;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public abstract class InventoryScreenBondCoinTransferMixin extends class_437 {

    @Shadow protected int field_2776;
    @Shadow protected int field_2800;
    @Shadow protected int field_2792;

    /**
     * Each screen instance holds its own button. The field stays null until the init injection
     * runs, which is why the render hook checks for null.
     */
    @Unique private class_4185 bondcraft$transferButton;

    /**
     * The constructor exists only so the class compiles against the class_437 constructor.
     */
    protected InventoryScreenBondCoinTransferMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void bondcraft$addTransferButton(CallbackInfo ci) {
        if (!((Object) this instanceof class_490)) {
            return;
        }
        // The bounds array is read as x, y, width and height, matching the order passed to
        // method_46434.
        int[] bounds = BondCoinOverlayRenderer.getInventoryTransferButtonBounds(
                field_2776, field_2800, field_2792, this.field_22789, this.field_22790
        );
        bondcraft$transferButton = class_4185.method_46430(class_2561.method_43471("ui.bondcraft.transfer"), button -> {
            class_310 minecraft = class_310.method_1551();
            minecraft.method_1507(new BondCoinTransferScreen(minecraft.field_1755));
        }).method_46434(bounds[0], bounds[1], bounds[2], bounds[3]).method_46431();
        this.method_37063(bondcraft$transferButton);
    }

    /**
     * HEAD makes the new position take effect in the same frame the button is drawn.
     */
    @Inject(method = "method_25394", at = @At("HEAD"))
    private void bondcraft$updateTransferButtonPosition(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (!((Object) this instanceof class_490) || bondcraft$transferButton == null) {
            return;
        }
        int[] bounds = BondCoinOverlayRenderer.getInventoryTransferButtonBounds(
                field_2776, field_2800, field_2792, this.field_22789, this.field_22790
        );
        // Only x, y and width are refreshed here, so the height stays at its value from button
        // creation.
        bondcraft$transferButton.method_46421(bounds[0]);
        bondcraft$transferButton.method_46419(bounds[1]);
        bondcraft$transferButton.method_25358(bounds[2]);
    }
}
