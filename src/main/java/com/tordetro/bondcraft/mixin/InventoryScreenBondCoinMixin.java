/*
 * Draws the bond coin balance over class_465 screens at the end of their method_25394 render pass,
 * limited to class_490 instances. The four shadowed fields and the graphics context's method_51421
 * and method_51443 results are passed to BondCoinOverlayRenderer each frame.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondCoinOverlayRenderer;

import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public abstract class InventoryScreenBondCoinMixin {

    /**
     * Shadow fields alias the target screen's own fields, so they read its current values.
     */
    @Shadow protected int field_2776;
    @Shadow protected int field_2800;
    @Shadow protected int field_2792;
    @Shadow protected int field_2779;

    /**
     * TAIL places the overlay after the screen's own drawing, so it is painted on top.
     */
    @Inject(method = "method_25394", at = @At("TAIL"))
    private void bondcraft$renderBondCoinBalance(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // The mixin applies to every class_465, so other screen types return here.
        if (!((Object) this instanceof class_490)) {
            return;
        }
        BondCoinOverlayRenderer.renderInventoryBondCoin(
                guiGraphics, field_2776, field_2800, field_2792, field_2779,
                guiGraphics.method_51421(), guiGraphics.method_51443()
        );
    }
}
